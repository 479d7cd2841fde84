/*
 * A result that can be completed once, with a pending, success or failed state and a queue of
 * listeners, all under one lock. The owning subclass calls complete, which stores data, payload
 * and exception, sets the state from whether an exception was given, and fires the queued
 * callbacks outside the lock. addListener queues a callback while the deed is pending, or fires it
 * at once after that.
 */
package com.soldador.lib.happening.deed;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The result of one task: data D and a typed payload P on success, a DeedException on failure.
 * Listeners are called once when it finishes; a listener added after that is called at once.
 */
public class Deed<D, P> {

    private static final int STATE_PENDING = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILED = 2;

    /**
     * Fixed at construction; HappeningPod uses it as the sender ID when it broadcasts the deed.
     */
    private final int mTaskId;

    private final Object mLock = new Object();
    /**
     * Volatile so isSuccessful and isFailed can read it without the lock; the other fields are
     * read and written under mLock.
     */
    private volatile int mState = STATE_PENDING;
    private D mData;
    private P mPayload;
    private DeedException mException;

    /**
     * Listeners waiting for completion; all access goes through mLock.
     */
    private final ArrayList<DeedCallback<Deed<D, P>>> mCallbacks = new ArrayList<>(2);
    /**
     * Runs parallel to mCallbacks: the handler at index i, possibly null, belongs to the callback
     * at the same index.
     */
    private final ArrayList<Handler> mCallbackHandlers = new ArrayList<>(2);

    protected Deed(int taskId) {
        mTaskId = taskId;
    }

    // ==========================================================================
    // STATE
    // ==========================================================================

    public int getTaskId() {
        return mTaskId;
    }

    /**
     * False while pending.
     */
    public boolean isSuccessful() {
        return mState == STATE_SUCCESS;
    }

    /**
     * False while pending.
     */
    public boolean isFailed() {
        return mState == STATE_FAILED;
    }

    public boolean hasData() {
        synchronized (mLock) {
            return mData != null;
        }
    }

    public D getData() {
        synchronized (mLock) {
            return mData;
        }
    }

    public boolean hasPayload() {
        synchronized (mLock) {
            return mPayload != null;
        }
    }

    public P getPayload() {
        synchronized (mLock) {
            return mPayload;
        }
    }

    public DeedException getException() {
        synchronized (mLock) {
            return mException;
        }
    }

    // ==========================================================================
    // LISTENERS
    // ==========================================================================

    public void addListener(DeedCallback<Deed<D, P>> callback) {
        addListener(callback, null);
    }

    /**
     * Calls back once the deed finishes, posted to the handler when one is given, otherwise on the
     * finishing thread; a finished deed calls back at once (posted, or on this thread).
     */
    public void addListener(DeedCallback<Deed<D, P>> callback, Handler handler) {
        synchronized (mLock) {
            // Checking the state and queuing under the same lock that complete uses means a
            // callback is either in the list complete copies or sees the finished state, so it
            // runs exactly once.
            if (mState == STATE_PENDING) {
                mCallbacks.add(callback);
                mCallbackHandlers.add(handler);
                return;
            }
        }
        fire(callback, handler);
    }

    // ==========================================================================
    // COMPLETION (for the pod that owns the deed)
    // ==========================================================================

    /**
     * Finishes the deed once and calls the waiting listeners.
     *
     * @return false when the deed had already finished (nothing is changed then)
     */
    protected final boolean complete(D data, P payload, DeedException exception) {
        final ArrayList<DeedCallback<Deed<D, P>>> lCallbacks;
        final ArrayList<Handler> lHandlers;
        synchronized (mLock) {
            if (mState != STATE_PENDING) {
                return false;
            }
            mData = data;
            mPayload = payload;
            mException = exception;
            // Success depends only on the exception: complete(null, null, null) gives a successful
            // deed whose hasData is false.
            mState = exception == null ? STATE_SUCCESS : STATE_FAILED;
            // The lists are copied and cleared inside the lock and fired outside it, so no
            // callback runs while the lock is held and blocks other threads' getters.
            lCallbacks = new ArrayList<>(mCallbacks);
            lHandlers = new ArrayList<>(mCallbackHandlers);
            mCallbacks.clear();
            mCallbackHandlers.clear();
        }
        for (int i = 0; i < lCallbacks.size(); i++) {
            fire(lCallbacks.get(i), lHandlers.get(i));
        }
        return true;
    }

    private void fire(final DeedCallback<Deed<D, P>> callback, final Handler handler) {
        if (handler != null) {
            // A posted callback runs later on the handler's thread; the deed has already finished
            // by then, so its getters return the final values.
            handler.post(() -> callback.callback(this));
        } else {
            callback.callback(this);
        }
    }
}
