/*
 * Base for task processors: pod() makes a deed through podCreateResult, runs podRun on the
 * executor or inline, and returns the deed. podRun calls the subclass's podProcess, which
 * completes the deed with the pod secret, and turns a missing result or a thrown exception into a
 * failure, calling podOnException for exceptions. Listeners added with podAddListener hear a
 * per-class event that podBroadcast sends with each deed.
 */
package com.soldador.lib.happening.pod;

import android.os.Handler;

import com.soldador.biz.SoldadorBizUtil;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.happening.deed.DeedCallback;
import com.soldador.lib.happening.deed.DeedException;
import com.soldador.lib.happening.deed.DeedSetter;
import com.soldador.lib.happening.typed.Slab;
import com.soldador.lib.happening.typed.TypedMap;
import com.soldador.lib.happening.typed.TypedPayload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task processor with its own executor. pod() creates a Deed, runs podProcess on it (on the
 * executor, or on the calling thread when not async) and returns it. Every finished deed is also
 * sent as a Happening event, which podAddListener listens to.
 *
 * @param <D> the data type of the deeds of this pod
 */
public abstract class HappeningPod<D> {

    private final ExecutorService mExecutor;
    /**
     * Passed by podRun, and by subclasses through podSecret, to the setter methods.
     */
    private final Object mSecret = new Object();
    /**
     * Counts per pod instance; the first task ID is 1.
     */
    private final AtomicInteger mTaskIdCounter = new AtomicInteger(0);
    /**
     * Event of finished deeds, one per pod class.
     */
    private final String mDeedEvent = Happening.getEventName(getClass(), "deed");

    protected HappeningPod(ExecutorService executor) {
        mExecutor = executor;
    }

    // ==========================================================================
    // PROTECTED STATIC METHODS
    // ==========================================================================

    protected static ExecutorService podCreateExecutor(String name, int threads) {
        // Delegates to SoldadorBizUtil.createExecutor, giving subclasses an executor to pass to
        // the constructor.
        return SoldadorBizUtil.createExecutor(name, threads);
    }

    // ==========================================================================
    // TASKS
    // ==========================================================================

    /**
     * Creates the deed of a task and processes it, on the pod executor when async is true,
     * otherwise on the calling thread (the deed has finished when this returns).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final <P> Deed<D, P> pod(boolean async, final Slab slab) {
        // podCreateResult must return an object that is also a Deed, because both the cast on
        // return and the isSuccessful check in podRun cast the setter to Deed.
        final DeedSetter<D, Object> lSetter = this.<Object, Slab>podCreateResult(slab);
        if (async) {
            // With async the deed comes back still pending, so callers attach a listener rather
            // than read it at once.
            mExecutor.execute(() -> podRun(slab, lSetter));
        } else {
            podRun(slab, lSetter);
        }
        return (Deed<D, P>) (Deed) lSetter;
    }

    /**
     * Does the work of a task and completes it through setter.setSuccess(podSecret(), ...). A
     * thrown DeedException fails the deed as it is; another exception fails it with code -1.
     */
    protected abstract <P, Q extends TypedMap<String, ?> & TypedPayload<P>> void podProcess(
            Q parcel, DeedSetter<D, P> setter) throws Exception;

    /**
     * Creates the deed (and setter) of a task; by default with the next task ID of this pod.
     */
    protected <P, Q extends TypedMap<String, ?> & TypedPayload<P>> DeedSetter<D, P> podCreateResult(
            Q parcel) {
        // Subclasses may override this to supply another setter, such as one with its own task ID,
        // as long as it is also a Deed.
        return new PodResult<D, P>(this, mTaskIdCounter.incrementAndGet());
    }

    /**
     * Called after a task failed with an exception.
     */
    protected void podOnException(Exception e) {
    }

    /**
     * The token that completes the deeds of this pod.
     */
    protected final Object podSecret() {
        return mSecret;
    }

    private void podRun(Slab slab, DeedSetter<D, Object> setter) {
        try {
            this.<Object, Slab>podProcess(slab, setter);
            // A task that set no result fails, so nobody waits for it forever.
            if (!((Deed<?, ?>) setter).isSuccessful()) {
                setter.setFailed(mSecret, new DeedException("Task set no result", -1));
            }
        } catch (DeedException e) {
            // A DeedException reaches the deed as thrown, keeping its message and code.
            setter.setFailed(mSecret, e);
            // Runs after the deed has failed, so its listeners may already have been called.
            podOnException(e);
        } catch (Exception e) {
            // Other exceptions are wrapped with code -1 and kept as the cause; String.valueOf
            // turns a null message into the text "null".
            setter.setFailed(mSecret, new DeedException(String.valueOf(e.getMessage()), -1, e));
            podOnException(e);
        }
    }

    // ==========================================================================
    // LISTENERS
    // ==========================================================================

    /**
     * Listens to every deed of this pod that finishes from now on, on the finishing thread.
     */
    public HappeningListener podAddListener(DeedCallback<Deed<D, ?>> callback, int... groupIds) {
        return podAddListener(callback, null, groupIds);
    }

    /**
     * Listens to every deed of this pod that finishes from now on, posted to the handler.
     */
    @SuppressWarnings("unchecked")
    public HappeningListener podAddListener(final DeedCallback<Deed<D, ?>> callback, Handler handler,
                                            int... groupIds) {
        // Registered with sender ID -1, so every task ID matches; because the event name is built
        // from getClass(), all instances of the same pod class share it, and a listener here also
        // hears deeds of that class's other instances.
        return new HappeningListener<>(deed -> {
            callback.callback((Deed<D, ?>) deed);
            return null;
        }, handler, mDeedEvent, -1, groupIds).startListening();
    }

    public void podRemoveListener(HappeningListener listener) {
        Happening.removeListener(listener);
    }

    /**
     * Sends a finished deed to the pod listeners.
     */
    void podBroadcast(Deed<D, ?> deed) {
        // The task ID is the sender ID, so a plain Happening listener made with that ID hears only
        // this deed's broadcast.
        Happening.sendEvent(deed.getTaskId(), mDeedEvent, deed);
    }
}
