/*
 * Provides a base for stores that read Realm objects from a local database and refresh them
 * through API calls that subclasses supply. Static helpers wrap a param in a DataStoreOperation
 * with a numeric code and hand it to StDataStore.eventSend, either on a worker thread with a
 * callback posted to a Handler or synchronously. dsOperation routes an operation by its mode:
 * queries read through SoldadorDataBase and turn each row into a POJO with createPojo, while
 * refreshes fetch from the API, store with addOrUpdate, convert, and send a data change event.
 * Whether either path handles one object or a list depends only on whether the param holds an "id"
 * key.
 */
package com.soldador.datastore.base;

import android.os.Handler;

import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.support.datastore.DataStore;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.DataStoreParam;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.StDataStore;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Pulls data from base and stores)
 *
 */
@SuppressWarnings("unused")
public abstract class DataBaseStore<P extends DataStoreParam,D,R extends RealmObject> extends DataStore<P,D> {
    /**
     * Mode value that dsOperation routes to doQueryOrRefresh, which reads local data first and
     * falls back to a refresh.
     */
    public static final int QUERY_OR_REFRESH = 10;
    /**
     * Runtime subclass captured by getClass(), not DataBaseStore itself.
     */
    protected final Class mThisClass;
    /**
     * Realm model class passed to every SoldadorDataBase.startOperation call in this store.
     */
    protected final Class<R> mDataClass;
   
    //
    // Static calls
    //
    /**
     * A.K.A stale while revalidate
     * Query for data from base synchronously and return it, then refresh the data in background.
     * The callback only receives the refreshed results.
     * @param param <extends DataStoreParam> Data store params
     * @param callback <? extends IDataStoreCallback) Data callback handler for the refreshed results
     * @param onUi Handler the callback is delivered on
     *
     * @return <D> List of resulting POJOs from the query
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> queryAndRefresh(
            Class<E> clazz,
            P param,
            IDataStoreCallback<P, D> callback,
            Handler onUi) {
        // The synchronous query runs first, so the returned list reflects stored data before the
        // background refresh writes anything.
        List results = querySync(clazz, param);
        // Results of this call reach only the callback, never the list returned below.
        refreshAsync(clazz, param, callback, onUi);
        return results;
    }

    /**
     * Query for data from base.
     * @param param <extends DataStoreParam> Data store params
     * @param callback <? extends IDataStoreCallback) Data callback handler
     * @param onUi Handler the callback is delivered on
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> void queryAsync(
            Class<E> clazz,
            P param,
            IDataStoreCallback<P, D> callback,
            Handler onUi) {
        // true asks for worker-thread execution; the result comes back through the callback rather
        // than the return value.
        query(clazz, param, true, callback, onUi);
    }

    /**
     * Query for data from base.
     * @param param <extends DataStoreParam> Data store params
     *
     * @return <D> List of resulting POJOs
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> querySync(
            Class<E> clazz,
            P param) {
        // No callback or Handler is needed because the result is returned directly to the caller.
        return query(clazz, param, false, null, null);
    }

    protected static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> query(
            Class<E> clazz,
            P param,
            boolean onWorkerThread,
            IDataStoreCallback<P, D> callback,
            Handler onUi) {
        // The code 1 matches the case in dsOperation that calls doQuery.
        DataStoreOperation<P> operation = new DataStoreOperation<>(onWorkerThread, 1, param);
        return StDataStore.eventSend(clazz, operation, callback, onUi);
    }
    /**
     * Refresh data from base.
     * @param param <extends DataStoreParam> Data store params
     * @param callback <? extends IDataStoreCallback> Data callback handler
     * @param onUi Handler the callback is delivered on
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> void refreshAsync(
            Class<E> clazz,
            P param,
            IDataStoreCallback<P, D> callback,
            Handler onUi) {
        // Same as queryAsync but sends the refresh code, so dsOperation reaches doRefresh.
        refresh(clazz, param, true, callback, onUi);
    }

    /**
     * Refresh data from base.
     * @param param <extends DataStoreParam> Data store params
     *
     * @return <D> List of resulting POJOs
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> refreshSync(
            Class<E> clazz,
            P param) {
        return refresh(clazz, param, false, null, null);
    }

    /**
     * Mirrors query except for the operation code.
     */
    protected static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> refresh(
            Class<E> clazz,
            P param,
            boolean onWorkerThread,
            IDataStoreCallback<P, D> callback,
            Handler onUi) {
        // The code 6 matches the case in dsOperation that calls doRefresh.
        DataStoreOperation<P> operation = new DataStoreOperation<>(onWorkerThread, 6, param);
        return StDataStore.eventSend(clazz, operation, callback, onUi);
    }
    //
    // Abstract methods
    //
    protected abstract List<R> refreshAllApiCall(DataStoreOperation<P> operation);
    /**
     * Returning null makes doRefreshObject return null without touching the database.
     */
    protected abstract R refreshObjectApiCall(DataStoreOperation<P> operation);
    /**
     * fromBase is true on query paths and false on refresh paths; a null return is dropped from
     * list results.
     */
    protected abstract D createPojo(boolean fromBase, P params, R base);
    /**
     * Receives a query started before the new data is written; the returned strings are passed to
     * sendDataChangeEvent as the removed entries.
     */
    protected abstract List<String> cleanupPreviousToStorage(DataBaseQuery<R> baseQuery, final P params, List<R> newData);
    /**
     * No-op hook; called last, after pagination flags are set, so subclasses can reorder the list
     * in place.
     */
    protected void sortResult(List<D> resultObjects) {

    }
    //
    // Constructor
    //
    public DataBaseStore(Class<R> R) {
        this.mThisClass = getClass();
        this.mDataClass = R;
    }

    /**
     * Same as the other constructor but passes the Executor on to DataStore.
     */
    public DataBaseStore(Class<R> R, Executor executor) {
        super(executor);
        this.mThisClass = getClass();
        this.mDataClass = R;
    }

    //
    // Implementation methods
    //

    @Override
    public final List<D> dsOperation(DataStoreOperation<P> operation) {
        // Any mode not listed, such as 4, falls to customOperation, which by default marks the
        // operation failed.
        switch(operation.mode) {
            case 1:
                return doQuery(operation);
            case QUERY_OR_REFRESH:
                return doQueryOrRefresh(operation);
            case 6:
                return doRefresh(operation);
            case 2:
                return doCreate(operation);
            case 3:
                return doModify(operation);
            case 5:
                return doDelete(operation);
            default:
                return customOperation(operation);
        }

    }

    protected List<D> doQueryOrRefresh(DataStoreOperation<P> operation) {
        List<D> dataQuery = doQuery(operation);
        // An empty local result, for example a first launch with nothing stored, triggers a remote
        // refresh instead.
        if (dataQuery.isEmpty()) {
            return doRefresh(operation);
        }
        return dataQuery;
    }

    protected boolean isSingleObjectOperation(DataStoreOperation<P> operation) {
        // Presence of the "id" key alone picks the single-object path; its value is not checked
        // here.
        return operation.param.contains("id");
    }

    protected List<D> doQuery(DataStoreOperation<P> operation) {
        return isSingleObjectOperation(operation) ? doQueryObject(operation) : doQueryAll(operation);
    }

    protected List<D> doQueryAll(DataStoreOperation<P> operation) {
        // Marked successful up front; an empty fetch still returns an empty list with success set.
        operation.setSuccess(true);
        final List<D> pojos = new ArrayList<>();
        DataOperation<R> baseOperation = SoldadorDataBase.startOperation(mDataClass);
        DataBaseQuery<R> baseQuery = baseOperation.startQuery();
        // Subclass filters are applied before fetch; the default hook adds none.
        setupQuery(baseQuery, operation.param);
        List<R> baseResults = baseQuery.fetch();
        if (!baseResults.isEmpty()) {
            // The helper decides which rows of the fetched list reach the iterator based on the
            // param; the callback returns true for each row whether or not a POJO was made.
            DataStoreHlp.queryPaginationIterator(operation.param, baseResults, new DataStoreHlp.QueryIterator<R>() {
                @Override
                public boolean onNextObject(R base) {
                    D pojo = createPojo(true, operation.param, base);
                    if (pojo != null) {
                        pojos.add(pojo);
                    }
                    return true;
                }
            });
        }
        // Closed only after every createPojo call, so rows are converted while the operation is
        // still open.
        baseOperation.finished();
        // With per_page 20 and 12 POJOs the flag becomes true; with per_page absent, getPerPage
        // gives -1 and the flag is always false.
        if (operation.param instanceof PaginationParams) {
            ((PaginationParams) operation.param).setLessThanPerPage(pojos.size());
        }
        sortResult(pojos);
        return pojos;
    }

    protected List<D> doQueryObject(DataStoreOperation<P> operation) {
        List<D> pojos = new ArrayList<>(1);
        operation.setSuccess(true);
        DataOperation<R> baseOperation = SoldadorDataBase.startOperation(mDataClass);
        R baseResult = retrieveDataObject(baseOperation, operation);
        if (baseResult != null) {
            D pojo = createPojo(true, operation.param, baseResult);
            if (pojo != null) {
                pojos.add(pojo);
            }
        }
        baseOperation.finished();
        return pojos;
    }

    protected R retrieveDataObject(DataOperation<R> baseOperation, DataStoreOperation<P> operation) {
        // Reads the same "id" key that isSingleObjectOperation checked for.
        int id = operation.param.getInt("id");
        return baseOperation.findObject(id);
    }

    private List<D> doRefresh(DataStoreOperation<P> operation) {
        return isSingleObjectOperation(operation) ? doRefreshObject(operation) : doRefreshAll(operation);
    }

    protected List<D> doRefreshAll(DataStoreOperation<P> operation) {

        List<R> bases = refreshAllApiCall(operation);
        // A null API result stops the refresh before any database work, and the caller gets null.
        if (bases == null) {
            return null;
        }

        if (!DataStoreHlp.validateData(bases, operation)) {
            return null;
        }

        DataOperation<R> baseOperation = SoldadorDataBase.startOperation(mDataClass);
        DataBaseQuery<R> baseQuery = baseOperation.startQuery();
        // Cleanup is called before addOrUpdate, so it runs against storage as it was before this
        // refresh writes.
        List<String> objectsToBeRemoved = cleanupPreviousToStorage(baseQuery, operation.param, bases);
        baseOperation.addOrUpdate(bases);

        // Sized to the API result; entries for which createPojo returns null are skipped.
        List<D> resultObjects = new ArrayList<>(bases.size());
        for (R base : bases) {
            D pojo = createPojo(false, operation.param, base);
            if (pojo != null) {
                resultObjects.add(pojo);
            }
        }

        // The database operation stays open across conversion and is closed before the change
        // event goes out.
        baseOperation.finished();

        // Uses the count of converted POJOs, not the raw API rows, to decide whether fewer than
        // per_page came back.
        if (operation.param instanceof PaginationParams) {
            ((PaginationParams) operation.param).setLessThanPerPage(resultObjects.size());
        }
        sortResult(resultObjects);
        // The event is only sent after storage and sorting, so listeners see the stored, ordered
        // list.
        sendDataChangeEvent(resultObjects, objectsToBeRemoved);
        return resultObjects;
    }

    protected List<D> doRefreshObject(DataStoreOperation<P> operation) {
        R base = refreshObjectApiCall(operation);
        if (base == null) {
            return null;
        }
        List<D> resultObjects = processOneObjectResult(base, operation);
        // The event carries the single POJO and no removed list.
        if (resultObjects != null && !resultObjects.isEmpty()) {
            sendDataChangeEvent(resultObjects.get(0), null);
        }
        return resultObjects;
    }

    protected List<D> processOneObjectResult(R base, DataStoreOperation<P> operation) {
        if (!DataStoreHlp.validateData()) {
            return null;
        }
        // Stores the object and converts it inside one database operation, closed after the POJO
        // is built.
        DataOperation<R> baseOperation = SoldadorDataBase.startOperation(mDataClass);
        baseOperation.addOrUpdate(base);
        D pojo = createPojo(false, operation.param, base);
        List<D> resultObjects = new ArrayList<>(1);
        resultObjects.add(pojo);
        baseOperation.finished();
        return resultObjects;
    }


    protected List<D> doCreate(DataStoreOperation<P> operation) {
        return unimplementedMethod(operation);
    }

    protected List<D> doModify(DataStoreOperation<P> operation) {
        return unimplementedMethod(operation);
    }

    protected List<D> doDelete(DataStoreOperation<P> operation) {
        return unimplementedMethod(operation);
    }

    protected List<D> customOperation(DataStoreOperation<P> operation) {
        return unimplementedMethod(operation);
    }

    /**
     * Default for create, modify, delete and custom modes: records failure with an
     * UnsupportedOperationException naming the subclass and mode, and returns null.
     */
    protected List<D> unimplementedMethod(DataStoreOperation<P> operation) {
        operation.setSuccess(false);
        operation.setException(new UnsupportedOperationException("Unimplemented " + getClass().getSimpleName() + " operation: " + operation.mode));
        return null;
    }

    /**
     * No-op hook; subclasses add query conditions here before doQueryAll fetches.
     */
    protected void setupQuery(DataBaseQuery<R> baseQuery, P params) {

    }
}
