/*
 * Turns app URIs into UI actions on the given MainCanvas. execActionForURI parses the string and
 * tries three routes in order. First, the host is read as a data type ("issues", "clips",
 * "magazines", "clip_boards") with a numeric id in the path. Next, host plus path are matched
 * against the three view routes. Last, only the query parameters are acted on. The lookup maps are
 * filled on the first call. The actions reach the UI through mainCanvas and AppActivity.get(), and
 * most of them first close open dialogs and pop the fragment back stack.
 */
package com.soldador.main;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.soldador.lib.happening.RunObject;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.log.StLog;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.titleinfo.TitleInfoDialog;
import com.soldador.uri.UriActions;
import com.soldador.uri.UriUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SoldadorUriActions implements UriActions {

    /**
     * Keys are host plus path with no separator: host "view" and path "/magazines" give
     * "view/magazines".
     */
    private static final String URI_VIEW_MAGAZINES      = "view/magazines";
    private static final String URI_VIEW_BOOKMARKS      = "view/bookmarks";
    private static final String URI_VIEW_CLIPS          = "view/clips";

    /**
     * Matched against the URI host alone, not host plus path.
     */
    public static final String DATA_ISSUES              = "issues";
    public static final String DATA_CLIPS               = "clips";
    public static final String DATA_MAGAZINES           = "magazines";
    public static final String DATA_CLIP_BOARDS         = "clip_boards";

    /**
     * Query keys read by execQueryParameters; "page" is only used together with "issue_id".
     */
    public static final String QUERY_KEY_MAGAZINE_ID    = "magazine_id";
    public static final String QUERY_KEY_ISSUE_ID       = "issue_id";
    public static final String QUERY_KEY_PAGE           = "page";
    public static final String QUERY_KEY_CLIP_BOARD_ID  = "clip_board_id";
    public static final String QUERY_KEY_CLIP_ID        = "clip_id";


    private MainCanvas                                  mainCanvas;

    /**
     * Makes initHashMap fill the maps only once.
     */
    private boolean                                     hashMapInitialized  = false;
    private final HashMap<String, RunObject>            uriActionMap        = new HashMap<>(20, 0.8f);
    private final HashMap<String, RunObject>            dataActionMap       = new HashMap<>(20, 0.8f);

    public SoldadorUriActions (MainCanvas mainCanvas) {

        this.mainCanvas = mainCanvas;
    }

    /**
     * Filled here rather than in the map field initializers, because the RunObject fields are
     * declared further down and would still be null while the maps are being initialised.
     */
    private void initHashMap () {
        if (hashMapInitialized) return;
        hashMapInitialized = true;

        uriActionMap.put(URI_VIEW_MAGAZINES, runViewMagazines);
        uriActionMap.put(URI_VIEW_BOOKMARKS, runViewBookmarks);
        uriActionMap.put(URI_VIEW_CLIPS, runViewClips);

        dataActionMap.put(DATA_ISSUES, runIssues);
        dataActionMap.put(DATA_CLIPS, runClips);
        dataActionMap.put(DATA_MAGAZINES, runMagazines);
        dataActionMap.put(DATA_CLIP_BOARDS, runClipBoards);
    }

    @Override
    public boolean execActionForURI(String uriString) {
        initHashMap();

        try {

            URI uri = new URI(uriString);
            // getHost() is null when the authority is not a valid host name, such as "clip_boards"
            // with its underscore, so the raw authority is used instead.
            String authority = uri.getHost();
            if(TextUtils.isEmpty(authority)) authority = uri.getAuthority();
            String path = uri.getPath();

            if (checkDataAction(authority, path)) return true;

            // A null authority becomes the text "null" here, which matches no key.
            String authPath = authority + path;
            LinkedHashMap<String, String> params = null;
            // params stays null when there is no query.
            if (uri.getQuery() != null && uri.getQuery().length() > 0) params = UriUtils.splitQuery(uri);

            if (uriActionMap.containsKey(authPath)) {
                uriActionMap.get(authPath).r(params);
                return true;
            }
            if (params != null) {
                execQueryParameters(params);
                return true;
            }
        } catch (Exception e) {
            StLog.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    // Handles URIs of the form <data-type>/<id>; a non-numeric id is passed on as null.
    private boolean checkDataAction (String authority, String path) {

        if (dataActionMap.containsKey(authority)) {
            Integer arg = null;
            if (!TextUtils.isEmpty(path)) {
                // Every slash is removed, so "/12/" gives 12 and "/1/2" also gives 12.
                String s = path.replace("/", "");
                try {
                    arg = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                }
            }
            // Runs even when the id is missing or not a number; each data action checks for an
            // Integer itself.
            dataActionMap.get(authority).r(arg);
            return true;
        }
        return false;
    }

    private void showMagazineInfoDialog (String magazineIdString) {
        if (magazineIdString == null) return;
        int magazineId = getIntFromString(magazineIdString);
        // Ids that fail to parse come back as -1; those and zero open nothing.
        if (magazineId > 0) {
            new TitleInfoDialog().setMagazineId(magazineId).show();
        }
    }

    private void showClipBoard (int clipBoardId) {
        mainCanvas.getMainMenu().loadForcedClipsView(clipBoardId);
    }

    /**
     * Each key is checked on its own, so one URI can trigger several actions in the order
     * magazine, issue, clip board, clip. A non-numeric clip board or clip id throws back to
     * execActionForURI.
     */
    private void execQueryParameters (@NonNull LinkedHashMap<String, String> params) {
        if (params.containsKey(QUERY_KEY_MAGAZINE_ID)) showMagazineInfoDialog(params.get(QUERY_KEY_MAGAZINE_ID));
        if (params.containsKey(QUERY_KEY_ISSUE_ID)) showReader(params.get(QUERY_KEY_ISSUE_ID), params.get(QUERY_KEY_PAGE));
        if (params.containsKey(QUERY_KEY_CLIP_BOARD_ID)) showClipBoard(Integer.parseInt(params.get(QUERY_KEY_CLIP_BOARD_ID)));
        if (params.containsKey(QUERY_KEY_CLIP_ID)) (new ClipControlDialog(2, Integer.parseInt(params.get(QUERY_KEY_CLIP_ID)), mainCanvas)).show();
    }

    /**
     * Closes dialogs, switches the main menu to magazines, then applies any query, so
     * view/magazines?issue_id=7 also opens issue 7 in the reader.
     */
    private final RunObject runViewMagazines = new RunObject() {
        @Override
        public Object r(Object arg) {
            clearDialogs();
            mainCanvas.getMainMenu().loadForcedMagazinesView();
            if (arg != null) execQueryParameters((LinkedHashMap<String, String>) arg);
            return null;
        }
    };

    /**
     * Does exactly the same as runViewClips.
     */
    private final RunObject runViewBookmarks = new RunObject() {
        @Override
        public Object r(Object arg) {
            clearDialogs();
            mainCanvas.getMainMenu().loadForcedClipsView();
            if (arg != null) execQueryParameters((LinkedHashMap<String, String>) arg);
            return null;
        }
    };

    private final RunObject runViewClips = new RunObject() {
        @Override
        public Object r(Object arg) {
            clearDialogs();
            mainCanvas.getMainMenu().loadForcedClipsView();
            if (arg != null) execQueryParameters((LinkedHashMap<String, String>) arg);
            return null;
        }
    };

    private final RunObject runClips = new RunObject() {
        @Override
        public Object r(Object arg) {
            clearDialogs();
            if (arg != null && arg instanceof Integer)
                (new ClipControlDialog(2,
                        (Integer) arg, mainCanvas)).show();
            return null;
        }
    };

    /**
     * Unlike the other data actions, this one leaves dialogs and the fragment back stack in place.
     */
    private final RunObject runIssues = new RunObject() {
        @Override
        public Object r(Object arg) {
            if (arg != null && arg instanceof Integer) showReader(String.valueOf(arg), null);
            return null;
        }
    };

    private final RunObject runMagazines = new RunObject() {
        @Override
        public Object r(Object arg) {
            clearDialogs();
            if (arg != null && arg instanceof Integer) showMagazineInfoDialog(String.valueOf(arg));
            return null;
        }
    };

    /**
     * loadForcedClipsView() is called first with no argument, then again with the board id, or
     * with no argument when the id is not an Integer.
     */
    private final RunObject runClipBoards = new RunObject() {
        @Override
        public Object r(Object arg) {
            clearDialogs();
            mainCanvas.getMainMenu().loadForcedClipsView();
            if (arg != null && arg instanceof Integer) mainCanvas.getMainMenu().loadForcedClipsView((Integer) arg);
            else mainCanvas.getMainMenu().loadForcedClipsView();
            return null;
        }
    };

    private void showReader (String issueId, String page) {
        if (issueId == null) return;
        // A page that is absent or not a number stays -1; the issue id is passed on as a string
        // without being parsed.
        int p = -1;
        if (page != null) {
            try {
                p = Integer.parseInt(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ZreaderLaunch.launchReadMagazineIntent(AppActivity.get(), issueId, null, p);
    }

    /**
     * Clears the canvas dialog stack first; the fragment back stack is emptied only when the
     * current activity is a FragmentActivity.
     */
    private void clearDialogs () {
        mainCanvas.clearCanvasDialogStack();
        if (AppActivity.get() != null && AppActivity.get() instanceof FragmentActivity) {
            //Clear all fragments.
            FragmentManager fm = ((FragmentActivity) AppActivity.get()).getSupportFragmentManager();
            // popBackStackImmediate pops synchronously, so the count goes down on every pass and
            // the loop ends.
            while (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
        }
    }

    /**
     * Returns -1 for text that is not a number or is null; the caller treats any value of zero or
     * below as invalid.
     */
    private static int getIntFromString (String intString) {
        try {
            return Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            StLog.logException(e);
            return -1;
        }
    }
}
