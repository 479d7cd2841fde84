/*
 * Checks the two banners on the dashboard with native graphics, so the screen can be drawn and
 * read pixel by pixel. For a guest it checks that the guest banner loads, that the magazine list
 * pads itself by the banner height, and that the banner is drawn on top while the toolbar title
 * still shows. Its sign-in button must open the sign-in form. For a user with a channel, the
 * subscription banner shows the server's offer, and a real touch on its button must start a VIEW
 * intent for the link.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.ui.guest.SoldadorGuestBanner;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.user.ColorButton;
import com.soldador.ui.user.UserAuthCanvas;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The guest banner and the subscription banner (the lists make room for them). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannersTest {

    @Test
    public void aGuestSeesTheGuestBannerOverTheMagazinesAndSignsInFromIt() {
        DashboardActivity fred = Host.launch("2", "tok-fred-2");
        // User 2 is not a guest, so the banner is in the canvas but not loaded.
        assertFalse(Host.find(fred.getMainCanvas(), SoldadorGuestBanner.class).isSleekLoaded());

        DashboardActivity a = Host.launch("6", "tok-guest-6");
        MainCanvas canvas = a.getMainCanvas();
        SoldadorGuestBanner banner = Host.find(canvas, SoldadorGuestBanner.class);
        assertTrue(banner.isSleekLoaded());
        // The list runs on under the banner and makes room for it; the banner is drawn over it.
        RecyclerView list = a.findViewById(R.id.magazines_list);
        // Bottom padding equal to the banner height lets the last rows scroll up clear of the
        // banner.
        assertEquals(StMainStyle.GUEST_BANNER_HEIGHT, list.getPaddingBottom());
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        // The bitmap reaches the canvas's bottom-right corner in window coordinates, so window
        // positions can be read as pixels directly.
        Bitmap screen = Bitmap.createBitmap(at[0] + canvas.getWidth(), at[1] + canvas.getHeight(),
                Bitmap.Config.ARGB_8888);
        a.getWindow().getDecorView().draw(new Canvas(screen));
        // The pixel two points inside the canvas's bottom-left corner must be the banner's colour,
        // which shows the banner is drawn over the list.
        assertEquals(0xFF36CFAB, screen.getPixel(at[0] + 2, at[1] + canvas.getHeight() - 2));
        // The toolbar's native title still shows over the toolbar's background.
        View title = a.findViewById(R.id.toggle_categories_btn_phone);
        title.getLocationInWindow(at);
        boolean inked = false;
        for (int x = 0; x < title.getWidth(); x++) {
            for (int y = 2; y < title.getHeight() - 2; y++) {   // within the toolbar's divider lines
                // Any pixel that is not white inside the title's bounds counts as ink. The top and
                // bottom two rows are skipped.
                inked |= screen.getPixel(at[0] + x, at[1] + y) != Color.WHITE;
            }
        }
        assertTrue(inked);

        Host.tap(a, button(banner, a.getString(R.string.login_sign_in)));
        UserAuthCanvas auth = StartTest.find(Host.topDialog().getWindow().getDecorView(), UserAuthCanvas.class);
        assertEquals(a.getString(R.string.login_sign_in),
                ReflectionHelpers.getField(ReflectionHelpers.getField(auth, "titleLabel"), "mText"));
    }

    @Test
    public void aChannelUserSeesTheServersSubscriptionOfferAndItsButtonOpensTheLink() {
        // Only users with a channel get the banner (the server offers it to every user).
        DashboardActivity fred = Host.launch("2", "tok-fred-2");
        // User 2 has no channel, so the banner's title is not shown even though the server offers
        // the subscription.
        assertFalse(fred.findViewById(R.id.banner_info_title).isShown());

        DashboardActivity a = Host.launch("5", "tok-carl-5");
        TextView heading = a.findViewById(R.id.banner_info_title);
        assertEquals("Read everything", heading.getText().toString());
        assertTrue(heading.isShown());
        String link = "https://www.app.example/subscribe";
        // The package manager resolves nothing by default. A handler is registered for exactly
        // this VIEW intent so the app can find one for the link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        // The tap goes through the decor view like a real touch, so the button has to be reachable
        // by hit-testing at its centre.
        tap(a, a.findViewById(R.id.banner_button));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    /** The banner's button showing the label. */
    private static Sleek button(SoldadorGuestBanner banner, String label) {
        // Only the banner's direct views are searched, and only ColorButtons whose SleekViewText
        // child holds the label, ignoring case.
        for (Sleek s : ReflectionHelpers.<List<Sleek>>getField(banner, "views")) {
            if (!(s instanceof ColorButton)) continue;
            for (Sleek child : ReflectionHelpers.<List<Sleek>>getField(s, "views")) {
                if (child instanceof SleekViewText
                        && label.equalsIgnoreCase(ReflectionHelpers.<String>getField(child, "mText"))) return s;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Taps the middle of a native view as a finger on the screen would. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is in window coordinates, which is what the decor view expects for dispatched
        // touches.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View decor = a.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        Host.frames(a, 10);
    }
}
