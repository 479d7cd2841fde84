/*
 * Checks the running Android API level and offers window helpers that enter or leave full screen
 * or lay content out under the navigation bar, plus an AsyncTask launcher. Each window helper
 * branches on the API level and applies the system UI flags or window flags that suit that level.
 * setWindowFullScreenFalse undoes setWindowFullScreen along the same branches. The version is read
 * once into ANDROID_VERSION when the class loads, and every check compares against it.
 */
package com.soldador.support.compat;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldador.support.async.ObjectAsyncTask;
import com.soldador.support.async.executor.UnlimitedExecutor;

public class Compat {

    public static final int ANDROID_VERSION = Build.VERSION.SDK_INT;

    public static boolean isApiLevelAtLeast19kitKat() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isApiLevelAtLeast17() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isApiLevelAtLeast16() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isApiLevelAtLeast14() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isApiLevelAtLeast13() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.HONEYCOMB_MR2);
    }

    public static boolean isApiLevelAtLeast11() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isApiLevelAtLeast9() {
        return (ANDROID_VERSION >= Build.VERSION_CODES.GINGERBREAD);
    }

    /**
     * @return Whether the Android OS version is Honey or above.
     */
    public static boolean isHoneyOrAbove() {
        // Same threshold as isApiLevelAtLeast11, HONEYCOMB.
        return ANDROID_VERSION >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * On API 16+ this lets content lay out behind the navigation bar without hiding the bar. The
     * false argument skips the Lollipop bar-colour branch. Below 16 the system UI flags are reset
     * to 0.
     */
    public static void setWindowHideNavigation(Window window) {
        if (Compat.isApiLevelAtLeast16()) {
            setWindowTransparentNavBar16(window, false);
        } else {
            setWindowTransparentNavBarBelow15(window);
        }
    }

    private static void setWindowTransparentNavBar16(Window window, boolean fitsSystemWindow) {
        if(fitsSystemWindow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT); // If Lollipop or above: set bar colour to transparent.
            window.setNavigationBarColor(Color.TRANSPARENT); // If Lollipop or above: set nav colour to transparent.
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private static void setWindowTransparentNavBarBelow15(Window window) {
        window.getDecorView().setSystemUiVisibility(0);
    }

    public static void setWindowFullScreen(Window window) {
        if(isApiLevelAtLeast19kitKat()) {
            setWindowFullScreen19kitKat(window);
        } else {
            setWindowFullScreenBelowApi19kitKat(window);
        }
    }

    /**
     * Immersive sticky mode: the bars are hidden, reappear briefly after a swipe, then hide again.
     * The stable and layout flags keep content sized as if the bars were gone.
     */
    private static void setWindowFullScreen19kitKat(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        );
    }

    /**
     * Before KitKat, full screen relies on the window FLAG_FULLSCREEN and also keeps the screen
     * on. On 4.1+ the layout flags and low profile are added; on 3.x the system bars are only
     * dimmed with low profile.
     */
    private static void setWindowFullScreenBelowApi19kitKat(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Compat.isApiLevelAtLeast16()) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE); // If 4.1 or above: set to full-screen.

        } else if (Compat.isApiLevelAtLeast11()) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE); // If 3.0 or above: set low profile.
        }
    }

    /**
     * Reverses setWindowFullScreen along the same API split. On KitKat+ it only clears the system
     * UI flags. Older levels clear both window flags, including keep-screen-on, and restore
     * visible system UI on 3.0+.
     */
    public static void setWindowFullScreenFalse(Window window) {

        if(isApiLevelAtLeast19kitKat()) {
            window.getDecorView().setSystemUiVisibility(0);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (Compat.isApiLevelAtLeast14()) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE); // If 4.0 or above: set visible.

            } else if (Compat.isApiLevelAtLeast11()) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE); // If 3.0 or above: set visible.
            }
        }
    }

    /**
     * Before Honeycomb, execute() already runs tasks in parallel. From Honeycomb on, execute() is
     * serial, so an executor is passed explicitly: UnlimitedExecutor.TON when the task's exec
     * stack asks for it, otherwise the shared AsyncTask thread pool.
     */
    public static void execAsyncTask(ObjectAsyncTask oat) {

        if (!Compat.isHoneyOrAbove()) {

            oat.execute();

        } else if(oat
                .getExecStack()
                .isExecOnUnlimitedExecutor()) {

            oat.executeOnExecutor(UnlimitedExecutor.TON);

        } else {

            oat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }
}
