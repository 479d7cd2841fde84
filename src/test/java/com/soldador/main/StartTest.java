/*
 * Checks the app's start through the real sign-in UI and through a login passed over by the
 * launcher. Host launches the dashboard, helpers type into the sign-in canvas's private input
 * fields and tap its button, and then frames run so the server reply can arrive. Each path ends by
 * checking that the magazines list has filled.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.ui.user.ColorButton;
import com.soldador.ui.user.UserAuthCanvas;
import com.soldador.ui.user.UserAuthenticateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start, logged out and logged in, and signing in. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutTheStartShowsSignInAndAServerUserGetsTheMagazines() {
        // The application must already be set up before any activity starts.
        assertTrue(SoldadorApplication.isInitialized());
        DashboardActivity a = Host.launch(null, null);
        // Logged out, the first dialog on top must be the sign-in dialog.
        UserAuthenticateDialog dialog = (UserAuthenticateDialog) Host.topDialog();
        assertNotNull(dialog);
        UserAuthCanvas canvas = find(dialog.getWindow().getDecorView(), UserAuthCanvas.class);
        SleekNativeEditText email = ReflectionHelpers.getField(canvas, "mEmailInput");
        // Layout check: the platform EditText inside the sleek must take on the sleek's width.
        assertEquals("the e-mail field takes its sleek's size", email.getSleekW(), email.getEditText().getWidth());

        // A wrong password shows the "no such user and password" alert and leaves the user logged
        // out. The alert is dismissed so it doesn't cover the next attempt.
        signIn(a, canvas, "paula@example.com", "wrong-pass");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.login_user_pass_combo_nonexistant), shadowOf(alert).getMessage().toString());
        assertFalse(Ton.get().isLoggedIn());
        alert.dismiss();

        signIn(a, canvas, "paula@example.com", "paying-pass");
        assertTrue(Ton.get().isLoggedIn());
        // Signing in with the right password logs in as uid "1" and shows the magazines. After
        // setup, no dialog, not even the sign-in splash, is left on top.
        assertEquals("1", Ton.get().getTokenUid().getUid());
        assertMagazinesShown(a);
        assertNull("the splash of the sign-in goes once the dashboard is set up", Host.topDialog());
    }

    @Test
    public void aLoginHandedOverByTheLauncherOpensTheDashboard() {
        // A uid and token passed in by the launcher log in without the sign-in dialog.
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        assertTrue(Ton.get().isLoggedIn());
        assertMagazinesShown(a);
    }

    private static void signIn(Activity a, UserAuthCanvas canvas, String email, String password) {
        ReflectionHelpers.<com.soldador.lib.sleek.base.androidui.SleekNativeEditText>getField(canvas, "mEmailInput")
                .getEditText().setText(email);
        ReflectionHelpers.<com.soldador.lib.sleek.base.androidui.SleekNativeEditText>getField(canvas, "mPasswordInput")
                .getEditText().setText(password);
        // Taps the first ColorButton in the canvas, which submits the form, then runs 30 frames
        // for the sign-in reply.
        Host.tap(a, Host.find(canvas, ColorButton.class));
        Host.frames(a, 30);
    }

    private static void assertMagazinesShown(Activity a) {
        Host.frames(a, 30);
        RecyclerView list = a.findViewById(R.id.magazines_list);
        assertNotNull(list);
        // Waits 30 frames, then expects exactly 3 items in the magazines list for both users these
        // tests sign in.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Depth-first, pre-order search that returns the root itself if it matches, otherwise the
     * first match among its descendants, or null.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
