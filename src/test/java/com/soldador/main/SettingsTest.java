/*
 * Drives the settings dialog and the parental password through the dashboard as a user would. Each
 * step opens the side menu, picks its last item, clicks rows or dialog buttons, and then runs
 * frames so the UI settles before the next check. Some state lives on in static fields between
 * tests, so freshInstall resets it before and after every test. It is package-private, so other
 * tests can call it too. Support chat calls are checked through the messages logged under the
 * support chat's log tag.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.biz.SoldadorBiz;
import com.soldador.global.stpo.Ton;
import com.soldador.statik.PersistObject;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorKids;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.ui.kids.passdialog.KidsPasswordDialog;
import com.soldador.ui.profile.ProfileDialog;
import com.soldador.ui.settings.StSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, and the parental password and its gate before Account. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Runs both before and after each test, so a failing test can't pass its state on to a later
     * test or test class.
     */
    @Before
    @After
    public void clean() {
        freshInstall();
    }

    /**
     * What a fresh install has, for the state that lives on in memory between tests: no chosen profile, no
     * stored subscription type or channel, no parental password, support chat never opened.
     */
    static void freshInstall() {
        SoldadorBiz.getProfileHandler().setProfileId(-1);
        // Finds every static PersistObject field declared in the two classes by its type and sets
        // its data to null, so stored fields added to these classes later are reset as well.
        for (Class<?> c : new Class<?>[] {SoldadorSubscription.class, SoldadorChannel.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == PersistObject.class) ReflectionHelpers.<PersistObject>getStaticField(f).setData(null);
            }
        }
        SoldadorKids.get().setKidsPassword(null);
        // Reset to the string "false", so the next feedback click acts as the first one and opens
        // the message composer.
        ReflectionHelpers.<PersistObject>getStaticField(StSettings.class, "hasShownSupportPO").setData("false");
    }

    @Test
    public void settingsShowTheProfileOpenSupportChatAskBeforeSignOutAndSwitchProfile() {
        // Starts the dashboard logged in with the launcher's uid and token hand-over.
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        Dialog settings = openSettings(a);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_profile).getVisibility());
        assertEquals("Paula", text(settings.findViewById(R.id.setting_profile), R.id.setting_text));

        // Support chat: the composer the first time, then the conversations.
        settings.findViewById(R.id.setting_feedback).performClick();
        // The second click comes after the first one has marked support as shown, so it opens the
        // conversation list instead.
        settings.findViewById(R.id.setting_feedback).performClick();
        // Lists, in order, the logged messages that start with "display": one for each click.
        assertEquals(List.of("displayMessageComposer", "displayConversationsList"), intercomCalls());

        settings.findViewById(R.id.setting_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.login_want_to_sign_out), shadowOf(confirm).getMessage().toString());
        // The negative button cancels sign-out: the user stays logged in and the settings dialog
        // stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.frames(a, 10);
        assertTrue(Ton.get().isLoggedIn());
        assertTrue(settings.isShowing());

        // Choosing a profile closes settings and leaves a ProfileDialog on top after 30 frames.
        settings.findViewById(R.id.setting_select_profile).performClick();
        Host.frames(a, 30);
        assertFalse(settings.isShowing());
        assertTrue(Host.topDialog() instanceof ProfileDialog);
    }

    @Test
    public void aParentalPasswordGuardsAccountForKidsOnlyUntilCleared() {
        DashboardActivity a = Host.launch("4", "tok-kim-4"); // kids-only subscription
        Dialog settings = openSettings(a); // no password yet: no question
        CompoundButton lock = settings.findViewById(R.id.setting_parental_control).findViewById(R.id.setting_switch);
        assertFalse(lock.isChecked());
        // With no password set, clicking the parental row opens the password dialog. Saving "1234"
        // stores the password and checks the switch.
        settings.findViewById(R.id.setting_parental_control).performClick();
        passwordDialog(a, "1234", R.id.kids_pwd_save_btn);
        assertTrue(SoldadorKids.get().hasKidsPassword());
        assertTrue(lock.isChecked());
        settings.dismiss();

        // A wrong password shows the wrong-password toast. Settings must not open, meaning no
        // dialog is on top or the top one has no profile row.
        clickAccount(a);
        passwordDialog(a, "9999", R.id.kids_pwd_ok_btn);
        assertEquals(a.getString(R.string.kids_wrong_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(Host.topDialog() != null && Host.topDialog().findViewById(R.id.setting_profile) != null);

        // The right password opens the settings dialog, which is then read again from the top of
        // the dialog stack.
        clickAccount(a);
        passwordDialog(a, "1234", R.id.kids_pwd_ok_btn);
        settings = Host.topDialog();
        assertNotNull(settings.findViewById(R.id.setting_parental_control));
        lock = settings.findViewById(R.id.setting_parental_control).findViewById(R.id.setting_switch);
        // With a password set, the row opens the dialog filled in with the current password. The
        // clear button removes the password and unchecks the switch.
        settings.findViewById(R.id.setting_parental_control).performClick();
        KidsPasswordDialog edit = (KidsPasswordDialog) Host.topDialog();
        assertEquals("1234", ((EditText) edit.findViewById(R.id.kids_pwd_edit)).getText().toString());
        passwordDialog(a, null, R.id.kids_pwd_clear_btn);
        assertFalse(SoldadorKids.get().hasKidsPassword());
        assertFalse(lock.isChecked());
    }

    // === helpers

    /** Side menu → Account. */
    static void clickAccount(DashboardActivity a) {
        // Opens the side menu and runs 10 frames so the list is there before it is clicked.
        a.toggleMenu();
        Host.frames(a, 10);
        ListView menu = a.findViewById(R.id.menu_listview);
        // Account is taken to be the last menu item. getView builds a row view so performItemClick
        // has a view to report as clicked.
        int account = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(account, null, menu), account, account);
        Host.frames(a, 20);
    }

    static Dialog openSettings(DashboardActivity a) {
        clickAccount(a);
        Dialog settings = Host.topDialog();
        // Settings is recognised by its select-profile row, which sets it apart from the password
        // dialog that can also be on top.
        assertNotNull(settings.findViewById(R.id.setting_select_profile));
        return settings;
    }

    /** Types the password (null: leaves it) into the showing password dialog and presses the button. */
    private static void passwordDialog(DashboardActivity a, String password, int button) {
        // Throws ClassCastException if the top dialog is of another type. Every press must close
        // the dialog within 10 frames.
        KidsPasswordDialog dialog = (KidsPasswordDialog) Host.topDialog();
        if (password != null) ((EditText) dialog.findViewById(R.id.kids_pwd_edit)).setText(password);
        dialog.findViewById(button).performClick();
        Host.frames(a, 10);
        assertFalse(dialog.isShowing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> intercomCalls() {
        List<String> calls = new ArrayList<>();
        // Only messages starting with "display" count, so other log output under the same tag does
        // not affect the comparison.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Intercom")) {
            if (item.msg.startsWith("display")) calls.add(item.msg);
        }
        return calls;
    }
}
