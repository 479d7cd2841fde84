/*
 * Answers questions about the device screen from the resource configuration, the default display
 * and the platform's own dimension resources, and colours a window's system bars. The navigation
 * bar sizes come from comparing the display's real size with the size it leaves to the app; both
 * are read from the default display again on every call. The declared bar sizes come from platform
 * dimen resources looked up by name. Nothing is cached except the mutable top menu height, which
 * starts at the reader style's menu height and can be reassigned by any caller.
 */
package com.soldador.support.compat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.soldador.reader.models.DeviceRotationStatus;
import com.soldador.reader.style.StZreaderStyle;
import com.soldador.support.app.AppContext;

/**
 * Screen size, orientation and system bar helpers.
 */
public class CompatScreen {

    /**
     * Height of the reader's top menu in px. Kotlin reads the field, Java the getter.
     */
    public static float topMenuHeight = StZreaderStyle.MENU_HEIGHT;

    public static float getTopMenuHeight() {
        return topMenuHeight;
    }

    // ==========================================================================
    // DEVICE
    // ==========================================================================

    /**
     * True for large and extra-large screen layouts.
     */
    public static boolean isDeviceTablet(Context context) {
        // Only the size bits of screenLayout are kept. The size constants grow with the screen
        // (small, normal, large, xlarge), so comparing with >= LARGE accepts both large and
        // extra-large. An undefined size, which is 0, counts as not a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscapeMode(Context context) {
        // Only ORIENTATION_LANDSCAPE counts, so portrait and undefined orientations both give
        // false.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the shorter screen side is at least 400 dp.
     */
    public static boolean isScreenAtLeastDpWidth400(Context context) {
        // smallestScreenWidthDp is the shorter side whatever the rotation, so this gives the same
        // answer in portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 400;
    }

    /**
     * The rotation of the default display, 0 degrees being Vertical.
     */
    public static DeviceRotationStatus getScreenOrientation() {
        // Uses the application context rather than a caller's one, so no Context parameter is
        // needed. Any rotation value outside the four Surface constants falls through to Vertical.
        switch (getDisplay(AppContext.get()).getRotation()) {
            case Surface.ROTATION_90:
                return DeviceRotationStatus.Landscape.INSTANCE;
            case Surface.ROTATION_180:
                return DeviceRotationStatus.ReverseVertical.INSTANCE;
            case Surface.ROTATION_270:
                return DeviceRotationStatus.ReverseLandscape.INSTANCE;
            case Surface.ROTATION_0:
            default:
                return DeviceRotationStatus.Vertical.INSTANCE;
        }
    }

    /**
     * The screen diagonal in inches, from the real screen size (with the system bars) or from the
     * size available to the app.
     */
    public static double getPhysicalScreenInches(Context context, boolean realSize) {
        // Both sizes are in px, so each axis is divided by its own physical dpi rather than by the
        // density.
        final Point lSize = realSize ? getDeviceRealScreenSize(context) : getDeviceScreenSize(context);
        final DisplayMetrics lMetrics = context.getResources().getDisplayMetrics();
        final double lWidthInches = lSize.x / (double) lMetrics.xdpi;
        final double lHeightInches = lSize.y / (double) lMetrics.ydpi;
        // Example: 1080 x 1920 px at xdpi = ydpi = 400 gives 2.7 by 4.8 inches. The diagonal is
        // sqrt(7.29 + 23.04), about 5.51 inches.
        return Math.sqrt(lWidthInches * lWidthInches + lHeightInches * lHeightInches);
    }

    // ==========================================================================
    // SIZES
    // ==========================================================================

    /**
     * The full screen size in px, system bars included.
     */
    public static Point getDeviceRealScreenSize(Context context) {
        final Point lSize = new Point();
        // getRealSize counts the whole display, including the areas the system bars cover.
        getDisplay(context).getRealSize(lSize);
        return lSize;
    }

    /**
     * The navigation bar width in px when it sits at the side of the screen, otherwise 0.
     */
    public static int getNavigationBarWidth(Context context) {
        // In landscape, a real width of 2340 and an app width of 2214 give 126 px. In portrait
        // both widths match and the result is 0. max keeps the result from going negative.
        return Math.max(0, getDeviceRealScreenSize(context).x - getDeviceScreenSize(context).x);
    }

    /**
     * The navigation bar height in px when it sits at the bottom of the screen, otherwise 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Example: a real height of 2340 and an app height of 2214 give 126 px. When the bar sits
        // at the side, the heights match and the result is 0.
        return Math.max(0, getDeviceRealScreenSize(activity).y - getDeviceScreenSize(activity).y);
    }

    /**
     * The navigation bar thickness the system declares, whether or not it is shown.
     */
    public static int getNavigationBarMaxSize(Context context) {
        // A name the platform does not declare counts as 0, so a device that declares only one of
        // the two dimensions still gets that one.
        return Math.max(getSystemDimension(context, "navigation_bar_height"),
                getSystemDimension(context, "navigation_bar_width"));
    }

    public static int getStatusBarHeight(Context context) {
        // The declared dimension, not a measured height; 0 when the platform declares none.
        return getSystemDimension(context, "status_bar_height");
    }

    // ==========================================================================
    // WINDOW
    // ==========================================================================

    public static void setWindowStatusAndNavbarColors(Window window, int statusColor, int navColor) {
        // Null windows are ignored, and so are releases before Lollipop, where setStatusBarColor
        // and setNavigationBarColor do not exist.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Without this flag the window does not draw the system bar backgrounds, and the two
        // colours have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navColor);
    }

    // ==========================================================================
    // PRIVATE
    // ==========================================================================

    private static Display getDisplay(Context context) {
        // The WindowManager of the given context is asked again on each call.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The size available to the app in px, system bars excluded.
     */
    private static Point getDeviceScreenSize(Context context) {
        final Point lSize = new Point();
        // getSize leaves out the space the system decorations take. It is the smaller side of the
        // comparisons in the navigation bar methods.
        getDisplay(context).getSize(lSize);
        return lSize;
    }

    private static int getSystemDimension(Context context, String name) {
        final Resources lResources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and the check turns that into 0 px instead
        // of a resource lookup failure.
        final int lId = lResources.getIdentifier(name, "dimen", "android");
        return lId > 0 ? lResources.getDimensionPixelSize(lId) : 0;
    }
}
