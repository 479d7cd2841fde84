/*
 * Routes operations to bound stores and change events to listeners, using Happening events named
 * after the store class. An operation is wrapped in a Request with its callback and handler, and
 * the store's listener hands it to run, which either answers at once or queues it on the store's
 * executor. Change events sent from inside a queued operation are held in a thread-local list and
 * sent only after that operation's result has been delivered. Binding replaces a class's earlier
 * store, and the map of bound listeners is guarded by itself.
 */
package com.soldador.support.datastore;

import android.os.Handler;
import android.os.Looper;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.support.log.StLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends operations to data stores, addressed by class, and registers listeners of their changes.
 * Both travel over Happening: a bound store listens to the operation event of its class, and its
 * change events reach the listeners registered for that class, which are removed with their group
 * IDs (Happening.removeListeners).
 */
public class StDataStore {

    /**
     * Combined with the store class by Happening.getEventName, so each class gets its own
     * operation event and its own change event.
     */
    private static final String OPERATION_EVENT = "operation";
    private static final String CHANGE_EVENT = "data_change";
    /**
     * The one sender id used for every event here. Both listener kinds accept any sender.
     */
    private static final int SENDER_ID = 0;

    /**
     * The operation listener of each bound store class; guarded by itself.
     */
    private static final Map<Class<?>, HappeningListener<?>> sBoundStores = new HashMap<>();

    /**
     * The change events sent while a queued operation runs on this thread; they go out after its
     * reply, so the caller has its own result first.
     */
    private static final ThreadLocal<List<Runnable>> sHeldChanges = new ThreadLocal<>();

    // ==========================================================================
    // OPERATIONS
    // ==========================================================================

    /**
     * Sends an operation without a callback. Runs it on the calling thread and returns its data when
     * the operation is not for the worker thread; otherwise queues it and returns null.
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> eventSend(
            Class<E> storeClass,
            DataStoreOperation<P> operation) {
        return eventSend(storeClass, operation, null, null);
    }

    /**
     * Like eventSend(Class, DataStoreOperation, IDataStoreCallback, Handler) with the main thread
     * as the callback thread.
     */
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> eventSend(
            Class<E> storeClass,
            DataStoreOperation<P> operation,
            IDataStoreCallback<P, D> callback) {
        return eventSend(storeClass, operation, callback, null);
    }

    /**
     * Sends an operation to the store bound to the class. A worker-thread operation is queued on the
     * store's executor, null is returned, and the callback (if any) gets the result on the handler,
     * or on the main thread without one. Otherwise the operation runs on the calling thread, its data
     * is returned and the callback gets it on the handler, or at once without one. An exception
     * thrown by a queued operation is recorded in the operation, which then counts as failed.
     *
     * @return the data of an operation run on the calling thread; null when queued or when no store
     * is bound to the class
     */
    @SuppressWarnings("unchecked")
    public static <P extends DataStoreParam, D, E extends DataStore<P, D>> List<D> eventSend(
            Class<E> storeClass,
            DataStoreOperation<P> operation,
            IDataStoreCallback<P, D> callback,
            Handler handler) {
        // The store's listener answers with run's result, so a queued operation also answers null.
        final ArrayList<Object> answers = Happening.sendEvent(SENDER_ID,
                Happening.getEventName(storeClass, OPERATION_EVENT),
                new Request<>(operation, callback, handler));
        // An empty answer list, where no store is bound, gives null.
        return answers.isEmpty() ? null : (List<D>) answers.get(0);
    }

    /**
     * Binds the store to its class; a store bound before to the same class no longer answers.
     */
    static <P extends DataStoreParam, D> void bind(Class<?> storeClass, final DataStore<P, D> store) {
        // The listener holds the store instance, so this exact object receives every later
        // operation sent to the class.
        final HappeningListener<Request<P, D>> listener = new HappeningListener<Request<P, D>>(
                request -> run(store, request),
                Happening.getEventName(storeClass, OPERATION_EVENT),
                HappeningListener.ANY_SENDER);
        // Swapping the map entry and starting the new listener happen under one lock, so two binds
        // for the same class cannot both end up listening.
        synchronized (sBoundStores) {
            // put returns the listener of the store bound earlier, which is removed so only the
            // newest store answers.
            Happening.removeListener(sBoundStores.put(storeClass, listener));
            listener.startListening();
        }
    }

    private static <P extends DataStoreParam, D> List<D> run(final DataStore<P, D> store, final Request<P, D> request) {
        final DataStoreOperation<P> operation = request.mOperation;
        // Here dsOperation's exceptions are not caught; they leave run on the sender's thread.
        if (!operation.isOnWorkerThread()) {
            final List<D> data = store.dsOperation(operation);
            deliver(request, data, true);
            return data;
        }
        // The operation is queued; the order between operations depends only on the store's
        // executor.
        store.mExecutor.execute(() -> {
            final List<Runnable> held = new ArrayList<>();
            // Set before dsOperation so that every sendDataChange made by this task on this thread
            // is collected instead of sent.
            sHeldChanges.set(held);
            List<D> data = null;
            try {
                data = store.dsOperation(operation);
            } catch (RuntimeException e) {
                StLog.logException(e);
                operation.setSuccess(false);
                operation.setException(e);
            }
            // false means the callback is posted to the handler or the main thread, never called
            // on the worker.
            deliver(request, data, false);
            // Cleared before the held sends run, so the pooled thread keeps no list once the task
            // ends and later changes on it go out at once.
            sHeldChanges.remove();
            // The held changes go out in the order they were raised, after the callback has been
            // posted.
            for (Runnable change : held) {
                change.run();
            }
        });
        return null;
    }

    private static <P extends DataStoreParam, D> void deliver(final Request<P, D> request, List<D> data,
                                                              boolean onCallingThread) {
        // Without a callback, the data reaches the sender only through eventSend's return value.
        if (request.mCallback == null) {
            return;
        }
        final DataStoreResult<P, D> result = new DataStoreResult<>(request.mOperation, data);
        if (request.mHandler != null) {
            // A handler always gets a post, even for a calling-thread operation. The callback then
            // runs after eventSend has returned.
            request.mHandler.post(() -> request.mCallback.callback(result));
        } else if (onCallingThread) {
            // Runs before eventSend returns, on the sender's thread.
            request.mCallback.callback(result);
        } else {
            // A queued operation with no handler is answered on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> request.mCallback.callback(result));
        }
    }

    // ==========================================================================
    // CHANGES
    // ==========================================================================

    /**
     * Registers a listener of the changes of the store bound to the class; it is called on the main
     * thread and removed with any of the group IDs.
     */
    public static <D> void eventRegisterDataChange(
            Class<? extends DataStore<?, D>> storeClass,
            int[] groupIds,
            final IDataStoreChangesListener<D> listener) {
        // The listener object is not kept here, so it can only be removed through its group IDs.
        new HappeningListener<DataStoreChange<D>>(
                change -> {
                    listener.onDataChanged(change);
                    // Change listeners give no answer to the event.
                    return null;
                },
                new Handler(Looper.getMainLooper()),
                Happening.getEventName(storeClass, CHANGE_EVENT),
                HappeningListener.ANY_SENDER,
                groupIds).startListening();
    }

    static void sendDataChange(Class<?> storeClass, DataStoreChange<?> change) {
        // Wrapped in a Runnable so the same send can either run now or be held.
        final Runnable send = () -> Happening.sendEvent(SENDER_ID, Happening.getEventName(storeClass, CHANGE_EVENT), change);
        final List<Runnable> held = sHeldChanges.get();
        // held is non-null only on a worker thread while a queued operation is running; anywhere
        // else the change is sent at once.
        if (held != null) {
            held.add(send);
        } else {
            send.run();
        }
    }

    // ==========================================================================
    // REQUEST
    // ==========================================================================

    /**
     * The payload of an operation event.
     */
    private static final class Request<P extends DataStoreParam, D> {
        /**
         * The operation whose outcome the store fills in and the callback later reads.
         */
        final DataStoreOperation<P> mOperation;
        /**
         * May be null; deliver then does nothing.
         */
        final IDataStoreCallback<P, D> mCallback;
        /**
         * May be null; deliver then chooses the thread.
         */
        final Handler mHandler;

        Request(DataStoreOperation<P> operation, IDataStoreCallback<P, D> callback, Handler handler) {
            mOperation = operation;
            mCallback = callback;
            mHandler = handler;
        }
    }
}
