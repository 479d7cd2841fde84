package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.profile.BizProfileHandler;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.support.app.AppSPfile;
import com.soldador.ui.kids.KidsMain;
import com.soldador.ui.profile.ProfileContainer;
import com.soldador.ui.profile.ProfileCreateTypeUI;
import com.soldador.ui.profile.ProfileDialog;
import com.soldador.ui.profile.ProfileGenderToggle;
import com.soldador.ui.profile.ProfileItem;
import com.soldador.ui.profile.ProfileKidsAgeButton;
import com.soldador.ui.profile.ProfileKidsAgeSelector;
import com.soldador.ui.profile.ProfileUpsertKidsUI;
import com.soldador.ui.profile.ProfileUpsertRegularUI;
import com.soldador.ui.profile.popup.PopUpItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Who is reading (picker reached from Account → Switch profile), create, edit, delete. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a common phone: the create form fits without scrolling
public class ProfilesTest {

    /**
     * The handler is shared by every test in the process, so its remembered profile survives
     * between launches unless reset.
     */
    private static BizProfileHandler profiles() {
        return SoldadorBiz.getProfileHandler();
    }

    @Before
    @After
    public void clean() {
        SettingsTest.freshInstall();
    }

    @Test
    public void theChosenProfileIsKeptForTheNextStartAndALoneProfileStaysAndCanBeHidden() {
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        assertEquals(1, profiles().getProfileId()); // first regular profile, picked without asking
        assertFalse(Host.topDialog() instanceof ProfileDialog);

        ProfileDialog picker = openPicker(a);
        // rows waits until exactly two rows are listed.
        List<ProfileItem> rows = rows(a, picker, 2); // Paula, Leo
        // With more than one profile there is no "don't show again" label.
        assertNull(find(canvas(picker), ProfileContainer.class, "mDontShowAgainLabel"));
        // The second row is a kids profile, so choosing it switches the canvas to the kids home.
        Host.tap(a, rows.get(1));
        Host.frames(a, 10);
        assertFalse(picker.isShowing());
        assertEquals(2, profiles().getProfileId());
        assertTrue(a.getMainCanvas().getCanvasChild() instanceof KidsMain);

        a.finish();
        ReflectionHelpers.setField(profiles(), "mActiveProfileId", -1); // a new process: memory gone, storage kept
        DashboardActivity again = Host.launch("1", "tok-paula-1");
        // The choice came back from storage, since memory was cleared above.
        assertEquals(2, profiles().getProfileId());
        assertTrue(again.getMainCanvas().getCanvasChild() instanceof KidsMain);
        again.finish();

        // One profile (Fred, on another device): it can't be deleted; "don't show again" keeps it chosen.
        SettingsTest.freshInstall();
        DashboardActivity fred = Host.launch("2", "tok-fred-2");
        picker = openPicker(fred);
        // Option 1 is delete; with one profile it shows the alert instead of asking to confirm.
        Host.tap(fred, options(fred, rows(fred, picker, 1).get(0)).get(1)); // delete: the last one stays
        AlertDialog lastOne = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fred.getString(R.string.profiles_error_delete_last_profile), shadowOf(lastOne).getMessage().toString());
        lastOne.dismiss();
        Sleek dontShow = find(canvas(picker), ProfileContainer.class, "mDontShowAgainLabel");
        assertNotNull(dontShow);
        Host.tap(fred, dontShow);
        assertFalse(picker.isShowing());
        // Profile 3 is Fred's only profile, chosen when the picker closes.
        assertEquals(3, profiles().getProfileId());
        // The flag lives in a static field of the dialog class and is saved to storage.
        AppSPfile flag = ReflectionHelpers.getStaticField(ProfileDialog.class, "sDontShowAgain");
        assertTrue(flag.loadBoolean());
    }

    @Test
    public void aRegularProfileNeedsANameAndIsCreatedWithAgeAndGender() {
        // The finally block removes Ana even if an assertion fails, so later tests still count
        // three rows after their own insert.
        try {
            createdRegular();
        } finally {
            deleteServerProfile("Ana");
        }
    }

    private void createdRegular() {
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        ProfileDialog picker = openPicker(a);
        openCreateForm(a, picker, 2); // the regular card
        ProfileUpsertRegularUI form = Host.find(canvas(picker), ProfileUpsertRegularUI.class);
        Sleek done = ReflectionHelpers.getField(form, "mDoneArea");
        // The server's row count before the empty submit shows that nothing was sent.
        int before = AppTestRunner.server().store().rows("profiles").size();
        Host.tap(a, done); // no name: nothing is sent
        assertEquals(before, AppTestRunner.server().store().rows("profiles").size());

        ReflectionHelpers.<SleekNativeEditText>getField(form, "nameField").getEditText().setText("Ana");
        ReflectionHelpers.<SleekNativeEditText>getField(form, "ageField").getEditText().setText("31");
        ProfileGenderToggle gender = Host.find(canvas(picker), ProfileGenderToggle.class);
        // The east side of the toggle reaches the server as gender 2, as asserted below.
        Host.tap(a, ReflectionHelpers.getField(gender, "mEastArea"));
        Host.tap(a, done);
        rows(a, picker, 3); // the list comes back with the new profile
        JsonObject ana = serverProfile("Ana");
        assertFalse(ana.get("for_kids").getAsBoolean());
        assertEquals(31, ana.get("age").getAsInt());
        assertEquals(2, ana.get("gender").getAsInt());
    }

    @Test
    public void anAgeBeyondTheIntRangeIsLeftOutAndTheProfileIsStillCreated() {
        try {
            DashboardActivity a = Host.launch("1", "tok-paula-1");
            ProfileDialog picker = openPicker(a);
            openCreateForm(a, picker, 2); // the regular card
            ProfileUpsertRegularUI form = Host.find(canvas(picker), ProfileUpsertRegularUI.class);
            ReflectionHelpers.<SleekNativeEditText>getField(form, "nameField").getEditText().setText("Ana");
            // 99999999999 is beyond the int maximum of 2147483647, so the age is left out while
            // the name still goes through.
            ReflectionHelpers.<SleekNativeEditText>getField(form, "ageField").getEditText().setText("99999999999");
            Host.tap(a, ReflectionHelpers.getField(form, "mDoneArea"));
            rows(a, picker, 3);
            assertFalse(serverProfile("Ana").has("age"));
        } finally {
            deleteServerProfile("Ana");
        }
    }

    @Test
    public void aKidsProfileIsCreatedWithItsAge() {
        try {
            createdKids();
        } finally {
            deleteServerProfile("Bo");
        }
    }

    private void createdKids() {
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        ProfileDialog picker = openPicker(a);
        openCreateForm(a, picker, 1); // the kids card
        ProfileUpsertKidsUI form = Host.find(canvas(picker), ProfileUpsertKidsUI.class);
        ReflectionHelpers.<SleekNativeEditText>getField(form, "nameField").getEditText().setText("Bo");
        ProfileKidsAgeButton[] ages = ReflectionHelpers.getField(
                Host.find(canvas(picker), ProfileKidsAgeSelector.class), "ageButtonArray");
        // The button at index 5 sends age 5, as asserted below.
        Host.tap(a, ages[5]);
        Host.tap(a, ReflectionHelpers.getField(form, "mDoneArea"));
        rows(a, picker, 3);
        JsonObject bo = serverProfile("Bo");
        assertTrue(bo.get("for_kids").getAsBoolean());
        assertEquals(5, bo.get("age").getAsInt());
    }

    @Test
    public void aProfileIsRenamedThenDeleted() {
        // A third profile is put on the server before launch, so the picker lists Paula, Leo and
        // this one in third place.
        JsonObject row = new JsonObject();
        row.addProperty("user_id", 1);
        row.addProperty("name", "Tmp");
        row.addProperty("for_kids", false);
        int id = AppTestRunner.server().store().insert("profiles", row).get("id").getAsInt();
        try {
            DashboardActivity a = Host.launch("1", "tok-paula-1");
            ProfileDialog picker = openPicker(a);
            ProfileItem tmp = rows(a, picker, 3).get(2);
            // Option 0 is edit; the form opens filled with the stored name.
            Host.tap(a, options(a, tmp).get(0)); // edit
            ProfileUpsertRegularUI form = Host.find(canvas(picker), ProfileUpsertRegularUI.class);
            SleekNativeEditText name = ReflectionHelpers.getField(form, "nameField");
            assertEquals("Tmp", name.getEditText().getText().toString());
            name.getEditText().setText("Tom");
            Host.tap(a, ReflectionHelpers.getField(form, "mDoneArea"));
            // The row is looked up again after the save, because the list is rebuilt from the
            // server's answer.
            tmp = rows(a, picker, 3).get(2);
            assertEquals("Tom", AppTestRunner.server().store().row("profiles", id).get("name").getAsString());

            Host.tap(a, options(a, tmp).get(1)); // delete, then confirm
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // Delete asks first; the positive button confirms it.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            rows(a, picker, 2);
            // row returns null once the server has deleted the profile.
            assertNull(AppTestRunner.server().store().row("profiles", id));
        } finally {
            // Removes the row if the test stopped before deleting it.
            AppTestRunner.server().store().delete("profiles", id);
        }
    }

    // === helpers

    /** Side menu → Account → Switch profile, as the user gets there. */
    static ProfileDialog openPicker(DashboardActivity a) {
        // openSettings takes the menu route to Account; the profile row then opens the picker.
        SettingsTest.openSettings(a).findViewById(R.id.setting_select_profile).performClick();
        Host.frames(a, 30);
        return (ProfileDialog) Host.topDialog();
    }

    /** The picker's rows once it lists n profiles (it shows the stored ones, then those the server sends). */
    static List<ProfileItem> rows(DashboardActivity a, ProfileDialog picker, int n) {
        List<ProfileItem> rows = all(canvas(picker), ProfileItem.class);
        // Up to 20 rounds of five frames give the server's list time to arrive; a count still
        // wrong afterwards fails the assert below.
        for (int i = 0; i < 20 && rows.size() != n; i++) {
            Host.frames(a, 5);
            rows = all(canvas(picker), ProfileItem.class);
        }
        assertEquals(n, rows.size());
        return rows;
    }

    /** The options of a profile row: edit and delete. */
    private static List<PopUpItem> options(DashboardActivity a, ProfileItem row) {
        // Tapping the row's button area opens its popup, whose items are drawn on the row's canvas
        // with edit first and delete second.
        Host.tap(a, ReflectionHelpers.getField(row, "mButtonClickArea"));
        return all(row.getSleekCanvas(), PopUpItem.class);
    }

    static SleekCanvas canvas(ProfileDialog d) {
        return ReflectionHelpers.getField(d, "mSleekCanvas");
    }

    static <T> List<T> all(SleekCanvas c, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Sleek s : Host.sleeks(c)) {
            if (cls.isInstance(s)) out.add(cls.cast(s));
        }
        return out;
    }

    private static <T extends Sleek> T find(SleekCanvas c, Class<?> owner, String field) {
        // The owning Sleek is found on the canvas first, and the named field is then read from it.
        return ReflectionHelpers.getField(Host.find(c, owner), field);
    }

    /** Taps create, then the type card at that place from the end (2 the regular, 1 the kids). */
    private static void openCreateForm(DashboardActivity a, ProfileDialog picker, int cardFromEnd) {
        Host.tap(a, find(canvas(picker), ProfileContainer.class, "mCreateProfileButton"));
        List<Sleek> typeParts = children(Host.find(canvas(picker), ProfileCreateTypeUI.class));
        // Cards are counted from the end of the type screen's children: with four children,
        // cardFromEnd 2 taps index 2.
        Host.tap(a, typeParts.get(typeParts.size() - cardFromEnd));
    }

    private static List<Sleek> children(SleekBaseComposite s) {
        return ReflectionHelpers.getField(s, "views");
    }

    private static void deleteServerProfile(String name) {
        // Every profile of user 1 with this name is removed, duplicates included.
        for (JsonObject p : AppTestRunner.server().store().rowsWhere("profiles", "user_id", 1)) {
            if (name.equals(p.get("name").getAsString())) AppTestRunner.server().store().delete("profiles", p.get("id").getAsInt());
        }
    }

    private static JsonObject serverProfile(String name) {
        for (JsonObject p : AppTestRunner.server().store().rowsWhere("profiles", "user_id", 1)) {
            // The first profile of user 1 with this name is returned; none raises an
            // AssertionError.
            if (name.equals(p.get("name").getAsString())) return p;
        }
        throw new AssertionError("no profile " + name + " on the server");
    }
}
