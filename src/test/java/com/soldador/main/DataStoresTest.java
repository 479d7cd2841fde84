/*
 * Exercises the app's data stores end to end against the test server that AppTestRunner holds.
 * Operations go through StDataStore.eventSend, and the checks then look at both the local
 * database, read through SoldadorDataBase operations, and the server's rows. Each test starts
 * signed in as user NORA on profile 4, with that user's server boards deleted, so board counts
 * start from zero. network(false) fakes being offline by reporting no connection and also pointing
 * the API at a closed port. await and idle wait for asynchronous syncs by advancing the main
 * looper and real time together.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.soldador.api.retrofit.RestClient;
import com.soldador.biz.SoldadorBiz;
import com.soldador.database.DataBase;
import com.soldador.database.DataOperation;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.clips.ClipBoardDataStore;
import com.soldador.datastore.clips.ClipBoardOperationParam;
import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.datastore.clips.ClipBoardRealm;
import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.datastore.clips.ClipRealm;
import com.soldador.datastore.magazines.CategoryDataStore;
import com.soldador.datastore.magazines.CategoryPojo;
import com.soldador.datastore.readinfo.ReadInfoDataStore;
import com.soldador.datastore.readinfo.ReadInfoOperationParam;
import com.soldador.global.stpo.StPo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The data layer as the app calls it through StDataStore: the synced stores' paging, pending rows, server cleanup,
 * offline changes and their sync once online (boards and clips, with the local user), read infos and categories.
 * Referrals go through the gift test, clips and boards online through the clips tests.
 */
@RunWith(AppTestRunner.class)
public class DataStoresTest {

    /**
     * The one user id these tests use: it is passed as a string for the login, written as user_id
     * into server rows, and used to filter the server's rows.
     */
    private static final int NORA = 3;

    @Before
    public void signIn() throws Exception {
        // Runs before every test, since the stores act for the logged-in user and the server rows
        // they fetch are owned by this id.
        Ton.get().loginUserToInternalStorage("tok-nora-3", String.valueOf(NORA));
        SoldadorBiz.getProfileHandler().setProfileId(4);
        SoldadorBiz.getProfileHandler().executeSync(); // the profiles, as the start fetches them
        // Deletes this user's server boards left by earlier tests, so the size and order checks
        // below see only the boards each test inserts.
        for (JsonObject b : AppTestRunner.server().store().rowsWhere("clip_boards", "user_id", NORA)) AppTestRunner.server().store().delete("clip_boards", b.get("id").getAsInt());
    }

    @After
    public void online() {
        // Turns the network back on even when a test fails while offline, so later tests are not
        // left pointed at the closed port; when no endpoint was saved, the property is left alone.
        network(true);
    }

    @Test
    public void boardPagesCarryThePendingRowsAndFollowTheServer() {
        // Creation times 1000 < 2000 < 3000, so creation order newest first is N3, N2, N1.
        int n1 = serverBoard("N1", 1000), n2 = serverBoard("N2", 2000), n3 = serverBoard("N3", 3000);
        // A first read of one 100-row page brings back all three, so the paging below has three
        // stored rows to count.
        assertEquals(3, boards(6, 1, 100).size());

        network(false);
        // Offline, the create succeeds locally and is flagged offline; the returned pojo is the
        // only handle the test keeps on the pending board.
        DataStoreOperation<ClipBoardOperationParam> create = op(2, new ClipBoardOperationParam().setCreateParameters("Pending"));
        ClipBoardPojo pending = StDataStore.eventSend(ClipBoardDataStore.class, create).get(0);
        assertTrue(create.isSuccess() && create.isOffline());
        assertEquals(DataBase.SynchState.PendingCreate, pending.valSynchState());

        // Pages count the stored rows only; the rows waiting to be created come with every page.
        DataStoreOperation<ClipBoardOperationParam> page1 = op(1, boardPage(1, 2));
        // Worked example: perPage 2 and page 1 take N3 and N2 of the three stored rows, and the
        // pending board goes in front. That makes three items, yet isLessThanPerPage stays false
        // because two stored rows filled the page.
        assertEquals(List.of("Pending", "N3", "N2"), names(StDataStore.eventSend(ClipBoardDataStore.class, page1)));
        assertFalse(page1.param.isLessThanPerPage());
        // Page 2 has only N1 left, one stored row against perPage 2, so isLessThanPerPage is true
        // even though the pending board makes two items.
        DataStoreOperation<ClipBoardOperationParam> page2 = op(1, boardPage(2, 2));
        assertEquals(List.of("Pending", "N1"), names(StDataStore.eventSend(ClipBoardDataStore.class, page2)));
        assertTrue(page2.param.isLessThanPerPage());

        // Deleted offline: hidden at once, kept as PendingDelete.
        DataStoreOperation<ClipBoardOperationParam> delete = op(5, new ClipBoardOperationParam().setId(n1));
        StDataStore.eventSend(ClipBoardDataStore.class, delete);
        assertTrue(delete.isSuccess() && delete.isOffline());
        assertEquals(DataBase.SynchState.PendingDelete, localBoard(n1).getSynchState());
        // The list is read while still offline, so N1 is hidden by its local PendingDelete state
        // and not by the server.
        assertFalse(names(boards(1, 1, 100)).contains("N1"));

        // Online again: the server dropped N2, which goes; the pending delete is sent; the pending board stays.
        network(true);
        // The server drops N2 after reconnecting and before the refresh, so only the refresh on
        // the next line can learn of it.
        AppTestRunner.server().store().delete("clip_boards", n2);
        assertEquals(List.of("Pending", "N3"), names(boards(6, 1, 100)));
        // N2 is gone locally because the refresh removes stored rows the server no longer has; the
        // pending board survives since it was never on the server.
        assertNull(localBoard(n2));
        // N1 missing on the server shows the pending delete was sent during that same refresh,
        // while N3 is left untouched.
        assertNull(AppTestRunner.server().store().row("clip_boards", n1));
        assertNotNull(AppTestRunner.server().store().row("clip_boards", n3));
    }

    @Test
    public void boardsAndClipsMadeOfflineReachTheServerAfterTheStart() {
        network(false);
        ClipBoardPojo board = StDataStore.eventSend(ClipBoardDataStore.class,
                op(2, new ClipBoardOperationParam().setCreateParameters("Made offline"))).get(0);
        DataStoreOperation<ClipOperationParam> create = op(2,
                new ClipOperationParam().setCreateParameters(board.valId(), 101, 2, "Bridge", 0.1, 0.1, 0.9, 0.5));
        ClipPojo clip = StDataStore.eventSend(ClipDataStore.class, create).get(0);
        assertTrue(create.isOffline());
        assertEquals("Nora", clip.valUser().valName()); // the local user, named after the profile
        // A clip waits for its board: a clip sync alone sends nothing.
        network(true);
        StDataStore.eventSend(ClipDataStore.class, op(100, new ClipOperationParam()));
        // Waits 500 ms of looper and real time so that any request the clip sync started would
        // have reached the server before the check.
        idle(500);
        assertTrue(AppTestRunner.server().store().rowsWhere("clips", "user_id", NORA).isEmpty());

        // The start (StPo's init done) syncs the boards, moves their clips, then syncs the clips.
        Happening.sendEvent(-1, StPo.EVENT_INIT_DONE, null);
        // Polls until the server holds a clip for NORA; that happens only after the board sync has
        // given the clip a server board.
        JsonObject serverClip = await(() -> {
            List<JsonObject> clips = AppTestRunner.server().store().rowsWhere("clips", "user_id", NORA);
            return clips.isEmpty() ? null : clips.get(0);
        });
        assertEquals("Bridge", serverClip.get("description").getAsString());
        // The server clip references the board's server id, and that board carries the name given
        // offline.
        JsonObject serverBoard = AppTestRunner.server().store().row("clip_boards", serverClip.get("clip_board_id").getAsInt());
        assertEquals("Made offline", serverBoard.get("name").getAsString());
        // Nothing is left under the board's old local id, so the sync replaces the local row
        // rather than keeping both.
        assertNull(localBoard(board.valId()));
        // The local clip is polled as well, since updating it may finish after the server has its
        // row; each poll opens and finishes its own read.
        ClipRealm local = await(() -> {
            DataOperation<ClipRealm> read = SoldadorDataBase.startOperation(ClipRealm.class);
            ClipRealm c = read.findObject(String.valueOf(serverClip.get("id").getAsInt()));
            read.finished();
            return c;
        });
        // The local clip now refers to the board's server id, not the local one it was made with.
        assertEquals(serverBoard.get("id").getAsInt(), local.getBoardId());
    }

    @Test
    public void theReadersLastPageIsReadBackAndSentToTheServer() {
        DataStoreOperation<ReadInfoOperationParam> save = op(3, new ReadInfoOperationParam().setIssueId(103).setLastPage(2));
        StDataStore.eventSend(ReadInfoDataStore.class, save);
        assertTrue(save.isSuccess());
        // query reads the saved last page back locally, for issue 103.
        assertEquals(2, ReadInfoDataStore.query(103).valLastPage());
        JsonObject server = null;
        // Keeps the last server read info for issue 103 from this user.
        for (JsonObject r : AppTestRunner.server().store().rowsWhere("read_infos", "user_id", NORA)) {
            if (r.get("issue_id").getAsInt() == 103) server = r;
        }
        assertEquals(2, server.get("last_page").getAsInt());
    }

    @Test
    public void aKidsCategoryRefreshKeepsTheRegularCategories() {
        // The callback may run later, so its result goes into an AtomicReference that await polls
        // until it is non-null.
        AtomicReference<List<CategoryPojo>> refreshed = new AtomicReference<>();
        CategoryDataStore.queryAndRefreshCategories(false, r -> refreshed.set(r.data), null);
        assertEquals(List.of("News", "Science", "Home"), categoryNames(await(refreshed::get)));
        // Cleared so that await waits for the kids refresh instead of returning the earlier list.
        refreshed.set(null);
        CategoryDataStore.queryAndRefreshCategories(true, r -> refreshed.set(r.data), null);
        assertEquals(List.of("Stories", "Discover"), categoryNames(await(refreshed::get)));
        // Reading the regular categories without a refresh after the kids refresh shows the kids
        // list is kept apart and did not replace them.
        assertEquals(List.of("News", "Science", "Home"), categoryNames(CategoryDataStore.queryCategories(false)));
    }

    // =============================================================================================

    private static <P extends com.soldador.support.datastore.DataStoreParam> DataStoreOperation<P> op(int mode, P param) {
        // Every operation here is built with the given mode and false as its first constructor
        // argument.
        return new DataStoreOperation<>(false, mode, param);
    }

    private static ClipBoardOperationParam boardPage(int page, int perPage) {
        // Creation order is what the paging test relies on for N3, N2, N1.
        return new ClipBoardOperationParam().setPage(page).setPerPage(perPage).setCreationOrder();
    }

    private static List<ClipBoardPojo> boards(int mode, int page, int perPage) {
        // Returns only the store's list and drops the operation, so callers that need
        // isLessThanPerPage build their own op.
        return StDataStore.eventSend(ClipBoardDataStore.class, op(mode, boardPage(page, perPage)));
    }

    private static List<String> names(List<ClipBoardPojo> boards) {
        List<String> names = new ArrayList<>();
        for (ClipBoardPojo b : boards) names.add(b.valName());
        return names;
    }

    private static List<String> categoryNames(List<CategoryPojo> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryPojo c : categories) names.add(c.valName());
        return names;
    }

    private static int serverBoard(String name, long createdAt) {
        JsonObject board = new JsonObject();
        board.addProperty("user_id", NORA);
        board.addProperty("name", name);
        board.addProperty("created_at", createdAt);
        board.addProperty("updated_at", createdAt);
        // Inserts straight into the server store, with created_at equal to updated_at, and returns
        // the id the store assigned.
        return AppTestRunner.server().store().insert("clip_boards", board).get("id").getAsInt();
    }

    private static ClipBoardRealm localBoard(int id) {
        // Opens a local read, looks the board up by its id as a string, and finishes the operation
        // before returning; the result is null when no row exists, as the checks on n2 rely on.
        DataOperation<ClipBoardRealm> read = SoldadorDataBase.startOperation(ClipBoardRealm.class);
        ClipBoardRealm board = read.findObject(String.valueOf(id));
        read.finished();
        return board;
    }

    /**
     * Offline as a device without network: no connection, and the server out of reach (loopback stays reachable
     * under Robolectric, so the API is pointed at a closed port).
     */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network info that is either connected or disconnected, depending on on.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(info);
        // sServer holds the real endpoint only while offline. Going offline saves it once and
        // points the API at port 1, and going online restores it and clears sServer, so repeated
        // calls in the same state change nothing.
        if (on && sServer != null) {
            System.setProperty("soldador.server", sServer);
            sServer = null;
        } else if (!on && sServer == null) {
            sServer = System.getProperty("soldador.server");
            System.setProperty("soldador.server", "http://127.0.0.1:1");
        }
        // Makes the client read the property again, so the endpoint change takes effect for the
        // next request.
        RestClient.getInstance().updateEndpoint();
    }

    /**
     * Null while online; while offline it holds the saved server endpoint.
     */
    private static String sServer;

    private static <T> T await(java.util.function.Supplier<T> value) {
        // Up to 100 polls with 50 ms of idling between them, about five seconds. It ends with an
        // AssertionError, so it never returns null.
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            if (v != null) return v;
            idle(50);
        }
        throw new AssertionError("timed out");
    }

    private static void idle(long ms) {
        // Advancing the main looper's clock runs the main-thread work posted for that time; the
        // real sleep gives work on other threads the same time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
