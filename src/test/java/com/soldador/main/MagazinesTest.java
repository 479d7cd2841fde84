package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soldador.datastore.issues.IssuePojo;
import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.lastpage.LastPageRecycleView;
import com.soldador.standin.server.StandinStore;
import com.soldador.ui.rudi.view.RudiPublicationData;
import com.soldador.ui.titleinfo.view.CompactHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The magazine grid, categories, magazine info, favourites, locked issues and the
 * recommendation rows.
 */
@RunWith(AppTestRunner.class)
public class MagazinesTest {

    /**
     * The animation clock's last reading lives on in the thread from the previous test, whose clock ran
     * further; read once now, it starts from this test's clock (else the info drawer's slide, started in a
     * frame, is timed from the old reading and ends far off screen).
     */
    @Test
    public void theGridShowsNewestFirstPagesOnScrollAndReloadsOnPull() {
        // The store is the one the app's requests reach, so rows inserted here show up in the
        // app's next page fetch.
        StandinStore store = AppTestRunner.server().store();
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        RecyclerView list = a.findViewById(R.id.magazines_list);
        // The seeded data holds three magazines, listed newest first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Daily Planet", magazineAt(list, 0).valName());
        assertEquals("Home and Garden", magazineAt(list, 2).valName());

        // Every inserted id is collected here, so the finally block removes all of them even when
        // an assertion fails midway.
        List<Integer> added = new ArrayList<>();
        try {
            for (int i = 0; i < 30; i++) added.add(addMagazine(store, "Extra " + i, new JsonArray()));
            // A downward drag from the top quarter is a pull to reload; afterwards the grid holds
            // only the first 30 of the 33 rows, so a page is at most 30 magazines.
            drag(a, list, 300);
            assertEquals(30, list.getAdapter().getItemCount());
            // Each upward drag scrolls toward the end and may start the next page load; the loop
            // stops as soon as all 33 are shown, or after ten drags.
            for (int i = 0; i < 10 && list.getAdapter().getItemCount() < 33; i++) drag(a, list, -400);
            assertEquals(33, list.getAdapter().getItemCount());
        } finally {
            // The store is locked here as in every other edit to it in this class.
            synchronized (store) {
                for (int id : added) store.delete("magazines", id);
            }
        }
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        StandinStore store = AppTestRunner.server().store();
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        RecyclerView list = a.findViewById(R.id.magazines_list);
        List<Integer> added = new ArrayList<>();
        try {
            for (int i = 0; i < 30; i++) added.add(addMagazine(store, "Extra " + i, new JsonArray()));
            drag(a, list, 300);
            assertEquals(30, list.getAdapter().getItemCount());
            // The server can't list a magazine whose categories aren't numbers: the next page fails.
            int broken = addMagazine(store, "Broken", new JsonPrimitive("none"));
            added.add(broken);
            // Drags continue until a toast appears, giving up after ten drags.
            for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) drag(a, list, -400);
            assertEquals(a.getString(R.string.general_failed_api_call_online), ShadowToast.getTextOfLatestToast());
            // With the broken row gone, the same page can load on the next request.
            synchronized (store) {
                store.delete("magazines", broken);
            }
            // Reaching 33 shows that the failed page was requested again rather than skipped.
            for (int i = 0; i < 10 && list.getAdapter().getItemCount() < 33; i++) drag(a, list, -400);
            assertEquals(33, list.getAdapter().getItemCount());
        } finally {
            synchronized (store) {
                for (int id : added) store.delete("magazines", id);
            }
        }
    }

    @Test
    public void aCategoryFiltersTheGrid() {
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        TextView title = a.findViewById(R.id.category_selected_text);
        assertEquals(a.getString(R.string.categories_all_magazines), title.getText().toString());
        View root = a.getWindow().getDecorView();
        // The touch goes through the decor view so the normal hit test picks the phone's category
        // toggle.
        touch(a, root, a.findViewById(R.id.toggle_categories_btn_phone));
        RecyclerView categories = a.findViewById(R.id.categories_list);
        // Only category rows already laid out can be found by their title.
        touch(a, root, rowWithText(categories, "Science"));

        RecyclerView list = a.findViewById(R.id.magazines_list);
        // The seeded data has one magazine in the Science category.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Science Today", magazineAt(list, 0).valName());
        assertEquals("Science", title.getText().toString());
    }

    @Test
    public void aMagazineOpensItsInfoWithItsBackIssuesNewestFirst() {
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        RecyclerView issues = openInfo(a, 0);
        // Child 0 of the info list is the header; the issues follow it.
        CompactHeaderView header = (CompactHeaderView) issues.getChildAt(0);
        assertEquals("Daily Planet", text(ReflectionHelpers.getField(header, "mTitleLabel")));
        // Four items are the header and three issues, with ids 103 down to 101 at positions 1 to
        // 3.
        assertEquals(4, issues.getAdapter().getItemCount());
        assertEquals(103, issueAt(issues, 1).valId());
        assertEquals(101, issueAt(issues, 3).valId());
    }

    @Test
    public void theHeartFavouritesAndUnfavouritesTheMagazineOnTheServer() {
        StandinStore store = AppTestRunner.server().store();
        DashboardActivity a = Host.launch("2", "tok-fred-2");
        // Grid position 2 holds the magazine whose id is 3 in the seeded data, the one checked in
        // user 2's favourites below.
        CompactHeaderView header = (CompactHeaderView) openInfo(a, 2).getChildAt(0);
        SleekViewText label = ReflectionHelpers.getField(header, "favoritedIconLabel");
        assertEquals(a.getString(R.string.general_favorite), text(label));

        Host.tap(a, ReflectionHelpers.getField(header, "mFavoriteIconCircle"));
        assertEquals(a.getString(R.string.general_favorited), text(label));
        // favorites returns the JSON text of the user's favourites, so this is a substring check
        // on that text.
        assertTrue(favorites(store, 2).contains("3"));

        Host.tap(a, ReflectionHelpers.getField(header, "mFavoriteIconCircle"));
        assertEquals(a.getString(R.string.general_favorite), text(label));
        assertTrue(!favorites(store, 2).contains("3"));
    }

    @Test
    public void aLockedIssueShowsTheAlertToAFreeUserAndAPayingUserGetsTheReader() {
        // User 3 is a free user, for whom issue 102 is locked and 101 is not.
        DashboardActivity a = Host.launch("3", "tok-nora-3");
        RecyclerView issues = openInfo(a, 0);
        Dialog info = Host.topDialog();
        View locked = issues.getChildAt(2);
        assertEquals(102, issueAt(issues, 2).valId());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.magazine_locked_overlay).getVisibility());
        assertEquals(View.GONE, issues.getChildAt(3).findViewById(R.id.magazine_locked_overlay).getVisibility());
        // The issue list lives in the info dialog, so the touch is sent through that dialog's
        // window.
        touch(a, info.getWindow().getDecorView(), locked);
        Dialog alert = alertSaying(a.getString(R.string.open_locked_issue_alert_title));
        assertNotNull(alert);
        // No activity was started: the reader stayed closed.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Closing the dialogs and the activity keeps them from being picked up as the top dialog
        // after the next launch.
        alert.dismiss();
        info.dismiss();
        a.finish();

        DashboardActivity paying = Host.launch("1", "tok-paula-1");
        issues = openInfo(paying, 0);
        assertEquals(View.GONE, issues.getChildAt(2).findViewById(R.id.magazine_locked_overlay).getVisibility());
        // User 1 pays, so the same issue has no overlay and a tap starts the reader with the issue
        // id as a string extra.
        touch(paying, Host.topDialog().getWindow().getDecorView(), issues.getChildAt(2));
        Intent reader = shadowOf(paying).getNextStartedActivity();
        assertEquals(ZreaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("102", reader.getStringExtra("magId"));
    }

    @Test
    public void aRecommendedIssueOnTheLastPageOpensTheInfoForAFreeUserAndTheReaderForOthers() {
        ZreaderActivity reader = readToTheLastPage("3", "tok-nora-3");
        RecyclerView rows = StartTest.find(Host.topDialog().getWindow().getDecorView(), LastPageRecycleView.class);
        // The last page's recommendation rows are found by the issue id each row's data holds.
        touch(reader, Host.topDialog().getWindow().getDecorView(), rowOfIssue(rows, 102));
        RecyclerView issues = Host.topDialog().getWindow().getDecorView().findViewById(R.id.title_info_recycler);
        assertNotNull(issues);
        // A free user gets the info dialog for the magazine with id 1 instead of the reader.
        assertEquals(1, ReflectionHelpers.<Integer>getField(issues.getChildAt(0), "magazineId").intValue());
        assertNull(shadowOf(reader).getNextStartedActivity());
        reader.finish();

        reader = readToTheLastPage("1", "tok-paula-1");
        rows = StartTest.find(Host.topDialog().getWindow().getDecorView(), LastPageRecycleView.class);
        touch(reader, Host.topDialog().getWindow().getDecorView(), rowOfIssue(rows, 102));
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(ZreaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("magId"));
        // A paying user gets a new reader, and the current one finishes.
        assertTrue(reader.isFinishing());
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    /**
     * The live store of the server the app calls. Inside Robolectric's sandbox AppTestRunner.server()
     * starts a server of its own and points the setting at it; the app's Retrofit services, built
     * once per sandbox, are pointed at it too.
     */
    private static Dialog alertSaying(String message) {
        // Only AlertDialogs still showing whose message equals the text count; dialogs already
        // dismissed are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.contentEquals(shadowOf((AlertDialog) d).getMessage())) return d;
        }
        // Null when none matches; callers assert on it.
        return null;
    }

    /** Opens the free issue 101 from the dashboard's launcher and goes past its last page. */
    private static ZreaderActivity readToTheLastPage(String uid, String token) {
        DashboardActivity a = Host.launch(uid, token);
        // The reader intent from the dashboard's launcher is caught by the shadow and used to
        // build the reader activity.
        ZreaderLaunch.launchReadMagazineIntent(a, "101", null);
        ZreaderActivity reader = Robolectric.buildActivity(ZreaderActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // Frames let the reader lay out its pages before it jumps to the last one, and again
        // afterwards so the last-page dialog can show.
        Host.frames(reader, 30);
        ReflectionHelpers.<Zcanvas>getField(reader, "mZcanvas").getPageHolder().showLastPage();
        Host.frames(reader, 30);
        return reader;
    }

    private static View rowOfIssue(RecyclerView rows, int issueId) {
        // Only attached rows are searched; an issue scrolled out of view raises the
        // AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            RudiPublicationData data = ReflectionHelpers.getField(rows.getChildAt(i), "mData");
            if (data.issueId == issueId) return rows.getChildAt(i);
        }
        throw new AssertionError("no row of issue " + issueId);
    }

    /** Taps the grid's magazine at the position; returns the info dialog's list once it shows. */
    private static RecyclerView openInfo(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.magazines_list);
        // The grid child index matches the adapter position only while the grid is scrolled to the
        // top.
        touch(a, a.getWindow().getDecorView(), list.getChildAt(position));
        // Ten frames give the info dialog time to show before it is taken as the top dialog.
        Host.frames(a, 10);
        return Host.topDialog().getWindow().getDecorView().findViewById(R.id.title_info_recycler);
    }

    private static IssuePojo issueAt(RecyclerView issues, int position) {
        // The issue comes from the view holder of the laid-out child, not from the adapter's data.
        return ReflectionHelpers.getField(issues.getChildViewHolder(issues.getChildAt(position)), "mIssuePojo");
    }

    private static String text(SleekViewText label) {
        return ReflectionHelpers.getField(label, "mText");
    }

    /** Adds a magazine with no issues to the server; returns its id. */
    private static int addMagazine(StandinStore store, String name, JsonElement categoryIds) {
        // The row has no issues; created_at is fixed so all inserted magazines share one creation
        // time.
        JsonObject m = new JsonObject();
        m.addProperty("name", name);
        m.addProperty("for_kids", false);
        // The category element is stored as given, so a caller can pass something other than an
        // array of ids.
        m.add("category_ids", categoryIds);
        m.addProperty("created_at", 1500000000L);
        synchronized (store) {
            // insert returns the stored row with its id filled in.
            return store.insert("magazines", m).get("id").getAsInt();
        }
    }

    private static String favorites(StandinStore store, int userId) {
        synchronized (store) {
            // toString gives the JSON text of the favourites field, which callers search for an
            // id.
            return store.row("users", userId).get("favorites").toString();
        }
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a category title view are skipped instead of failing.
            TextView title = list.getChildAt(i).findViewById(R.id.category_title);
            if (title != null && text.contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static MagazinePojo magazineAt(RecyclerView list, int position) {
        // This reads the adapter's data list, so it also works for positions whose views aren't
        // laid out.
        return ReflectionHelpers.<List<MagazinePojo>>getField(list.getAdapter(), "mData").get(position);
    }

    /** A finger drags down (dy > 0) from the view's top part, or up from its bottom part, and lifts. */
    private static void drag(Activity a, View v, int dy) {
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        // A downward drag starts a quarter of the height from the top and an upward one a quarter
        // from the bottom, so the finger can travel far without leaving the view; for a visible
        // height of 800 starting at 0, dy 300 moves from 200 to 500 and dy -400 from 600 to 200.
        float x = seen.exactCenterX(), y = dy > 0 ? seen.top + seen.height() / 4f : seen.bottom - seen.height() / 4f;
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth further along, make a steady drag; the lift comes at
        // 200 ms at the full distance.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Thirty frames let the scroll, the reload and any page load play out.
        Host.frames(a, 30);
    }

    /** A finger taps the middle of the view's visible part, through the window that shows it. */
    private static void touch(Activity a, View root, View v) {
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 60 ms apart make a tap rather than a long press or a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        // Twenty frames let whatever the tap opens or changes settle.
        Host.frames(a, 20);
    }
}
