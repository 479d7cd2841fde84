/*
 * Opens the reader from the dashboard on test-server issues and checks paging, zoom, menus, clips,
 * reading tracking, free sessions, crosswords, last pages and offline downloads. Statically
 * imported helpers (paula, read, open, canvas, tap, drag, pinch, press, close) start the reader
 * and send gestures. Private state is read through ReflectionHelpers by field name, so renaming a
 * field breaks these tests. Screen size comes from per-test qualifiers, and native graphics is on
 * so drawn pixels can be compared. Server rows are read after each action, and the clip tests
 * delete the rows they create.
 */
package com.soldador.reader;

import static com.soldador.reader.ReaderHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.crossword.BizCrossword;
import com.soldador.biz.crossword.BizCrosswordBox;
import com.soldador.datastore.issues.IssuePojo;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.androidui.SleekNativeWrappedView;
import com.soldador.main.AppTestRunner;
import com.soldador.main.DashboardActivity;
import com.soldador.main.Host;
import com.soldador.main.MainActivity;
import com.soldador.main.R;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.pod.issuedata.IssueDataPod;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.clip.ClipSelectArea;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.reader.clip.control.save.ClipControlBoardItem;
import com.soldador.reader.clip.control.save.ClipControlBoards;
import com.soldador.reader.clip.control.save.ClipControlUIsave;
import com.soldador.reader.clip.control.share.ClipControlUIshare;
import com.soldador.reader.dialog.UpgradeAccountDialog;
import com.soldador.reader.draw.load.ZloadPage;
import com.soldador.reader.draw.menu.BottomProgressBar;
import com.soldador.reader.draw.menu.SpreadSlider;
import com.soldador.reader.draw.menu.ZreaderBottomMenu;
import com.soldador.reader.draw.menu.search.MenuSearchDialog;
import com.soldador.reader.draw.menu.search.MenuSearchResult;
import com.soldador.reader.draw.menu.textmode.MenuTextmodeCell;
import com.soldador.reader.draw.menu.toc.MenuTocCell;
import com.soldador.reader.draw.menu.toc.MenuTocDialog;
import com.soldador.reader.draw.menu.toc.MenuTocHeaderItem;
import com.soldador.reader.kidslastpage.KidsLastPageActivity;
import com.soldador.reader.lastpage.LastPageRecycleView;
import com.soldador.reader.page.ReaderPage;
import com.soldador.reader.page.crossword.CrosswordReaderTutorial;
import com.soldador.reader.page.crossword.ReaderCrosswordPage;
import com.soldador.reader.page.holder.PageHolder;
import com.soldador.reader.tutorial.EngagingReaderTutorial;
import com.soldador.rn.RnDownload;
import com.soldador.rn.RnTextmode;
import com.soldador.support.sleekcanvas.sleekviews.SleekViewButtonText;
import com.soldador.support.sleekcanvas.slk.SlkButton;
import com.soldador.support.view.contacts.ContactsAutoCompleteTextView;
import com.soldador.ui.magazine.view.MagazineViewHolder;
import com.soldador.ui.rudi.view.RudiPublicationData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

/** The reader, opened from the dashboard on issues of the stand-in server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w470dp-h800dp")
public class ReaderTest {

    /**
     * No issue downloaded: downloads are kept in memory across the tests of one run, while each
     * test's app starts with new files and preferences.
     */
    @Before
    public void freshDevice() {
        // Each stored download is removed by its issue id, so every test starts with no issue on
        // disk.
        for (IssueDataDownload download : IssueDataDownload.getAllDownloads()) {
            IssueDataDownload.deleteDownload(download.issueId);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void anIssueOpensFromTheDashboardAndPagesThroughAndZooms() {
        DashboardActivity d = paula();
        RecyclerView magazines = d.findViewById(R.id.magazines_list);
        // Tapping the first magazine opens a dialog that lists its issues.
        tapView(magazines.getChildAt(0));
        Host.frames(d, 20);
        RecyclerView issues = Host.topDialog().findViewById(R.id.title_info_recycler);
        View issue103 = null;
        // Only magazine rows are checked; each row's private issue is compared with id 103, and
        // the last match wins.
        for (int i = 0; i < issues.getChildCount(); i++) {
            Object holder = issues.getChildViewHolder(issues.getChildAt(i));
            if (!(holder instanceof MagazineViewHolder)) continue;
            IssuePojo pojo = ReflectionHelpers.getField(holder, "mIssuePojo");
            if (pojo.valId() == 103) issue103 = issues.getChildAt(i);
        }
        tapView(issue103);
        // The dialog is dismissed and the reader is then built from the intent the dashboard
        // started.
        Host.topDialog().dismiss();
        Intent launched = shadowOf(d).getNextStartedActivity();
        assertEquals("103", launched.getStringExtra("magId"));

        ActivityController<ZreaderActivity> c = Robolectric.buildActivity(ZreaderActivity.class, launched).setup();
        ZreaderActivity r = c.get();
        Zcanvas z = canvas(r);
        assertNotNull(Host.find(z, ZloadPage.class));
        // The load page shows until the issue has loaded and is gone afterwards.
        loaded(r);
        assertNull(Host.find(z, ZloadPage.class));
        // Once loading ends, both the download and the bottom bar report full progress.
        assertEquals(1f, r.getIssueDataDownload().getPercentDone(), 0f);
        assertEquals(1f, Host.find(z, BottomProgressBar.class).getDlProgress(), 0f);
        assertEquals(1, z.getScrollerCurrentPage());
        // Pages count from 1, so issue 103 opens on the first of its three pages.
        assertEquals(3, z.getScrollerLastPage());
        Bitmap first = screen(r);
        // The pixel near the left edge at mid height must hold exactly this colour; native
        // graphics mode is what draws real pixels to read.
        assertColour(0xFF6A1B9A, first.getPixel(20, first.getHeight() / 2));

        // A drag whose first number is above its second turns forward, here to page 2, and that
        // page's bitmap is loaded. The reverse drag in the tracking test goes back a page.
        drag(r, z, 400, 100);
        assertEquals(2, z.getScrollerCurrentPage());
        assertTrue(z.getPageHolder().getReaderPage(2).isBitmapLoaded());
        Bitmap second = screen(r);
        assertFalse(first.sameAs(second));

        // Two taps make a double tap, which zooms to 600/411 ≈ 1.46, where 411 is the screen width
        // in dp set for this test. A second double tap returns the scale to 1.
        tap(r, z, 200, 300);
        tap(r, z, 200, 300);
        Host.frames(r, 20);
        assertEquals(600f / 411, z.getZscroller().getScaleX(), 0.01f);
        tap(r, z, 200, 300);
        tap(r, z, 200, 300);
        Host.frames(r, 20);
        assertEquals(1f, z.getZscroller().getScaleX(), 0f);
        // The pinch ends at scale 3 and does not change the page.
        pinch(r, z, 100, 400);
        assertEquals(3f, z.getZscroller().getScaleX(), 0f);
        assertEquals(2, z.getScrollerCurrentPage());

        // The seven top-bar buttons lie side by side on a phone, and Close leaves the reader.
        for (int i = MORE; i < TEXTMODE; i++) {
            for (int j = i + 1; j <= TEXTMODE; j++) {
                Sleek a = topButton(z, i), b = topButton(z, j);
                // A pair passes when one button starts at or past the other's right edge. For a at
                // x 0 with width 50 and b at x 50, 50 >= 0 + 50 holds, so buttons that touch still
                // count as side by side.
                assertTrue(a.getSleekX() >= b.getSleekX() + b.getSleekW() || b.getSleekX() >= a.getSleekX() + a.getSleekW());
            }
        }
        close(c);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void onAPhoneTurnedToLandscapeTheBottomMenuLiesAtTheFootOfTheCanvas() {
        // The rotation makes the display report landscape along with the land qualifier.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Zcanvas z = canvas(read(paula(), 101, -1));
        // The bottom menu's top edge must equal the canvas height.
        assertEquals(z.getHeight(), Host.find(z, ZreaderBottomMenu.class).getSleekY(), 0f);
    }

    @Test
    public void theContentsAndTheSearchTakeTheReaderToAPage() {
        ZreaderActivity r = read(paula(), 201, -1);
        Zcanvas z = canvas(r);
        assertEquals(1, z.getScrollerCurrentPage());

        Host.tap(r, topButton(z, TOC));
        MenuTocDialog toc = Host.find(z, MenuTocDialog.class);
        MenuTocHeaderItem deep = null;
        for (Sleek s : Host.sleeks(z)) {
            // The last header whose text starts with that title is kept.
            if (s instanceof MenuTocHeaderItem && text((MenuTocHeaderItem) s).startsWith("Light in the deep")) {
                deep = (MenuTocHeaderItem) s;
            }
        }
        Host.tap(r, deep);
        Host.frames(r, 20);
        // Choosing an entry closes the contents dialog and lands on page 3.
        assertNull(Host.find(z, MenuTocDialog.class));
        assertEquals(3, z.getScrollerCurrentPage());

        Host.tap(r, topButton(z, SEARCH));
        MenuSearchDialog search = Host.find(z, MenuSearchDialog.class);
        // The text is set directly on the native edit text inside the search dialog; the frames
        // that follow give the search time to run.
        ReflectionHelpers.<SleekNativeEditText>getField(search, "mSearchEditText").getEditText().setText("xyzzy");
        Host.frames(r, 25);
        assertNull(Host.find(z, MenuSearchResult.class));
        // The label's private text is reached in two reflective steps and must equal the
        // no-results string.
        assertEquals(r.getString(R.string.search_no_results),
                ReflectionHelpers.getField(ReflectionHelpers.getField(search, "mLabelResult"), "mText"));
        ReflectionHelpers.<SleekNativeEditText>getField(search, "mSearchEditText").getEditText().setText("batteries");
        Host.frames(r, 25);
        // "batteries" gives a result row, and tapping it closes the search on page 4.
        Host.tap(r, Host.find(z, MenuSearchResult.class));
        Host.frames(r, 20);
        assertNull(Host.find(z, MenuSearchDialog.class));
        assertEquals(4, z.getScrollerCurrentPage());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void onATabletTheTutorialShowsOnceAndTheViewOptionsTurnSpreadsAndTheStripOffForGood() {
        DashboardActivity d = paula();
        ZreaderActivity r = read(d, 202, -1);
        Zcanvas z = canvas(r);
        EngagingReaderTutorial tutorial = Host.find(z, EngagingReaderTutorial.class);
        Sleek background = ReflectionHelpers.getField(tutorial, "mBgArea");
        Host.tap(r, background);
        Host.tap(r, background);
        Host.tap(r, background);
        // Three taps on the tutorial background leave its private click index at 2.
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(tutorial, "clickIndex"));
        // A long press on the background, with 15 passed, moves on to the screen whose views are
        // then read; the second-to-last of those views closes the tutorial.
        press(r, background, 15);
        List<Sleek> screenFour = ReflectionHelpers.getField(tutorial, "views");
        Host.tap(r, screenFour.get(screenFour.size() - 2));
        assertNull(Host.find(z, EngagingReaderTutorial.class));

        // On a landscape tablet, pages show two side by side.
        assertEquals(PageHolder.MODE_LANDSCAPE_DOUBLE_PAGE, z.getPageHolder().getLayoutMode());
        MenuTocCell spread23 = null;
        for (Sleek s : Host.sleeks(z)) {
            // The contents cell whose private page is 2 is picked, and tapping it lands on page 2.
            if (s instanceof MenuTocCell && ReflectionHelpers.<Integer>getField(s, "mTocPage") == 2) spread23 = (MenuTocCell) s;
        }
        Host.tap(r, spread23);
        assertEquals(2, z.getScrollerCurrentPage());

        Host.tap(r, topButton(z, VIEW));
        List<Sleek> toggles = new java.util.ArrayList<>();
        // Toggles are matched by simple class name and kept in canvas order. Tapping the second
        // and then the first ends in single-page layout with the spread slider gone.
        for (Sleek s : Host.sleeks(z)) if (s.getClass().getSimpleName().equals("MenuOptionToggle")) toggles.add(s);
        Host.tap(r, toggles.get(1));
        Host.tap(r, toggles.get(0));
        assertEquals(PageHolder.MODE_LANDSCAPE_SINGLE_PAGE, z.getPageHolder().getLayoutMode());
        assertNull(Host.find(z, SpreadSlider.class));

        // The reader is finished and the same issue is reopened from the same dashboard; the
        // tutorial, layout and slider choices carry over.
        r.finish();
        Zcanvas again = canvas(read(d, 202, -1));
        assertNull(Host.find(again, EngagingReaderTutorial.class));
        assertEquals(PageHolder.MODE_LANDSCAPE_SINGLE_PAGE, again.getPageHolder().getLayoutMode());
        assertNull(Host.find(again, SpreadSlider.class));

        // The crossword tutorial shows once, on the first crossword page turned to.
        ZreaderActivity crossword = read(d, 102, 4);
        Zcanvas cz = canvas(crossword);
        assertNull(Host.find(cz, CrosswordReaderTutorial.class));
        drag(crossword, cz, 700, 300);
        assertEquals(5, cz.getScrollerCurrentPage());
        assertNotNull(Host.find(cz, CrosswordReaderTutorial.class));
    }

    @Test
    public void moreOptionsFavouriteAndGiftAndTextModeHandsTheArticleToReactNative() {
        ZreaderActivity r = read(paula(), 301, -1);
        Zcanvas z = canvas(r);

        Host.tap(r, topButton(z, MORE));
        List<Sleek> items = new java.util.ArrayList<>();
        // Option items are collected by simple class name in canvas order; the first is Favourite
        // and the second opens the gift dialog.
        for (Sleek s : Host.sleeks(z)) if (s.getClass().getSimpleName().equals("MenuOptionItem")) items.add(s);
        Host.frames(r, 10);
        Host.tap(r, items.get(0));
        Host.frames(r, 10);
        // Favouriting adds 3 to user 1's favourites on the server and relabels the item; a second
        // tap removes it.
        assertTrue(favourites().contains(3));
        assertEquals(r.getString(R.string.general_favorited), text((SleekBaseComposite) items.get(0)));
        Host.tap(r, items.get(0));
        Host.frames(r, 10);
        assertFalse(favourites().contains(3));
        Host.tap(r, items.get(1));
        assertTrue(Host.topDialog().findViewById(R.id.gift_send_button) != null);
        Host.topDialog().dismiss();
        // Back with the options menu open does not finish the reader.
        r.onBackPressed();
        Host.frames(r, 10);
        assertFalse(r.isFinishing());

        Host.tap(r, topButton(z, TEXTMODE));
        Host.frames(r, 10);
        MenuTextmodeCell cell = Host.find(z, MenuTextmodeCell.class);
        // The text-mode cell's overlay button is tapped, and its effect is read from the React
        // Native context held in RnTextmode's static field.
        Host.tap(r, ReflectionHelpers.getField(cell, "overlayButton"));
        ReactApplicationContext rn = ReflectionHelpers.getStaticField(RnTextmode.class, "reactContext");
        List<DeviceEventManagerModule.EmittedEvent> events =
                rn.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmittedEvents();
        DeviceEventManagerModule.EmittedEvent toggle = null;
        // The last ToggleTextmode event among those emitted is kept. It must carry article ids
        // 3011 and 301, and the reader finishes after handing it over.
        for (DeviceEventManagerModule.EmittedEvent e : events) if (e.getName().equals("ToggleTextmode")) toggle = e;
        assertEquals(3011, ((ReadableMap) toggle.getData()).getInt("textArticleId"));
        assertEquals(301, ((ReadableMap) toggle.getData()).getInt("issueArticleId"));
        assertTrue(r.isFinishing());
    }

    /**
     * Reads user row 1's favorites array from the server as ints.
     */
    private static List<Integer> favourites() {
        List<Integer> ids = new java.util.ArrayList<>();
        for (JsonElement e : AppTestRunner.server().store().row("users", 1).getAsJsonArray("favorites")) ids.add(e.getAsInt());
        return ids;
    }

    @Test
    public void readingIsSentToTheTrackingServerAndTheReaderResumesAtTheLastPageRead() {
        DashboardActivity d = paula();
        // open returns the controller with the reader on the page asked for, here 3.
        ActivityController<ZreaderActivity> c = open(d, 101, 3);
        Zcanvas z = canvas(c.get());
        assertEquals(3, z.getScrollerCurrentPage());
        Host.frames(c.get(), 15);
        // The reverse drag goes back to page 2.
        drag(c.get(), z, 100, 400);
        assertEquals(2, z.getScrollerCurrentPage());
        Host.frames(c.get(), 15);
        close(c);
        Host.frames(d, 10);
        // After closing, the server's read-info row 1 holds 2 as the last page read.
        assertEquals(2, AppTestRunner.server().store().row("read_infos", 1).get("last_page").getAsInt());

        // With -1 passed, the reader resumes at the saved page 2.
        c = open(d, 101, -1);
        assertEquals(2, canvas(c.get()).getScrollerCurrentPage());
        close(c);
        open(d, 103, -1);
        Host.frames(d, 10);
        List<Integer> pages = new java.util.ArrayList<>();
        // Pages from every reading session of issue 101 by user 1 are gathered. containsAll allows
        // pages from other sessions, and the list is printed if the check fails.
        for (JsonObject session : AppTestRunner.server().store().rows("reading_sessions")) {
            if (session.get("issue_id").getAsInt() != 101 || session.get("user_id").getAsInt() != 1) continue;
            for (JsonElement page : session.getAsJsonArray("pages")) pages.add(page.getAsJsonObject().get("page").getAsInt());
        }
        assertTrue(pages.toString(), pages.containsAll(java.util.Arrays.asList(3, 2)));
    }

    @Test
    public void anAreaIsClippedAndSavedToTheBoardChosen() {
        ZreaderActivity r = read(paula(), 102, 4);
        Zcanvas z = canvas(r);
        // A press at (235, 400) with 15 passed brings up the clip selection area on page 4.
        pressAt(r, z, 235, 400, 15);
        Host.tap(r, ReflectionHelpers.getField(Host.find(z, ClipSelectArea.class), "btnSave"));
        Host.frames(r, 10);
        ClipControlDialog dialog = (ClipControlDialog) Host.topDialog();
        SleekCanvas dc = ReflectionHelpers.getField(dialog, "mSleekCanvas");
        // Boards are placed by id, and only ids above 0 are kept; the three slots fit only ids 1
        // and 2.
        Sleek[] boards = new Sleek[3];
        for (Sleek s : Host.sleeks(dc)) {
            if (s instanceof ClipControlBoardItem && ((ClipControlBoardItem) s).getBoardId() > 0) boards[((ClipControlBoardItem) s).getBoardId()] = s;
        }
        // Selecting board 2 and then board 1 moves the selection each time and leaves the dialog
        // open.
        Host.tap(r, boards[2]);
        assertEquals(2, Host.find(dc, ClipControlBoards.class).getSelectedBoardId());
        Host.tap(r, boards[1]);
        assertEquals(1, Host.find(dc, ClipControlBoards.class).getSelectedBoardId());
        assertEquals(dialog, Host.topDialog());
        ReflectionHelpers.<SleekNativeEditText>getField(Host.find(dc, ClipControlUIsave.class), "descEditText")
                .getEditText().setText("Letters about the bridge");
        // The first SleekViewButtonText on the dialog's canvas saves the clip and closes the
        // dialog.
        Host.tap(r, Host.find(dc, SleekViewButtonText.class));
        Host.frames(r, 10);
        assertFalse(dialog.isShowing());
        // The newest clip row is checked: its description, board 1, issue 102, page 4, and a
        // selection that runs left to right.
        JsonObject clip = AppTestRunner.server().store().rows("clips").get(AppTestRunner.server().store().rows("clips").size() - 1);
        assertEquals("Letters about the bridge", clip.get("description").getAsString());
        assertEquals(1, clip.get("clip_board_id").getAsInt());
        assertEquals(102, clip.get("issue_id").getAsInt());
        assertEquals(4, clip.get("page").getAsInt());
        assertTrue(clip.get("start_x").getAsDouble() < clip.get("end_x").getAsDouble());
        // The clip row is deleted so this test leaves none of its rows in the store.
        AppTestRunner.server().store().delete("clips", clip.get("id").getAsInt());
    }

    @Test
    public void aClipIsSharedOnFacebookTwitterByEmailAndThroughAndroid() {
        ZreaderActivity r = read(paula(), 102, 3);
        Zcanvas z = canvas(r);
        pressAt(r, z, 235, 400, 15);
        Host.tap(r, ReflectionHelpers.getField(Host.find(z, ClipSelectArea.class), "btnShare"));
        Host.frames(r, 10);
        // Opening Share already stores the clip, so its row and link path exist before any button
        // is tapped.
        ClipControlDialog dialog = (ClipControlDialog) Host.topDialog();
        SleekCanvas dc = ReflectionHelpers.getField(dialog, "mSleekCanvas");
        JsonObject clip = AppTestRunner.server().store().rows("clips").get(AppTestRunner.server().store().rows("clips").size() - 1);
        assertEquals(102, clip.get("issue_id").getAsInt());
        assertEquals(3, clip.get("page").getAsInt());
        // Shared links contain /files/clips/<id>/, for example /files/clips/7/ for clip 7.
        String link = "/files/clips/" + clip.get("id").getAsInt() + "/";
        List<Sleek> buttons = new java.util.ArrayList<>();
        // Buttons are listed in canvas order, and the test relies on index 0 sending the e-mail, 2
        // Facebook, 3 Twitter and 4 Android's share.
        for (Sleek s : Host.sleeks(dc)) if (s instanceof SlkButton || s instanceof SleekViewButtonText) buttons.add(s);

        Host.tap(r, buttons.get(2));
        Intent facebook = shadowOf(r).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook activity's extras carry the clip link.
        assertTrue(facebook.getExtras().toString().contains(link));
        Host.tap(r, buttons.get(3));
        Intent twitter = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // Twitter opens as a view intent on a twitter.com address.
        assertTrue(twitter.getDataString().startsWith("https://twitter.com/"));
        Host.tap(r, buttons.get(4));
        Intent android = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, android.getAction());
        // Android's own share receives a send intent whose text contains the link.
        assertTrue(android.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        ContactsAutoCompleteTextView to = ReflectionHelpers.<SleekNativeWrappedView<ContactsAutoCompleteTextView>>getField(
                Host.find(dc, ClipControlUIshare.class), "emailAutoTextView").getWrappedView();
        to.requestFocus();
        // The address is appended as raw text without pressing enter, and the send still picks it
        // up.
        to.getText().append("ann@example.com");
        Host.tap(r, buttons.get(0));
        Host.frames(r, 10);
        assertFalse(dialog.isShowing());
        JsonObject mail = AppTestRunner.server().store().rows("shares").get(AppTestRunner.server().store().rows("shares").size() - 1);
        assertEquals(clip.get("id"), mail.get("clip_id"));
        // The share row's emails field must be a JSON array holding exactly that one address.
        assertEquals("[\"ann@example.com\"]", mail.get("emails").toString());
        AppTestRunner.server().store().delete("clips", clip.get("id").getAsInt());
    }

    @Test
    public void pastTheLastPageTheReaderRecommendsMoreIssuesAndCanBeLeft() {
        ZreaderActivity r = read(paula(), 103, 3);
        Zcanvas z = canvas(r);
        // From issue 103's page 3, dragging forward past the end opens the last-page dialog.
        drag(r, z, 400, 200);
        Host.frames(r, 20);
        View last = Host.topDialog().getWindow().getDecorView();
        List<Integer> recommended = new java.util.ArrayList<>();
        // The recommended issue ids come from the list view's private data list.
        for (RudiPublicationData data : ReflectionHelpers.<List<RudiPublicationData>>getField(findView(last, LastPageRecycleView.class), "mDataList")) {
            recommended.add(data.issueId);
        }
        assertTrue(recommended.toString(), recommended.containsAll(java.util.Arrays.asList(102, 101)));
        textView(last, R.string.lastpage_back_to_reader).performClick();
        Host.frames(r, 10);
        // This passes when no dialog is on top, or when the top dialog is a different window from
        // the last page.
        assertFalse(Host.topDialog() != null && Host.topDialog().getWindow().getDecorView() == last);
        // Going back to the reader returns to page 1 with its bitmap loaded.
        assertEquals(1, z.getScrollerCurrentPage());
        assertTrue(z.getPageHolder().getReaderPage(1).isBitmapLoaded());

        // Page 3 is set directly so a second drag reaches the end again; choosing exit then
        // finishes the reader.
        z.setScrollerGoToPage(3);
        Host.frames(r, 20);
        drag(r, z, 400, 200);
        textView(Host.topDialog().getWindow().getDecorView(), R.string.reader_endpage_exit_reader).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void aKidsIssueEndsOnTheKidsLastPageThatReadsAgainOrCloses() {
        // User 4 opens kids issue 401 on page 4, and dragging past that page starts the kids last
        // page for a result.
        ZreaderActivity r = read(Host.launch("4", "tok-kim-4"), 401, 4);
        Zcanvas z = canvas(r);
        drag(r, z, 400, 200);
        ShadowActivity.IntentForResult kidsPage = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(KidsLastPageActivity.class.getName(), kidsPage.intent.getComponent().getClassName());
        // The kids activity is built from that intent and its button is clicked. The result code
        // it set is then fed back to the reader by hand through receiveResult.
        KidsLastPageActivity kids = Robolectric.buildActivity(KidsLastPageActivity.class, kidsPage.intent).setup().get();
        kids.findViewById(R.id.kids_last_page_read_again).performClick();
        shadowOf(r).receiveResult(kidsPage.intent, shadowOf(kids).getResultCode(), null);
        Host.frames(r, 20);
        // Reading again returns the reader to page 1.
        assertEquals(1, z.getScrollerCurrentPage());
        assertFalse(r.isFinishing());

        z.setScrollerGoToPage(4);
        Host.frames(r, 20);
        drag(r, z, 400, 200);
        kidsPage = shadowOf(r).getNextStartedActivityForResult();
        kids = Robolectric.buildActivity(KidsLastPageActivity.class, kidsPage.intent).setup().get();
        kids.findViewById(R.id.kids_last_page_close_reader).performClick();
        shadowOf(r).receiveResult(kidsPage.intent, shadowOf(kids).getResultCode(), null);
        // Closing from the kids page finishes the reader.
        assertTrue(r.isFinishing());
    }

    @Test
    public void theCrosswordPageTakesLettersThatAreKept() {
        DashboardActivity d = paula();
        ActivityController<ZreaderActivity> c = open(d, 102, 4);
        Zcanvas z = canvas(c.get());
        drag(c.get(), z, 400, 100);
        ReaderPage page = z.getPageHolder().getReaderPage(5);
        // The tap lands at 14% of the page width, and 23% of its height below the scroller's top,
        // on a crossword box. The box then gives the crossword's edit text focus.
        tap(c.get(), z, 0.14f * page.getSleekW(), z.drawInfo.scrollerPosTop + 0.23f * page.getSleekH());
        Host.frames(c.get(), 10);
        ReaderCrosswordPage crossword = ReflectionHelpers.getField(page, "mCrosswordPage");
        EditText input = ReflectionHelpers.<SleekNativeEditText>getField(crossword, "mEditText").getEditText();
        assertTrue(input.hasFocus());
        input.getText().append("C");
        input.getText().append("A");
        Host.frames(c.get(), 5);
        // Letters typed into the edit text show up in the boxes, in box order.
        assertEquals("CA", letters(crossword));
        // The done action clears the selected box and the focus.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.frames(c.get(), 5);
        assertNull(crossword.getSelectedCrosswordBox());
        assertFalse(input.hasFocus());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // The controller is taken through pause, stop and destroy so that the next open starts a
        // new reader.
        c.pause().stop().destroy();

        c = open(d, 102, 5);
        // Reopened at page 5, the same two letters are back.
        assertEquals("CA", letters(ReflectionHelpers.getField(canvas(c.get()).getPageHolder().getReaderPage(5), "mCrosswordPage")));
        c.pause().stop().destroy();

        // Another profile of the account has boxes of its own.
        SoldadorBiz.getProfileHandler().setProfileId(2);
        c = open(d, 102, 5);
        // After switching to profile 2, the same page yields an empty string.
        assertEquals("", letters(ReflectionHelpers.getField(canvas(c.get()).getPageHolder().getReaderPage(5), "mCrosswordPage")));
    }

    /**
     * Joins box texts in getBoxes order and skips boxes with null text, so a crossword with no
     * letters gives "".
     */
    private static String letters(ReaderCrosswordPage crossword) {
        StringBuilder letters = new StringBuilder();
        for (BizCrosswordBox box : ReflectionHelpers.<BizCrossword>getField(crossword, "mCrossword").getBoxes()) {
            if (box.getText() != null) letters.append(box.getText());
        }
        return letters.toString();
    }

    @Test
    public void aFreeUserReadsOnAFreeSessionThatStartsAndEnds() throws Exception {
        DashboardActivity d = Host.launch("2", "tok-fred-2");
        ActivityController<ZreaderActivity> c = open(d, 101, -1);
        Host.frames(c.get(), 10);
        // The newest free session must belong to user 2 and magazine 1, and must not be ended
        // while the issue is open.
        JsonObject session = AppTestRunner.server().store().rows("free_sessions").get(AppTestRunner.server().store().rows("free_sessions").size() - 1);
        assertEquals(2, session.get("user_id").getAsInt());
        assertEquals(1, session.get("magazine_id").getAsInt());
        assertFalse(AppTestRunner.server().store().row("free_sessions", session.get("id").getAsInt()).get("ended").getAsBoolean());

        close(c);
        Host.frames(d, 10);
        // Closing the reader ends that session on the server.
        assertTrue(AppTestRunner.server().store().row("free_sessions", session.get("id").getAsInt()).get("ended").getAsBoolean());
    }

    @Test
    public void aFreeUserWithoutTimeLeftIsAskedToUpgradeAndTheReaderCloses() {
        // User 3 has no free time left, so the upgrade dialog opens over the reader.
        ZreaderActivity r = read(Host.launch("3", "tok-nora-3"), 101, -1);
        Host.frames(r, 10);
        UpgradeAccountDialog upgrade = (UpgradeAccountDialog) Host.topDialog();
        android.widget.TextView title = upgrade.findViewById(R.id.upgrade_account_title);
        assertEquals(r.getString(R.string.free_msg_free_time_depleted_title), title.getText().toString());
        // The title reads on the dialog's box: its colour stands apart from the window's background.
        View box = upgrade.getWindow().getDecorView();
        // The window background is drawn into its own bitmap so that its centre pixel can be
        // compared with the title colour.
        Bitmap drawn = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.getBackground().draw(new Canvas(drawn));
        // Color.luminance gives a value from 0 to 1, and the gap must exceed 0.5. For example,
        // text at 0.9 on a box at 0.2 passes with 0.7.
        assertTrue(Math.abs(Color.luminance(title.getCurrentTextColor())
                - Color.luminance(drawn.getPixel(box.getWidth() / 2, box.getHeight() / 2))) > 0.5f);
        // Cancelling closes the reader as well.
        upgrade.findViewById(R.id.upgrade_account_cancel).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void anIssueDownloadedForOfflineReadingPausesResumesOpensFromDiskAndIsDeleted() {
        // A MainActivity is set up only for its React instance, whose RnDownload module drives the
        // download.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        RnDownload downloads = null;
        for (NativeModule module : ReflectionHelpers.<ReactInstanceManager>getField(host, "mReactInstanceManager").getNativeModules()) {
            if (module instanceof RnDownload) downloads = (RnDownload) module;
        }
        DashboardActivity d = paula();
        JavaOnlyMap issue = new JavaOnlyMap();
        issue.putInt("issueId", 102);

        // The user pauses as soon as the first page is in.
        final RnDownload rn = downloads;
        // The listener pauses the download once page 1 of issue 102 arrives. It is removed before
        // the resume so it cannot pause the download again.
        HappeningListener pauseAtFirstPage = IssueDataPod.get().podAddListener(deed -> {
            if (deed.getTaskId() == 102 && deed.hasData() && deed.getData().page == 1) rn.pauseDownload(issue, new Promise());
        });
        downloads.startDownload(issue, new Promise());
        Host.frames(d, 15);
        IssueDataPod.get().podRemoveListener(pauseAtFirstPage);
        IssueDataDownload download = IssueDataDownload.getDownload(102);
        assertFalse(download.isActive());
        // After the pause, progress stays at exactly 0.2 and the download is inactive.
        assertEquals(0.2f, download.getPercentDone(), 0f);

        // Starting the same issue again resumes it through to completion.
        downloads.startDownload(issue, new Promise());
        Host.frames(d, 15);
        assertTrue(download.isDownloadComplete());

        ConnectivityManager network = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // With the active network cleared, the reader opens offline. It uses the same download
        // object and draws page 4 from disk, and then the network is restored.
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<ZreaderActivity> c = open(d, 102, 4);
        assertSame(download, c.get().getIssueDataDownload());
        assertTrue(canvas(c.get()).getPageHolder().getReaderPage(4).isBitmapLoaded());
        close(c);
        shadowOf(network).setActiveNetworkInfo(wifi);

        Promise deleted = new Promise();
        // Deleting removes the download entry and the page image files.
        downloads.deleteDownload(issue, deleted);
        assertNull(IssueDataDownload.getDownload(102));
        assertFalse(download.getImageFilePath(4).getFile().exists());
    }
}
