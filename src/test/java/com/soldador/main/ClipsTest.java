/*
 * Runs the clip boards screen against the server's clip_boards and clips tables. Each test sets a
 * profile, launches the dashboard, and opens Clips from the side menu. It then works the
 * RecyclerViews through helpers that scroll each position into view before reading it, because
 * only bound rows have views. Edits and deletes happen through the app's own dialogs and are
 * checked twice: in the list the app shows, and in the server row by id. Taps are real touch
 * events sent through the window, each followed by frames so layout and server answers settle.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.soldador.biz.SoldadorBiz;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.Sleek;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.support.sleekcanvas.sleekviews.SleekViewButtonText;
import com.soldador.ui.clip.view.AddClipBoardViewHolder;
import com.soldador.ui.clip.view.ClipBoardViewHolder;
import com.soldador.ui.menu.SideMenuElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The clip boards, a board's clips (view, edit, delete) and adding, renaming, deleting a board. */
@RunWith(AppTestRunner.class)
public class ClipsTest {

    @Test
    public void theClipsMenuShowsTheBoardsWithTheirNewestClips() {
        DashboardActivity a = launch(1, "1", "tok-paula-1");
        RecyclerView list = openClips(a);

        assertEquals("CLIP BOARDS", toolbarTitle(a));
        assertEquals(View.GONE, a.findViewById(R.id.clipboards_tutorial_container).getVisibility());
        // A board holder at the first child shows the list is laid out and not scrolled.
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) instanceof ClipBoardViewHolder); // laid out, unscrolled
        List<String> titles = boardTitles(list);
        assertTrue(titles.toString(), titles.containsAll(List.of("Science bits", "Saved stories")));
        // The set being the same size as the list means no board title is listed twice.
        assertEquals(titles.toString(), new HashSet<>(titles).size(), titles.size());
        // The last adapter item is the add-board holder, placed after all the boards.
        assertTrue(list.getChildViewHolder(lastItem(list)) instanceof AddClipBoardViewHolder);
        View board = boardView(list, "Saved stories");
        assertEquals(View.VISIBLE, board.findViewById(R.id.clipboard_main_image).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.clipboard_empty_view).getVisibility());
    }

    @Test
    public void withNoClipTheTutorialShowsAboveTheEmptyBoard() {
        DashboardActivity a = launch(3, "2", "tok-fred-2");
        RecyclerView list = openClips(a);

        // User 2 with profile 3 has no clips, so the tutorial and its three-page pager show above
        // the empty board.
        assertEquals(View.VISIBLE, a.findViewById(R.id.clipboards_tutorial_container).getVisibility());
        assertEquals(3, ((ViewPager) a.findViewById(R.id.tutorial_pager)).getAdapter().getCount());
        View board = boardView(list, "My clips");
        assertEquals(View.VISIBLE, board.findViewById(R.id.clipboard_empty_view).getVisibility());
    }

    @Test
    public void aBoardOpensOnItsClipsWhichCanBeEditedAndDeleted() {
        JsonObject board = row("user_id", 5, "name", "Trips", "created_at", 1700000000L, "updated_at", 1700000000L);
        // The store gives back the inserted row with its id, which links the clip to this board
        // and is used to check the server later.
        board = AppTestRunner.server().store().insert("clip_boards", board);
        JsonObject clip = row("user_id", 5, "clip_board_id", board.get("id").getAsInt(), "issue_id", 101, "page", 2,
                "title", "", "description", "Harbour view", "start_x", 0.1, "start_y", 0.1, "end_x", 0.9, "end_y", 0.5,
                "created_at", 1700000100L, "updated_at", 1700000100L);
        int clipId = AppTestRunner.server().store().insert("clips", clip).get("id").getAsInt();
        DashboardActivity a = launch(6, "5", "tok-carl-5");
        RecyclerView boards = openClips(a);

        tapView(a, boardView(boards, "Trips"));
        assertEquals("TRIPS", toolbarTitle(a));
        RecyclerView clips = a.findViewById(R.id.clips_list);
        assertEquals("Harbour view", clipDescription(clips));

        // View it, edit its comment and save: the dialog goes back to viewing the clip.
        tapView(a, clips.findViewHolderForAdapterPosition(0).itemView);
        // Tapping the clip opened ClipControlDialog. Its sleek canvas is a private field, read so
        // its controls can be found.
        SleekCanvas dialog = ReflectionHelpers.getField(Host.topDialog(), "mSleekCanvas");
        ClipControlUI clipUi = Host.find(dialog, ClipControlUI.class);
        // The menu's edit button switches the control into save mode, whose private description
        // field is then filled.
        Host.tap(a, ReflectionHelpers.getField(ReflectionHelpers.getField(clipUi, "mControlUImenu"), "editButton"));
        Object save = ReflectionHelpers.getField(clipUi, "mControlUIsave");
        ReflectionHelpers.<SleekNativeEditText>getField(save, "descEditText").getEditText().setText("Harbour at dusk");
        Host.tap(a, button(dialog, a.getString(R.string.general_save)));
        // Saving returns the control to comment mode. The new text shows in the list and is stored
        // in the server row.
        assertEquals(ClipControlUI.MODE_COMMENT, clipUi.getControlMode());
        assertEquals("Harbour at dusk", clipDescription(clips));
        assertEquals("Harbour at dusk", AppTestRunner.server().store().row("clips", clipId).get("description").getAsString());

        // Delete it, confirmed: the dialog closes.
        Host.tap(a, ReflectionHelpers.getField(ReflectionHelpers.getField(clipUi, "mControlUImenu"), "deleteButton"));
        confirm(a);
        // Confirming the delete closes the dialog, empties the clip list, shows the empty view,
        // and removes the server row.
        assertFalse(Host.topDialog() instanceof ClipControlDialog);
        assertEquals(0, clips.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.clips_empty_view).getVisibility());
        assertNull(AppTestRunner.server().store().row("clips", clipId));
    }

    @Test
    public void boardsAreAddedRenamedAndDeleted() {
        DashboardActivity a = launch(6, "5", "tok-carl-5");
        RecyclerView list = openClips(a);

        // An empty name is refused with a toast; a name adds the board in front.
        tapView(a, lastItem(list));
        // An empty name is refused with a toast, so the second tap on the add item starts a new
        // dialog.
        saveBoardDialog(a, "");
        assertEquals(a.getString(R.string.clips_edit_board_empty_text), ShadowToast.getTextOfLatestToast());
        tapView(a, lastItem(list));
        saveBoardDialog(a, "Recipes");
        assertEquals("Recipes", boardTitles(list).get(0));
        // The new board comes first and only once, so a save does not add it twice.
        assertEquals(1, Collections.frequency(boardTitles(list), "Recipes"));
        JsonObject created = serverBoard("Recipes");
        assertNotNull(created);

        tapView(a, boardView(list, "Recipes").findViewById(R.id.clipboard_edit_btn));
        saveBoardDialog(a, "Dinner recipes");
        assertEquals("Dinner recipes", boardTitles(list).get(0));
        assertEquals("Dinner recipes", AppTestRunner.server().store().row("clip_boards", created.get("id").getAsInt()).get("name").getAsString());

        tapView(a, boardView(list, "Dinner recipes").findViewById(R.id.clipboard_edit_btn));
        Dialog edit = Host.topDialog();
        // Removing happens from the board's edit dialog and needs the confirmation that follows.
        edit.findViewById(R.id.remove_board_btn).performClick();
        confirm(a);
        assertFalse(boardTitles(list).contains("Dinner recipes"));
        assertNull(AppTestRunner.server().store().row("clip_boards", created.get("id").getAsInt()));
    }

    // =============================================================================================

    /** Starts the dashboard for the user, with the profile chosen before (it persists). */
    private static DashboardActivity launch(int profileId, String uid, String token) {
        // The chosen profile persists, so it has to be set before the launch that reads it.
        SoldadorBiz.getProfileHandler().setProfileId(profileId);
        DashboardActivity a = Host.launch(uid, token);
        Dialog top = Host.topDialog();
        // Dismissing an alert on top leaves the next Host.topDialog() free to find the dialog the
        // test opens.
        if (top instanceof AlertDialog) top.dismiss(); // the Play services notice of this device
        return a;
    }

    /** Opens the drawer and taps its Clips row. */
    private static RecyclerView openClips(DashboardActivity a) {
        a.toggleMenu();
        Host.frames(a, 10);
        ListView menu = a.findViewById(R.id.menu_listview);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SideMenuElement) menu.getAdapter().getItem(i)).mItem == SideMenuElement.MenuItem.Clips) {
                // getChildAt takes a child index, so the adapter position is offset by the first
                // visible position.
                tapView(a, menu.getChildAt(i - menu.getFirstVisiblePosition()));
            }
        }
        Host.frames(a, 30);
        return a.findViewById(R.id.clipboards_list);
    }

    private static SleekViewButtonText button(SleekCanvas canvas, String text) {
        for (Sleek s : Host.sleeks(canvas)) {
            // The match on the button's private text is exact, case included.
            if (s instanceof SleekViewButtonText && text.equals(ReflectionHelpers.getField(s, "buttonText"))) {
                return (SleekViewButtonText) s;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String toolbarTitle(DashboardActivity a) {
        // The toolbar title holder's last set text is read. Titles are set in upper case, so
        // "Trips" reads "TRIPS".
        return ReflectionHelpers.getField(a.getMainCanvas().getToolbar().getTitleHolder(), "lastTitleText");
    }

    /** The board titles the list shows, top to bottom (each row scrolled into view). */
    private static List<String> boardTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Each position is scrolled into view, because the list binds only visible rows. Rows
        // without a clipboard_title, such as the add item, are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            TextView title = row.findViewById(R.id.clipboard_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View boardView(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            TextView t = row.findViewById(R.id.clipboard_title);
            if (t != null && title.equals(t.getText().toString())) return row;
        }
        throw new AssertionError("no board " + title + " in " + boardTitles(list));
    }

    private static View lastItem(RecyclerView list) {
        // The last adapter position holds the add-board item.
        return item(list, list.getAdapter().getItemCount() - 1);
    }

    private static View item(RecyclerView list, int position) {
        // Three frames after scrolling let layout bind the holder before it is looked up by
        // position.
        list.scrollToPosition(position);
        Host.frames((Activity) list.getContext(), 3);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String clipDescription(RecyclerView clips) {
        return ((TextView) item(clips, 0).findViewById(R.id.clip_description)).getText().toString();
    }

    private static void saveBoardDialog(Activity a, String name) {
        // The board name dialog on top serves both adding and renaming. Its name is set and saved,
        // then frames let the server answer land.
        Dialog edit = Host.topDialog();
        ((EditText) edit.findViewById(R.id.board_name_edit)).setText(name);
        edit.findViewById(R.id.save_board_btn).performClick();
        Host.frames(a, 30);
    }

    private static JsonObject serverBoard(String name) {
        // Only user 5's boards are searched, and the first one with the name is returned.
        for (JsonObject b : AppTestRunner.server().store().rowsWhere("clip_boards", "user_id", 5)) {
            if (name.equals(b.get("name").getAsString())) return b;
        }
        return null;
    }

    private static void confirm(Activity a) {
        // The latest alert is taken as the confirmation just opened, and its positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.frames(a, 30);
    }

    /** A finger tap in the middle of an Android view, through its window. */
    private static void tapView(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the touch to the root view lets hit-testing, not the caller, decide which view
        // gets it.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        Host.frames(a, 20);
    }

    private static JsonObject row(Object... keyValues) {
        JsonObject o = new JsonObject();
        // The arguments come in key and value pairs, so row("page", 2) adds page as the number 2.
        // Only String and Number values are handled, and any other type fails the cast.
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof String) o.addProperty((String) keyValues[i], (String) v);
            else o.addProperty((String) keyValues[i], (Number) v);
        }
        return o;
    }
}


