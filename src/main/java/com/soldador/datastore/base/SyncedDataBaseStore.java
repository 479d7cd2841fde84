/*
 * Keeps a local Realm-backed copy of objects in step with a backend whose calls can fail. Create,
 * modify and delete first try the subclass API call. If that call fails, the change is recorded
 * locally with a PendingCreate, PendingEdit or PendingDelete synch state, and the operation is
 * flagged offline. Later, synchronizeData walks every non-Synched object and replays it through
 * the same doCreate/doModify/doDelete paths with allowOffline=false, so a failed replay leaves the
 * object pending for the next loop. Queries merge paginated stored objects with all PendingCreate
 * ones.
 */
package com.soldador.datastore.base;

import com.soldador.database.DataBase;
import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOfflineId;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.global.stpo.StPo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.support.app.AppContext;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.device.DeviceNetwork;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.activity.PillarActivity;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncedDataBaseStore<P extends SyncedPaginationParams, D, R extends RealmObject & SyncedDataObject>
        extends DataBaseStore<P, D, R>
{

    /**
     * When true, bindDataStore arranges an initial sync check plus checks on reconnect and on
     * activity resume.
     */
    private final boolean mAutoSynchronization;
    /**
     * Held in a field so the init listener can unregister itself after its first run.
     */
    private HappeningListener mStaticInitListener;

    public SyncedDataBaseStore(Class<R> realmClass, boolean autoSynchronization)
    {
        super(realmClass);
        this.mAutoSynchronization = autoSynchronization;
    }

    @Override
    public void bindDataStore()
    {
        super.bindDataStore();

        if(mAutoSynchronization) {
            // The field is assigned before addListener runs, so the lambda can see it when it
            // later removes itself.
            Happening.addListener(mStaticInitListener = new HappeningListener(event -> {
                listenToConnectivityEvents();
                listenToAppResumeEvents();

                // The initial check uses DeviceNetwork, while the resume check and synchronizeData
                // itself use Ton's online flag.
                if (DeviceNetwork.isOnline(AppContext.get())) {
                    StLog.log(mThisClass, "Initial check");
                    checkPendingData();
                }

                // Removing itself prevents a later EVENT_INIT_DONE from registering the
                // connectivity and resume listeners a second time.
                Happening.removeListener(mStaticInitListener);
                return null;
            }, StPo.EVENT_INIT_DONE, -1, new int[0]));
        }
    }

    private void listenToConnectivityEvents()
    {
        Happening.addListener(new HappeningListener(event -> {
            StLog.log(mThisClass, "received network event: " + event);
            // Only a Boolean true payload triggers a sync; false (disconnect) or any other payload
            // is only logged.
            if(event instanceof Boolean && (Boolean) event) {
                checkPendingData();
            }

            return null;
        }, DeviceNetwork.CONNECTION_STATE_CHANGED_EVENT, -1, new int[0]));
    }

    private void listenToAppResumeEvents()
    {
        Happening.addListener(new HappeningListener(event -> {
            if(Ton.get().isOnline()) {
                StLog.log(mThisClass, "On resume check");
                checkPendingData();
            }

            return null;
        }, PillarActivity.ActivityEvent.ON_RESUME, -1, new int[0]));
    }

    protected final void checkPendingData()
    {
        StLog.log(mThisClass, "checkPendingData");

        // Work runs on mExecutor, off the caller's thread, and afterSynchronizationLoop runs only
        // after synchronizeData returns within the same task.
        mExecutor.execute(() -> {
            synchronizeData();
            afterSynchronizationLoop();
        });
    }

    /**
     * Synchronized on the store, so overlapping triggers from init, reconnect and resume cannot
     * run two sync loops at once; it does nothing unless the user is both logged in and online.
     */
    protected synchronized void synchronizeData()
    {
        if(!Ton.get().isLoggedIn() || !Ton.get().isOnline()) {
            return;
        }

        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);
        final List<R> notSyncedList = dataOperation.startQuery()
                .notEqualTo("synchState", DataBase.SynchState.Synched)
                .fetch();

        // Objects are replayed one at a time in fetch order; a failed replay leaves that object's
        // pending state unchanged.
        for(R object : notSyncedList) {
            if(shouldSyncObject(dataOperation, object)) {
                syncObject(dataOperation, object);
            }
        }

        dataOperation.finished();
    }

    /**
     * Empty hook that runs after every executor sync pass, including passes that returned early.
     */
    protected void afterSynchronizationLoop() {

    }

    /**
     * Convenience method for {@link #createPojo(boolean, boolean, SyncedPaginationParams, RealmObject)}
     * with isForceNew=false.
     */
    protected D createPojo(boolean isFullModel, P params, R object)
    {
        return createPojo(isFullModel, false, params, object);
    }

    /**
     * Callers other than offlineCreate drop a null result, so a subclass may return null to hide
     * an object.
     */
    protected abstract D createPojo(boolean isFullModel, boolean isForceNew, P params, R object);

    /**
     * By default every pending object is replayed; override this to hold some back, for example
     * until something they depend on is synced.
     */
    protected boolean shouldSyncObject(DataOperation<R> dataOperation, R object)
    {
        return true;
    }

    /**
     * Always reports success. Results come from local storage only: one paginated pass, then every
     * PendingCreate object appended, then sorting of the combined list.
     */
    protected List<D> doQueryAll(final DataStoreOperation<P> operation)
    {
        operation.setSuccess(true);
        List<D> resultPojoList = new ArrayList<>();

        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);

        //  Get all local objects except PendingDelete and PendingCreate ones, with pagination.
        queryRealmObjects(dataOperation, operation, false, resultPojoList);

        //  Get all PendingCreate objects, added without pagination.
        operation.param.setLessThanPerPage(resultPojoList.size());
        // PendingCreate objects bypass pagination, so each page carries all of them after the
        // paginated items.
        queryRealmObjects(dataOperation, operation, true, resultPojoList);

        dataOperation.finished();

        sortResult(resultPojoList);

        return resultPojoList;
    }

    private void queryRealmObjects(final DataOperation<R> dataOperation,
                                   final DataStoreOperation<P> operation,
                                   boolean pendingCreationOnly,
                                   List<D> resultPojoList)
    {
        // Create query
        DataBaseQuery<R> realmQuery = dataOperation.startQuery();
        // The two passes are disjoint: the first excludes PendingDelete and PendingCreate, and the
        // second takes only PendingCreate, so no object appears twice and locally deleted ones are
        // hidden.
        if (pendingCreationOnly) {
            realmQuery.equalTo("synchState", DataBase.SynchState.PendingCreate);
        } else {
            realmQuery.notEqualTo("synchState", DataBase.SynchState.PendingDelete);
            realmQuery.notEqualTo("synchState", DataBase.SynchState.PendingCreate);
        }
        setupQuery(realmQuery, operation.param);

        // Fetch!
        List<R> resultRealmList = realmQuery.fetch();

        // Convert the Realm objects to Pojos:
        if (!resultRealmList.isEmpty()) {
            if (pendingCreationOnly) {
                // No pagination filtering for PendingCreate objects.
                for (R realmObject : resultRealmList) {
                    D pojo = createPojo(true, operation.param, realmObject);
                    if (pojo != null) {
                        resultPojoList.add(pojo);
                    }
                }
            } else {
                // The callback returns true for every item and only skips null pojos; which items
                // reach it is decided by queryPaginationIterator from the params.
                DataStoreHlp.queryPaginationIterator(operation.param, resultRealmList, result -> {
                    D pojo = createPojo(true, operation.param, result);
                    if (pojo != null) {
                        resultPojoList.add(pojo);
                    }
                    return true;
                });
            }
        }
    }

    /**
     * isFullModel=true sends the result through checkAndSyncObject, so a locally pending copy with
     * the same id is pushed rather than overwritten by server data.
     */
    protected List<D> doRefreshObject(final DataStoreOperation<P> operation)
    {
        R refreshObject = refreshObjectApiCall(operation);
        if (refreshObject == null) {
            // A null API result means the refresh failed, and null is returned without touching
            // storage.
            return null;
        }
        final List<D> list = processOneObjectResult(refreshObject, operation, true, false);
        if (list != null && !list.isEmpty()) {
            sendDataChangeEvent(list.get(0), null);
        }
        return list;
    }

    protected List<D> doRefreshAll(final DataStoreOperation<P> operation)
    {
        List<R> storeObjects = refreshAllApiCall(operation);

        if (storeObjects == null) {
            return null;
        }

        //  Before we save the list in DB, validate the data.
        if (!DataStoreHlp.validateData(storeObjects, operation)) {
            // Invalid data is never written, so the stored set stays as it was.
            return null;
        }
        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);

        //  Start processing API results.
        //  Clean up the previously synched objects, then store the newly fetched data in DB.
        DataBaseQuery<R> query = dataOperation.startQuery();
        // Only Synched objects are offered for cleanup, so pending local changes survive a full
        // refresh.
        query.equalTo("synchState", DataBase.SynchState.Synched);
        // The returned id list is passed on with the change event as the current data set.
        List<String> currentDataSet = cleanupPreviousToStorage(query, operation.param, storeObjects);

        List<D> updatedObjects = new ArrayList<>();
        for (R object : storeObjects) {
            // Each fetched object either triggers a replay of a pending local copy or is stored
            // as-is.
            D pojo = checkAndSyncObject(dataOperation, operation.param, object);
            if (pojo != null) {
                updatedObjects.add(pojo);
            }
        }

        dataOperation.finished();

        sendDataChangeEvent(updatedObjects, currentDataSet);

        // The caller receives a fresh local query, which includes pagination and pending creates,
        // rather than updatedObjects.
        return doQueryAll(operation);
    }

    //  ##################################
    //
    //  ======  CREATE  ======
    //
    //  ##################################

    @Override
    protected final List<D> doCreate(final DataStoreOperation<P> operation)
    {
        // External creates may always fall back to offline; only syncObject passes false.
        return doCreate(operation, true);
    }

    protected List<D> doCreate(final DataStoreOperation<P> operation, final boolean allowOffline)
    {
        StLog.log(mThisClass, "doCreate");
        R storeObject = createObjectApiCall(operation);

        final List<D> list;
        // Synch passes allowOffline=false, so a failed push leaves the object pending instead of
        // creating another offline copy.
        if (storeObject == null) {
            list = allowOffline ? offlineCreate(operation) : null;
        } else {
            StLog.log(mThisClass, "doCreate success");
            // setSyncedId=true stores the backend id in the params, where syncObject reads it back
            // after a replayed create.
            list = processOneObjectResult(storeObject, operation, false, true);
        }
        if (list != null && !list.isEmpty()) {
            sendDataChangeEvent(list.get(0), null);
        }
        return list;
    }

    protected abstract R createObjectApiCall(DataStoreOperation<P> operation);

    protected abstract void onOfflineObjectSynced(DataOperation<R> dataOperation, int offlineId,
                                                  int backendId);

    private List<D> offlineCreate(final DataStoreOperation<P> operation)
    {
        StLog.log(mThisClass, "offlineCreate");
        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);

        // The offline id comes from DataOfflineId as a string; syncObject later parses it with
        // Integer.parseInt, so it must be numeric.
        R object = dataOperation.createObject(String.valueOf(DataOfflineId.getNextUniqueId()));
        // PendingCreate is set before addOrUpdate so the stored copy is already marked for replay.
        object.setSynchState(DataBase.SynchState.PendingCreate);
        object = dataOperation.addOrUpdate(object);

        // Subclass fills in field values from the params; the id is already set.
        updateOfflineObject(dataOperation, object, operation.param);

        StLog.log(mThisClass, "offlineCreate assigned id: " + object.getId());

        List<D> list = new ArrayList<>(1);
        // Unlike other paths, a null pojo is added to the list here.
        D pojo = createPojo(false, operation.param, object);
        list.add(pojo);

        dataOperation.finished();

        operation.setSuccess(true);
        // Offline marks that the backend was not reached even though success is true.
        operation.setOffline(true);

        return list;
    }

    /**
     * Updates the data object when not connected to server. The API will not be called.
     * Must set all necessary property values, the id value is already set.
     *   The object is synchronized later, when the device is online.
     */
    protected abstract void updateOfflineObject(DataOperation<R> dataOperation, R storeObject, P params);


    //  ##################################
    //
    //  ======  MODIFY  ======
    //
    //  ##################################

    @Override
    protected final List<D> doModify(final DataStoreOperation<P> operation)
    {
        return doModify(operation, true);
    }

    private List<D> doModify(final DataStoreOperation<P> operation, boolean allowOffline)
    {
        // Logs the id read from the params as an int.
        StLog.log(mThisClass, "doModify: " + operation.param.getInt("id"));

        R storeObject = modifyObjectApiCall(operation);

        final List<D> list;
        if (storeObject == null) {
            // During replay allowOffline is false, so a failed push returns null and the object
            // keeps its PendingEdit state.
            list = allowOffline ? offlineModify(operation) : null;
        } else {
            StLog.log(mThisClass, "doModify success");
            list = processOneObjectResult(storeObject, operation, false, false);
        }
        if (list != null && !list.isEmpty()) {
            sendDataChangeEvent(list.get(0), null);
        }
        return list;
    }

    protected abstract R modifyObjectApiCall(DataStoreOperation<P> operation);

    private List<D> offlineModify(final DataStoreOperation<P> operation)
    {
        StLog.log(mThisClass, "offlineModify");

        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);
        final R object = retrieveDataObject(dataOperation, operation);
        // With no local object to fall back to, null is returned and this path does not mark the
        // operation successful.
        if (object == null) {
            dataOperation.finished();
            return null;
        }

        // Only Synched moves to PendingEdit; a PendingCreate object keeps that state so its replay
        // stays a create carrying the edited values.
        if (object.getSynchState() == DataBase.SynchState.Synched) {
            dataOperation.modify(new DataBaseTransaction<R>()
            {
                @Override
                public void execute(DataOperation<R> dataOperation)
                {
                    object.setSynchState(DataBase.SynchState.PendingEdit);
                }
            });
        }

        updateOfflineObject(dataOperation, object, operation.param);

        List<D> list = new ArrayList<>(1);
        D pojo = createPojo(false, operation.param, object);
        if (pojo != null) {
            list.add(pojo);
        }
        dataOperation.finished();

        operation.setSuccess(true);
        operation.setOffline(true);
        return list;
    }

    //  ##################################
    //
    //  ======  DELETE  ======
    //
    //  ##################################

    @Override
    protected final List<D> doDelete(final DataStoreOperation<P> operation)
    {
        return doDelete(operation, true);
    }

    /**
     * Always returns null; the outcome is reported through operation success and the change event.
     */
    private List<D> doDelete(final DataStoreOperation<P> operation, final boolean allowOffline)
    {
        StLog.log(mThisClass, "doDelete");

        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);
        R object = retrieveDataObject(dataOperation, operation);
        if (object == null) {
            operation.setSuccess(false);
            dataOperation.finished();
            return null;
        }

        String objectId;
        boolean isDeleteSuccess;
        // A PendingCreate object never reached the backend, so no API call is made and
        // offlineDelete removes it locally.
        if (object.getSynchState() == DataBase.SynchState.PendingCreate) {
            objectId = offlineDelete(operation);
            isDeleteSuccess = true;

        } else {
            //  ==  Regular ONLINE DELETE  ==
            isDeleteSuccess = deleteObjectApiCall(operation);

            if (isDeleteSuccess) {
                // Subclass clean-up runs first, and the id is read before removal so it is still
                // available for the change event.
                preDeleteDataObject(dataOperation, object);
                objectId = object.getId();
                dataOperation.remove(object);
                StLog.log(mThisClass, "doDelete success");

            } else {
                // In a replay (allowOffline=false) a failed API delete yields no id and no event,
                // and the object stays PendingDelete for the next loop.
                objectId = allowOffline ? offlineDelete(operation) : null;
                isDeleteSuccess = allowOffline;
            }
        }
        dataOperation.finished();

        if (isDeleteSuccess) {
            // objectId may be null when offlineDelete found no object.
            sendDataChangeEvent(null, objectId);
        }

        return null;
    }

    protected abstract boolean deleteObjectApiCall(DataStoreOperation<P> operation);

    private String offlineDelete(final DataStoreOperation<P> operation)
    {
        StLog.log(mThisClass, "offlineDelete ");
        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);
        // Looks the object up again inside its own DataOperation.
        final R object = retrieveDataObject(dataOperation, operation);
        final String objectId;

        if (object == null) {
            objectId = null;
        } else {
            preDeleteDataObject(dataOperation, object);

            objectId = object.getId();

            // Objects the backend never stored, such as PendingCreate ones, are removed at once;
            // Synched or PendingEdit objects exist remotely and must be kept as PendingDelete
            // until the delete is pushed.
            if (object.getSynchState() != DataBase.SynchState.Synched
                    && object.getSynchState() != DataBase.SynchState.PendingEdit) {
                //  Remove from Realm immediately for some cases
                dataOperation.remove(object);
            } else {
                //  Mark as PendingDelete, to be synched later
                dataOperation.modify(new DataBaseTransaction<R>()
                {
                    @Override
                    public void execute(DataOperation<R> dataOperation)
                    {
                        object.setSynchState(DataBase.SynchState.PendingDelete);
                    }
                });
                // Offline is flagged only when a delete is left pending.
                operation.setOffline(true);
            }
        }
        dataOperation.finished();

        // Success is set even when no object was found.
        operation.setSuccess(true);
        return objectId;
    }

    protected void preDeleteDataObject(DataOperation<R> dataOperation, R object)
    {
        //  Override to run actions before a deletion occurs, e.g. clean-up operations within DataBase,
        //  the realm object will later be deleted outside this method.
    }

    /**
     * These three builders rebuild operation params from a stored object so syncObject can replay
     * it through the normal do* methods.
     */
    protected abstract P buildCreateParameters(R object);

    protected abstract P buildModifyParameters(R object);

    protected abstract P buildDeleteParameters(R object);

    //  ##################################
    //
    //  ======  SHARED  ======
    //
    //  ##################################

    // Processes the result of create/update/refresh methods
    // Will add or overwrite REALM object and return a POJO equivalent
    protected List<D> processOneObjectResult(R realmObject,
                                             DataStoreOperation<P> operation,
                                             boolean isFullModel, boolean setSyncedId)
    {
        // isFullModel=true routes through checkAndSyncObject to protect pending local copies;
        // otherwise the API object is written directly with addOrUpdate.
        final DataOperation<R> dataOperation = SoldadorDataBase.startOperation(mDataClass);

        final D pojo;
        if (isFullModel) {
            pojo = checkAndSyncObject(dataOperation, operation.param, realmObject);
        } else {
            R storedObject = dataOperation.addOrUpdate(realmObject);
            pojo = createPojo(false, operation.param, storedObject);
            if (setSyncedId) {
                // Read back by syncObject to map the offline id onto the backend id.
                operation.param.setSyncedObjectId(storedObject.getId());
            }
        }

        List<D> list = new ArrayList<>(1);
        if (pojo != null) {
            list.add(pojo);
        }
        dataOperation.finished();
        return list;
    }

    @Override
    protected final List<D> processOneObjectResult(R realmObject, DataStoreOperation<P> operation)
    {
        // Sealed here so subclasses use the four-argument form, which knows whether the model is
        // full and whether to record the synced id.
        return null;
    }

    // Will attempt to find an existing unsynched data object using the ID from the object, sync it, and return a pojo.
    // Otherwise the object will be added to the database and returned as a pojo.
    private D checkAndSyncObject(DataOperation<R> dataOperation, P params, R object)
    {
        // Example: the server returns id "42" while local object 42 is PendingEdit; the local edit
        // is replayed through syncObject instead of being replaced by the server copy.
        R existing = dataOperation.findObject(String.valueOf(object.getId()));
        if (existing != null && existing.getSynchState() != DataBase.SynchState.Synched) {

            if(shouldSyncObject(dataOperation, existing)) {
                return syncObject(dataOperation, existing);

            } else {
                //  Don't sync, but return the object as data so it's still visible
                //  in different Store lists.
                return createPojo(false, false, params, existing);
            }
        }

        // No pending local copy exists, so the server object is inserted or overwrites the Synched
        // one.
        return createPojo(false, params, dataOperation.addOrUpdate(object));
    }

    /**
     * Dispatches on the pending state to the replay path with allowOffline=false and returns the
     * first pojo, or null.
     */
    private D syncObject(final DataOperation<R> dataOperation, final R object)
    {
        final List<D> list;

        if (object.getSynchState() == DataBase.SynchState.PendingDelete) {
            StLog.log(mThisClass, "Synching pending DELETE: " + object.getId());
            // doDelete always returns null, so a replayed delete yields null here.
            list = doDelete(new DataStoreOperation<P>(true, 5,
                    buildDeleteParameters(object)), false);

        } else if (object.getSynchState() == DataBase.SynchState.PendingCreate) {
            StLog.log(mThisClass, "Synching pending CREATE: " + object.getId());

            // Captured before the create so the offline id is still known after the backend
            // assigns a new one.
            final String realmId = object.getId();
            DataStoreOperation<P> createOperation = new DataStoreOperation<>(true,
                    2,
                    buildCreateParameters(object));
            list = doCreate(createOperation, false);
            // Example: offline id "7" is created on the backend as "1234"; onOfflineObjectSynced
            // gets (7, 1234), and the delete below finds the object still PendingCreate, so it is
            // removed locally without any API delete.
            if (createOperation.isSuccess()) {
                // Integer.parseInt throws if either id is not a numeric string.
                final int offlineId = Integer.parseInt(realmId);
                final int backendId = Integer.parseInt(createOperation.param.getSyncedObjectId());

                onOfflineObjectSynced(dataOperation, offlineId, backendId);

                DataStoreOperation<P> deleteOperation = new DataStoreOperation<>(true,
                        5,
                        buildDeleteParameters(object));
                doDelete(deleteOperation, false);
            }

        } else if (object.getSynchState() == DataBase.SynchState.PendingEdit) {
            StLog.log(mThisClass, "Synching pending MODIFY: " + object.getId());

            DataStoreOperation<P> operation = new DataStoreOperation<>(true,
                    3,
                    buildModifyParameters(object));
            list = doModify(operation, false);

        } else {
            // Synched or unknown states have nothing to replay.
            list = null;
        }
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }
}
