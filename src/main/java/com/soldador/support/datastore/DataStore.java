/*
 * Base of every data store. A subclass implements dsOperation, and bindDataStore registers the
 * instance with StDataStore so that operations sent to its class reach it. StDataStore runs an
 * operation marked for the worker thread on mExecutor, and any other operation on the sender's
 * thread. Change events the subclass raises through sendDataChangeEvent go to StDataStore, which
 * holds them while a queued operation is running.
 */
package com.soldador.support.datastore;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A data store: answers operations on one kind of data (D), addressed by its class through
 * StDataStore once bindDataStore has run. Operations sent to run on the worker thread run on
 * mExecutor, one after the other by default.
 */
public abstract class DataStore<P extends DataStoreParam, D> {

    /**
     * How long an idle pool thread lives when core-thread timeout is enabled.
     */
    private static final long KEEP_ALIVE_SECONDS = 30;

    /**
     * Read directly by StDataStore.run to queue worker-thread operations. A shared executor passed
     * in can make several stores run their operations concurrently.
     */
    protected final Executor mExecutor;

    /**
     * Uses one worker thread, so operations run in the order they were sent.
     */
    public DataStore() {
        // createExecutor(0, 1) gives one thread that ends after 30 idle seconds, since core 0 is
        // below max 1.
        this(createExecutor(0, 1));
    }

    public DataStore(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Runs one operation and returns its data (null when there is none); the outcome goes into the
     * operation.
     */
    public abstract List<D> dsOperation(DataStoreOperation<P> operation);

    /**
     * Makes this store the one that answers operations sent to its class.
     */
    public void bindDataStore() {
        // Binds under the runtime class, so a subclass instance answers to its own class and not
        // to this base class.
        StDataStore.bind(getClass(), this);
    }

    // ==========================================================================
    // CHANGE EVENTS
    // ==========================================================================

    /**
     * Tells the listeners of this store's class about a refreshed list and the ids it dropped.
     */
    protected void sendDataChangeEvent(List<D> changed, List<String> removedIds) {
        // isMultiple true marks a list refresh. Null lists become empty lists inside
        // DataStoreChange.
        StDataStore.sendDataChange(getClass(), new DataStoreChange<>(true, changed, removedIds));
    }

    /**
     * Tells the listeners of this store's class about one object stored or one id removed.
     */
    protected void sendDataChangeEvent(D changed, String removedId) {
        // Each non-null argument is wrapped as a one-element list, and a null one stays null, so a
        // call can report a store, a removal, both or neither.
        StDataStore.sendDataChange(getClass(), new DataStoreChange<>(false,
                changed == null ? null : Collections.singletonList(changed),
                removedId == null ? null : Collections.singletonList(removedId)));
    }

    // ==========================================================================
    // EXECUTOR
    // ==========================================================================

    /**
     * An executor running at most max tasks at once, the rest waiting in order. Idle threads end
     * after a while, all of them when core is below max.
     */
    protected static ExecutorService createExecutor(int core, int max) {
        // Core and maximum are both max, so the pool never grows past max threads. The unbounded
        // queue holds extra tasks in arrival order instead of rejecting them.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(max, max,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // core serves only as a switch here: with core below max, even the core threads time out,
        // so an idle store keeps no thread.
        executor.allowCoreThreadTimeOut(core < max);
        return executor;
    }
}
