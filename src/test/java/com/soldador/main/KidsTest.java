/*
 * End-to-end tests of the kids part of the app. Each test stores a login and a chosen profile
 * through the local launch helper, starts the dashboard through Host, then taps sleeks found on
 * the main canvas and checks state read by reflection. The second test first inserts its own issue
 * into the store of the server that AppTestRunner provides. Every tap ends with frames, so each
 * assert sees the app after its reaction has been drawn.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldador.biz.SoldadorBiz;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.Sleek;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.ui.kids.search.InputEditorDialog;
import com.soldador.ui.kids.search.KidsSearchDialog;
import com.soldador.ui.kids.search.KidsSearchResultCell;
import com.soldador.ui.kids.titleinfo.DlControlsView;
import com.soldador.ui.kids.titleinfo.KidsTitleInfo;
import com.soldador.ui.kids.view.KidsTitleSlider;
import com.soldador.ui.kids.view.KidsTitleView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The kids home (sliders, read history), a title's info with download / pause, the kids search. */
@RunWith(AppTestRunner.class)
public class KidsTest {

    @Test
    public void aKidsOnlyUserGetsTheCategorySlidersAndWhatWasReadComesBackOnTop() throws Exception {
        // Profile 5 of user 4; the toolbar's kidsMode field is then expected to be true.
        DashboardActivity a = launch(5, "4", "tok-kim-4");
        assertTrue(ReflectionHelpers.<Boolean>getField(a.getMainCanvas().getToolbar(), "kidsMode"));
        List<String> sliders = sliderNames(a);
        // Passing the list as the message shows the actual slider names when the check fails.
        assertTrue(sliders.toString(), sliders.containsAll(List.of("Stories", "Discover")));
        assertNotNull(titleView(a, "Bedtime Tales"));

        // Read a book of a title: the reader opens it, and the home shows it in the read history.
        Host.tap(a, titleView(a, "Bedtime Tales"));
        Host.tap(a, titleView(a, "The Brave Mouse"));
        // readerStarted takes the started intent off Robolectric's queue, so the check after the
        // second tap sees a new start, not this one.
        assertEquals("402", readerStarted(a));
        // Closes the info through its menu bar's closeButton, then lets the home redraw.
        Host.tap(a, ReflectionHelpers.getField(Host.find(a.getMainCanvas(), KidsTitleInfo.class).getMenuBar(), "closeButton"));
        Host.frames(a, 30);
        // Sliders are sorted top to bottom, so index 0 means read history is now the topmost
        // slider.
        assertEquals(a.getString(R.string.kids_read_history), sliderNames(a).get(0));
        // With the info closed, titleView returns whichever "The Brave Mouse" view is now last on
        // the canvas, and tapping it must start the same issue 402.
        Host.tap(a, titleView(a, "The Brave Mouse"));
        assertEquals("402", readerStarted(a));
    }

    @Test
    public void aTitlesBooksAreDownloadedPausedAndDeleted() throws Exception {
        // Magazine 5 with a release time in epoch seconds.
        JsonObject issue = new JsonObject();
        issue.addProperty("magazine_id", 5);
        issue.addProperty("name", "Big Atlas");
        issue.addProperty("release_date", 1700000000L);
        JsonArray pages = new JsonArray();
        for (int i = 1; i <= 300; i++) pages.add("Atlas page " + i); // long enough to pause it
        issue.add("pages", pages);
        // The store assigns the id, which is then used to look up the download.
        int issueId = AppTestRunner.server().store().insert("issues", issue).get("id").getAsInt();
        // Profile 2 of user 1.
        DashboardActivity a = launch(2, "1", "tok-paula-1"); // Paula's kids profile

        Host.tap(a, titleView(a, "Little Explorers"));
        KidsTitleInfo info = Host.find(a.getMainCanvas(), KidsTitleInfo.class);
        assertNotNull(titleView(a, "Planets"));
        // The download toggle is what makes each book view show its dlControls.
        Host.tap(a, ReflectionHelpers.getField(info.getMenuBar(), "downloadToggleButton"));
        DlControlsView controls = ReflectionHelpers.getField(titleView(a, "Big Atlas"), "dlControls");

        Host.tap(a, ReflectionHelpers.getField(controls, "btnDownload"));
        assertTrue(IssueDataDownload.getDownload(issueId).isActive());
        // While the download runs, btnPause is among the controls' children.
        assertTrue(children(controls).contains(ReflectionHelpers.<Sleek>getField(controls, "btnPause")));
        Host.tap(a, ReflectionHelpers.getField(controls, "btnPause"));
        assertTrue(!IssueDataDownload.getDownload(issueId).isActive());
        assertTrue(!IssueDataDownload.getDownload(issueId).isDownloadComplete());
        // Once paused, both btnDownload, to resume, and btnDelete are shown.
        assertTrue(children(controls).containsAll(List.of(ReflectionHelpers.<Sleek>getField(controls, "btnDownload"),
                ReflectionHelpers.<Sleek>getField(controls, "btnDelete"))));
        Host.tap(a, ReflectionHelpers.getField(controls, "btnDelete"));
        // Deleting removes the download entry, so getDownload returns null.
        assertNull(IssueDataDownload.getDownload(issueId));
        assertTrue(children(controls).contains(ReflectionHelpers.<Sleek>getField(controls, "btnDownload")));
        // After the delete, only btnDownload is left, and the progress bar is gone from the
        // children.
        assertFalse(children(controls).contains(ReflectionHelpers.<Sleek>getField(controls, "progressBar")));
    }

    @Test
    public void theKidsSearchFindsTitlesAndSaysWhenNothingIsFound() throws Exception {
        DashboardActivity a = launch(5, "4", "tok-kim-4");
        Host.tap(a, ReflectionHelpers.getField(a.getMainCanvas().getToolbar(), "kidsSearchBtn"));
        // The search dialog is a sleek on the canvas; the text entry is a separate Android dialog
        // that search reads through topDialog.
        assertNotNull(Host.find(a.getMainCanvas(), KidsSearchDialog.class));

        // search casts the top dialog to InputEditorDialog, so the search button's tap must
        // already have opened the editor.
        search(a, "dragons");
        assertEquals(a.getString(R.string.search_no_results), ShadowToast.getTextOfLatestToast());
        // No results gives a toast and no result cells.
        assertNull(Host.find(a.getMainCanvas(), KidsSearchResultCell.class));

        // Tapping the field opens the editor again for the second search.
        Host.tap(a, ReflectionHelpers.getField(Host.find(a.getMainCanvas(), KidsSearchDialog.class), "searchField"));
        search(a, "tales");
        KidsSearchResultCell cell = Host.find(a.getMainCanvas(), KidsSearchResultCell.class);
        // find returns the first cell in canvas order, so this checks the first result.
        assertEquals("Bedtime Tales", ReflectionHelpers.getField(cell, "name"));
        // The cover opens the title's info, which lists its books.
        Host.tap(a, ReflectionHelpers.getField(cell, "coverImage"));
        assertNotNull(Host.find(a.getMainCanvas(), KidsTitleInfo.class));
        assertNotNull(titleView(a, "The Sleepy Fox"));
    }

    // =============================================================================================

    /** Starts the dashboard for the user as after an earlier use: profiles stored, the kids profile chosen. */
    private static DashboardActivity launch(int profileId, String uid, String token) throws Exception {
        // The same stored login an earlier run would have left.
        Ton.get().loginUserToInternalStorage(token, uid);
        // The profiles are loaded synchronously, so setProfileId below runs after they are in
        // place.
        SoldadorBiz.getProfileHandler().executeSync();
        SoldadorBiz.getProfileHandler().setProfileId(profileId);
        DashboardActivity a = Host.launch(uid, token);
        Dialog top = Host.topDialog();
        // Only an AlertDialog is dismissed; any other top dialog stays open for the test.
        if (top instanceof AlertDialog) top.dismiss(); // the Play services notice of this device
        Host.frames(a, 10);
        return a;
    }

    /** The sliders' names, top to bottom. */
    private static List<String> sliderNames(DashboardActivity a) {
        List<KidsTitleSlider> sliders = new ArrayList<>();
        for (Sleek s : Host.sleeks(a.getMainCanvas())) {
            if (s instanceof KidsTitleSlider) sliders.add((KidsTitleSlider) s);
        }
        // Ordered by y, top first; List.sort is stable, so sliders at the same y keep canvas
        // order.
        sliders.sort((x, y) -> Float.compare(x.getSleekY(), y.getSleekY()));
        List<String> names = new ArrayList<>();
        for (KidsTitleSlider s : sliders) names.add(s.getPojo().getName());
        return names;
    }

    /** The title (or book) view of that name that was added last: a dialog's over the home's. */
    private static KidsTitleView titleView(DashboardActivity a, String name) {
        KidsTitleView found = null;
        for (Sleek s : Host.sleeks(a.getMainCanvas())) {
            // found is overwritten on each match, so the last match in sleeks order wins; null
            // when there is none.
            if (s instanceof KidsTitleView && name.equals(ReflectionHelpers.callInstanceMethod(s, "getTitleName"))) {
                found = (KidsTitleView) s;
            }
        }
        return found;
    }

    private static List<Sleek> children(DlControlsView controls) {
        // Returns the controls' own list field, so the check sees the children as they are at that
        // moment.
        return ReflectionHelpers.getField(controls, "views");
    }

    /** The issue the reader was started for. */
    private static String readerStarted(DashboardActivity a) {
        // getNextStartedActivity returns null when nothing was started, and then getComponent
        // throws.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ZreaderActivity.class.getName(), started.getComponent().getClassName());
        // The reader receives the issue as the "magId" string extra.
        return started.getStringExtra("magId");
    }

    /** Types in the search box and presses the keyboard's search key. */
    private static void search(DashboardActivity a, String keyword) {
        InputEditorDialog editor = (InputEditorDialog) Host.topDialog();
        EditText box = ReflectionHelpers.getField(editor, "inputBox");
        box.setText(keyword);
        // Sends the search action as the keyboard's search key would, then 30 frames let the
        // results arrive and draw.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.frames(a, 30);
    }
}
