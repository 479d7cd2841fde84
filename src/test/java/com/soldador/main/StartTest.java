/*
 * Covers how the dashboard starts in four cases. Logged out, it shows the sign-in dialog. A login
 * passed in the launch intent is taken. A stored login survives an upgrade that removes the old
 * app folder. A login carried by a view link from outside is ignored. signIn fills the dialog's
 * private e-mail and password fields and taps its button, assertMagazinesShown checks the
 * dashboard's list, and find walks a view tree.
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.support.app.AppContext;
import com.soldador.support.sdcard.SdStorageScramble;
import com.soldador.ui.user.ColorButton;
import com.soldador.ui.user.UserAuthCanvas;
import com.soldador.ui.user.UserAuthenticateDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start, logged out and logged in, and signing in. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutTheStartShowsSignInAndAServerUserGetsTheMagazines() {
        assertTrue(SoldadorApplication.isInitialized());
        DashboardActivity a = Host.launch(null, null);
        // With no uid or token, the top dialog must be the sign-in dialog.
        UserAuthenticateDialog dialog = (UserAuthenticateDialog) Host.topDialog();
        assertNotNull(dialog);
        UserAuthCanvas canvas = find(dialog.getWindow().getDecorView(), UserAuthCanvas.class);
        SleekNativeEditText email = ReflectionHelpers.getField(canvas, "mEmailInput");
        // The native edit text must be laid out at the width its wrapping sleek was given.
        assertEquals("the e-mail field takes its sleek's size", email.getSleekW(), email.getEditText().getWidth());

        // A wrong password leaves the user logged out and brings up an alert with the
        // unknown-combination message.
        signIn(a, canvas, "paula@example.com", "wrong-pass");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.login_user_pass_combo_nonexistant), shadowOf(alert).getMessage().toString());
        assertFalse(Ton.get().isLoggedIn());
        // The alert is dismissed so it does not stay over the next attempt.
        alert.dismiss();

        signIn(a, canvas, "paula@example.com", "paying-pass");
        assertTrue(Ton.get().isLoggedIn());
        assertEquals("1", Ton.get().getTokenUid().getUid());
        assertMagazinesShown(a);
        // Nothing is left on top once a good sign-in has set up the dashboard.
        assertNull("the splash of the sign-in goes once the dashboard is set up", Host.topDialog());
    }

    @Test
    public void aLoginHandedOverByTheLauncherOpensTheDashboard() {
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        assertTrue(Ton.get().isLoggedIn());
        assertMagazinesShown(a);
    }

    @Test
    public void anUpgradeWithAStoredLoginClearsTheOldAppFolderAndKeepsTheLogin() {
        // A login stored earlier, with app version 1 saved as the user's version, makes this start
        // look like an upgrade.
        Ton.get().loginUserToInternalStorage("tok-fred-2", "2");
        SoldadorHashData.saveObject(1, SoldadorHashData.USER_APP_VERSION);
        File oldFolder = SdStorageScramble.getOldFilesPath(AppContext.getPackageName());
        // mkdirs returns false if the folder already exists, so it must be absent before the test
        // creates it.
        assertTrue(oldFolder.mkdirs());
        // Clearing the singleton makes the next Ton.get build a new one, so the login has to come
        // from storage and not from memory.
        ReflectionHelpers.setStaticField(Ton.class, "singleTon", null);
        DashboardActivity a = Host.launch(null, null);
        assertFalse(oldFolder.exists());
        assertEquals("2", Ton.get().getTokenUid().getUid());
        assertMagazinesShown(a);
    }

    @Test
    public void aLoginInALinkFromAnotherAppIsNotTaken() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("soldador://magazines/2"))
                .putExtra(DashboardActivity.EXTRA_SOLDADOR_UID, "2").putExtra(DashboardActivity.EXTRA_SOLDADOR_TOKEN, "tok-fred-2");
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        // The resolved component, an alias if the link maps to one, is set so the activity
        // receives the intent as if the link had started it.
        link.setClassName(target.packageName, target.name);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class, link).setup().get();
        Host.frames(a, 30);
        // Although the extras carry a valid uid and token, the user stays logged out and sees the
        // sign-in dialog.
        assertFalse(Ton.get().isLoggedIn());
        assertTrue(Host.topDialog() instanceof UserAuthenticateDialog);
    }

    private static void signIn(Activity a, UserAuthCanvas canvas, String email, String password) {
        ReflectionHelpers.<com.soldador.lib.sleek.base.androidui.SleekNativeEditText>getField(canvas, "mEmailInput")
                .getEditText().setText(email);
        ReflectionHelpers.<com.soldador.lib.sleek.base.androidui.SleekNativeEditText>getField(canvas, "mPasswordInput")
                .getEditText().setText(password);
        // The tap goes to the ColorButton that Host.find returns from the sign-in canvas.
        Host.tap(a, Host.find(canvas, ColorButton.class));
        Host.frames(a, 30);
    }

    private static void assertMagazinesShown(Activity a) {
        Host.frames(a, 30);
        RecyclerView list = a.findViewById(R.id.magazines_list);
        assertNotNull(list);
        // Exactly three magazines are expected for each signed-in user in these tests.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Depth-first search. It returns v itself when v matches, otherwise the first match found
     * among the children in child order, or null when nothing matches.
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
