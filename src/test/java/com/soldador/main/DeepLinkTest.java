/*
 * Drives DashboardActivity with ACTION_VIEW intents and checks where each link lands: the reader
 * for issue links, a dialog on top for magazines and clips, the clips view with a board open for
 * board links, and the browser or an alert for web links. follow keeps one activity controller
 * across calls. The first link launches the dashboard with sign-in extras and later ones arrive as
 * new intents to the running activity. The kids case drops the controller so the launching link is
 * checked too.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.biz.SoldadorBiz;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.ui.clip.ClipBoardsFragment;
import com.soldador.ui.clip.ClipsFragment;
import com.soldador.ui.main.canvaschild.fragment.CanvasChildFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** soldador:// links open their screens, http(s) links the browser; kids profiles follow none. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    /**
     * Null until the first follow, and set back to null to force a fresh launch.
     */
    private ActivityController<DashboardActivity> mDashboard;

    /**
     * The link as an ACTION_VIEW intent: the dashboard's launch intent first, then a new intent to it. The
     * user has closed what the link before opened (a link opens its screen behind an open dialog).
     */
    private DashboardActivity follow(String link) {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (mDashboard == null) {
            view.putExtra(DashboardActivity.EXTRA_SOLDADOR_UID, "1").putExtra(DashboardActivity.EXTRA_SOLDADOR_TOKEN, "tok-paula-1");
            mDashboard = Robolectric.buildActivity(DashboardActivity.class, view).setup();
        } else {
            mDashboard.newIntent(view);
        }
        // Runs 15 frames so the intent's handling, and any dialog it opens, is done before the
        // checks.
        Host.frames(mDashboard.get(), 15);
        return mDashboard.get();
    }

    @Test
    public void linksOpenTheirScreensAndKidsProfilesFollowNone() {
        DashboardActivity a = follow("soldador://issues/101");
        // -1 is the page expected when the link gives none.
        assertReader(a, "101", -1);

        follow("soldador://magazines/2");
        assertMagazineInfo(2);
        follow("soldador://clips/2");
        // The clip dialog on top holds the clip id taken from the link.
        assertEquals(2, (int) ReflectionHelpers.getField(Host.topDialog(), "mFetchClipId"));
        follow("soldador://clip_boards/1");
        assertBoardOpen(a, "Saved stories");

        follow("soldador://view/magazines?magazine_id=3");
        assertEquals(a.getString(R.string.categories_all_magazines), view(a).getTitle());
        // The magazine_id query opens the all-magazines view and also that magazine's info dialog,
        // with one back issue.
        assertMagazineInfo(1);
        follow("soldador://view/bookmarks");
        assertEquals(a.getString(R.string.clips_boards_title), view(a).getTitle());
        follow("soldador://view/clips?issue_id=102&page=3");
        assertEquals(a.getString(R.string.clips_boards_title), view(a).getTitle());
        // One link both switches to the clips view and starts the reader at page 3 of issue 102.
        assertReader(a, "102", 3);
        follow("soldador://open?clip_board_id=2");
        assertBoardOpen(a, "Science bits");

        // http(s): the browser, or an alert where there is none.
        follow("https://example.com/terms");
        // With nothing able to handle the web intent, an alert names the URL instead.
        assertEquals("You have no app installed to handle the URL:\nhttps://example.com/terms",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/terms"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser activity for exactly this intent, so the next follow of the same
        // link starts it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(browse, browser);
        follow("https://example.com/terms");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/terms", started.getDataString());

        // A kids profile: the link that starts the app and one sent to it later are both refused.
        SoldadorBiz.getProfileHandler().setProfileId(2);
        try {
            // Forces a new launch so the refusal of the link that starts the app is checked, not
            // only a later one.
            mDashboard = null;
            a = follow("soldador://issues/101");
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.kids_cannot_follow_url), shadowOf(refused).getMessage().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
            follow("soldador://magazines/2");
            // A link sent later shows a new refusal alert rather than leaving the earlier one as
            // the latest.
            assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
            // No showing dialog holds the magazine info list, so the refused link opened nothing
            // behind the alert.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing() && d.findViewById(R.id.title_info_recycler) != null);
            }
        } finally {
            // Restores profile -1 even when a check fails, so later tests do not start in the kids
            // profile.
            SoldadorBiz.getProfileHandler().setProfileId(-1);
        }
    }

    /** The magazine info dialog on top, listing the magazine's back issues under its header. */
    private static void assertMagazineInfo(int backIssues) {
        RecyclerView issues = Host.topDialog().findViewById(R.id.title_info_recycler);
        // One header row plus one row per back issue: for 2 back issues the adapter has 3 items.
        assertEquals(1 + backIssues, issues.getAdapter().getItemCount());
    }

    /** The clips view, with the named board open in it. */
    private static void assertBoardOpen(DashboardActivity a, String board) {
        assertEquals(a.getString(R.string.clips_boards_title), view(a).getTitle());
        // The board fragment and its open clips fragment are private fields, so they are reached
        // through reflection.
        ClipBoardsFragment boards = ReflectionHelpers.getField(view(a), "mMainFragment");
        ClipsFragment open = ReflectionHelpers.getField(boards, "mCurrentClipFragment");
        assertEquals(board, open.getClipBoardPojo().valName());
    }

    private static CanvasChildFragment view(DashboardActivity a) {
        return (CanvasChildFragment) a.getMainCanvas().getCanvasChild();
    }

    private static void assertReader(DashboardActivity a, String issueId, int page) {
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ZreaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(issueId, reader.getStringExtra("magId"));
        // A default of -2 makes a missing extra fail even where -1 is expected.
        assertEquals(page, reader.getIntExtra("reading_page", -2));
    }
}
