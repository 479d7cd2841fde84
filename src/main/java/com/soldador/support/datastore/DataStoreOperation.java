/*
 * Carries one request from sender to store and back. The sender fixes mode, param and the
 * worker-thread flag at construction; the store, or StDataStore when a queued run throws, records
 * success, message, exception and offline on the same object. A DataStoreResult then exposes that
 * object to the callback.
 */
package com.soldador.support.datastore;

/**
 * One request to a data store: the mode (1 query, 2 create, 3 modify, 5 delete, 6 refresh, others
 * store-specific), its parameters, and whether it runs on the store's worker thread. The store fills
 * in the outcome (success, message, exception, offline).
 */
public class DataStoreOperation<P extends DataStoreParam> {

    public final int mode;
    public final P param;

    /**
     * Read by StDataStore.run to choose between the executor and the calling thread.
     */
    private final boolean mOnWorkerThread;
    /**
     * Null until a store sets it; see isSuccess.
     */
    private Boolean mSuccess;
    private String mMessage;
    private Exception mException;
    private boolean mOffline;

    public DataStoreOperation(boolean onWorkerThread, int mode, P param) {
        this.mOnWorkerThread = onWorkerThread;
        this.mode = mode;
        this.param = param;
    }

    /**
     * True: the store runs it on its executor and answers a callback; false: it runs on the calling
     * thread and the result is returned.
     */
    public boolean isOnWorkerThread() {
        return mOnWorkerThread;
    }

    // ==========================================================================
    // OUTCOME
    // ==========================================================================

    /**
     * The flag a store set; when none was set, success unless an exception was recorded (stores
     * only mark failures on some paths, e.g. a refresh or an online delete that went through).
     */
    public boolean isSuccess() {
        // Examples: no flag and no exception gives true; no flag and an exception gives false;
        // setSuccess(true) gives true even with an exception recorded.
        return mSuccess != null ? mSuccess : mException == null;
    }

    public boolean isFailed() {
        return !isSuccess();
    }

    /**
     * An explicit value overrides the exception-based default of isSuccess.
     */
    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    /**
     * Message for the user, e.g. the server's message of a refused call.
     */
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * On its own this also turns isSuccess false, as long as no explicit flag was set.
     */
    public void setException(Exception exception) {
        mException = exception;
    }

    /**
     * True when the change was only stored locally, to be synchronised later.
     */
    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        mOffline = offline;
    }
}
