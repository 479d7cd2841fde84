/*
 * Serves read-info operations for the generic data store: the static helpers build operations for
 * eventSend, and dsOperation routes each one by mode to a query, modify or refresh method. Every
 * database access opens a DataOperation from SoldadorDataBase and calls finished() on it before
 * returning. Modify and refresh both call syncPendingIfPossible, which pushes entries marked
 * PendingEdit only while the user is logged in and online, so local writes never depend on the
 * network succeeding.
 */
package com.soldador.datastore.readinfo;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.ReadInfosResponse;
import com.soldador.database.DataBase;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOfflineId;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.global.stpo.Ton;
import com.soldador.support.datastore.DataStore;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Data store for read infos, the last page read of each issue. Modes: 1 reads the local entry of one
 * issue, 3 stores a new last page locally and pushes it, 6 fetches the entries of a list of issues
 * from the server and merges them. Local changes wait as PendingEdit until
 * StReadInfos.syncPendingReadInfos has sent them.
 */
public class ReadInfoDataStore extends DataStore<ReadInfoOperationParam, ReadInfoPojo> {

    //
    // Convenience methods
    //
    /**
     * Reads the local entry of the issue on the calling thread; null when there is none.
     */
    public static ReadInfoPojo query(int issueId) {
        // The false flag keeps the operation on the calling thread, which is why its result list
        // can be read here; only the first element is used.
        final List<ReadInfoPojo> readInfos = StDataStore.eventSend(ReadInfoDataStore.class,
                new DataStoreOperation<>(false, 1, new ReadInfoOperationParam().setIssueId(issueId)));
        return readInfos == null || readInfos.isEmpty() ? null : readInfos.get(0);
    }

    /**
     * Fetches the entries of the issues from the server in the background and stores them.
     */
    public static void asyncUpdate(List<Integer> issueIds) {
        // The return value is ignored, since with the true flag the work happens in the background
        // and its results end up in the database.
        StDataStore.eventSend(ReadInfoDataStore.class,
                new DataStoreOperation<>(true, 6, new ReadInfoOperationParam().setIssueIds(issueIds)));
    }

    /* Constructor */
    public ReadInfoDataStore() {
        // Empty constructor
    }

    /**
     * Also moves the entries of the old hash data store into the database, on the worker thread,
     * and pushes them when possible.
     */
    @Override
    public void bindDataStore() {
        super.bindDataStore();
        // Both steps run in one task on mExecutor, the migration first, so binding never waits for
        // database or network work and the sync sees the database as the migration left it.
        mExecutor.execute(() -> {
            StReadInfos.checkOldReadInfoAndFillDatabase();
            syncPendingIfPossible();
        });
    }

    //
    // Data store entrance
    //
    @Override
    public List<ReadInfoPojo> dsOperation(DataStoreOperation<ReadInfoOperationParam> operation) {
        switch (operation.mode) {
            case 1:
                return doQuery(operation);
            case 3:
                return doModify(operation);
            case 6:
                return doRefresh(operation);
            default:
                return unimplementedMethod(operation);
        }
    }

    //
    // Query one issue
    //
    private List<ReadInfoPojo> doQuery(DataStoreOperation<ReadInfoOperationParam> operation) {
        // A missing target returns null with the failure already set, unlike a missing entry,
        // which gives an empty list.
        if (!hasSingleTarget(operation)) {
            return null;
        }
        // Finding nothing is a success with an empty list.
        operation.setSuccess(true);
        final List<ReadInfoPojo> readInfos = new ArrayList<>(1);
        final DataOperation<ReadInfoRealm> realmOperation = SoldadorDataBase.startOperation(ReadInfoRealm.class);
        // Either the id or the issue id may be -1; hasSingleTarget has already ensured that they
        // are not both -1.
        final ReadInfoRealm localObject = StReadInfos.queryObjectRealm(realmOperation,
                operation.param.getId(), operation.param.getIssueIdInt());
        if (localObject != null) {
            // The pojo is built from the realm object before finished() ends the operation.
            readInfos.add(new ReadInfoPojo(localObject));
        }
        realmOperation.finished();
        return readInfos;
    }

    //
    // Store a new last page
    //
    private List<ReadInfoPojo> doModify(DataStoreOperation<ReadInfoOperationParam> operation) {
        if (!hasSingleTarget(operation)) {
            return null;
        }
        final ReadInfoOperationParam param = operation.param;
        final DataOperation<ReadInfoRealm> realmOperation = SoldadorDataBase.startOperation(ReadInfoRealm.class);
        ReadInfoRealm localObject = StReadInfos.queryObjectRealm(realmOperation, param.getId(), param.getIssueIdInt());
        // Example: storing a page for issue 42 with no local entry creates a row with an offline
        // id; a later call for issue 42 finds that row by issue id and edits it in place.
        if (localObject == null) {
            // An offline id stands in until the server answers with its own id.
            final ReadInfoRealm newObject = new ReadInfoRealm();
            newObject.setId(DataOfflineId.getNextUniqueId());
            param.updateReadInfo(newObject);
            newObject.setSynchState(DataBase.SynchState.PendingEdit);
            // The object returned by addOrUpdate, not newObject, is the one used for the result.
            localObject = realmOperation.addOrUpdate(newObject);
        } else {
            // The edit runs as a database transaction on the stored object; PendingEdit is set
            // again so an entry that was already synched goes back into the queue.
            realmOperation.modify(new DataBaseTransaction<ReadInfoRealm>() {
                @Override
                public void execute(DataOperation<ReadInfoRealm> operation) {
                    final ReadInfoRealm object = getObject();
                    param.updateReadInfo(object);
                    object.setSynchState(DataBase.SynchState.PendingEdit);
                }
            }.setObject(localObject));
        }
        final List<ReadInfoPojo> readInfos = new ArrayList<>(1);
        readInfos.add(new ReadInfoPojo(localObject));
        // The operation is finished before the sync starts, so the sync does not run inside it.
        realmOperation.finished();

        // Stored locally whatever happens next; a failed push is retried on the next sync.
        operation.setSuccess(true);
        syncPendingIfPossible();
        return readInfos;
    }

    //
    // Refresh from the server
    //
    private List<ReadInfoPojo> doRefresh(DataStoreOperation<ReadInfoOperationParam> operation) {
        // Pending local changes are sent first: the merge below keeps a newer local entry but marks
        // it synched.
        syncPendingIfPossible();

        final ReadInfosResponse response = SoldadorApi.getReadInfos(operation.param.getQueryParams());
        if (!DataStoreHlp.checkApiResponse(response, operation)) {
            // When checkApiResponse rejects the answer, the method returns null before touching
            // the database, and the local entries stay as they were.
            return null;
        }
        operation.setSuccess(true);
        final List<ReadInfoPojo> readInfos = new ArrayList<>();
        final List<ReadInfoRealm> remoteObjects = response.getReadInfos();
        // A null list from the server is still a success and yields an empty result.
        if (remoteObjects != null) {
            final DataOperation<ReadInfoRealm> realmOperation = SoldadorDataBase.startOperation(ReadInfoRealm.class);
            for (final ReadInfoRealm remoteObject : remoteObjects) {
                // Looked up by issue, so a local entry still holding an offline id is found too.
                final ReadInfoRealm localObject = StReadInfos.queryObjectRealm(realmOperation, -1, remoteObject.getIssueId());
                // Results follow the server's order, one for each remote entry, each being what
                // processOneObjectResult returns for that remote object and the local entry found
                // by issue id.
                readInfos.add(StReadInfos.processOneObjectResult(realmOperation, remoteObject, localObject, null));
            }
            realmOperation.finished();
        }
        return readInfos;
    }

    //
    // Helpers
    //
    /**
     * An operation must name one entry (an id or a single issue id): without either,
     * StReadInfos.queryObjectRealm would match, and thin out, every stored entry.
     */
    private static boolean hasSingleTarget(DataStoreOperation<ReadInfoOperationParam> operation) {
        // Example: id 12 with issue id -1 passes, and so does id -1 with issue id 42; -1 for both
        // fails.
        if (operation.param.getId() == -1 && operation.param.getIssueIdInt() == -1) {
            operation.setSuccess(false);
            operation.setException(new IllegalArgumentException("missing read info id or issue id"));
            return false;
        }
        return true;
    }

    /**
     * Sends the pending entries when logged in and online.
     */
    private static void syncPendingIfPossible() {
        // Takes no operation, so the bind task can call it as well; when logged out or offline
        // nothing is sent and the entries stay PendingEdit for a later call.
        if (Ton.get().isLoggedIn() && Ton.get().isOnline()) {
            StReadInfos.syncPendingReadInfos();
        }
    }

    private List<ReadInfoPojo> unimplementedMethod(DataStoreOperation<ReadInfoOperationParam> operation) {
        // The message names the mode, so an unknown mode 2 reads "...operation: 2".
        operation.setSuccess(false);
        operation.setException(new UnsupportedOperationException("Unimplemented ReadInfoDataStore operation: " + operation.mode));
        return null;
    }
}
