/*
 * One subscription held by Happening: the Run to call, an optional Handler, the event name, one
 * sender ID and any group IDs, all fixed at construction. Happening calls the package methods to
 * pick matching listeners, to drop them by group and to run them; startListening registers the
 * instance.
 */
package com.soldador.lib.happening;

import android.os.Handler;

/**
 * A listener of one named event. It matches events from one sender ID (or from any sender when the
 * ID is -1) and belongs to group IDs, by which Happening.removeListeners drops it in bulk.
 * <p>
 * Without a Handler the Run is called on the sending thread and its return value goes into the
 * list that Happening.sendEvent returns; with a Handler the Run is posted to it and its result is
 * not collected.
 *
 * @param <T> the payload type the Run takes
 */
public class HappeningListener<T> {

    /**
     * Sender ID that matches every sender.
     */
    public static final int ANY_SENDER = -1;

    private final Run<?, ? super T> mRun;
    private final Handler mHandler;
    private final String mEvent;
    private final int mSenderId;
    private final int[] mGroupIds;

    public HappeningListener(Run<?, ? super T> run, String event, int senderId, int... groupIds) {
        this(run, null, event, senderId, groupIds);
    }

    public HappeningListener(Run<?, ? super T> run, Handler handler, String event, int senderId,
                             int... groupIds) {
        mRun = run;
        mHandler = handler;
        mEvent = event;
        mSenderId = senderId;
        // An explicit null array becomes an empty one so belongsTo can loop without a null check;
        // any other array is kept as passed.
        mGroupIds = groupIds == null ? new int[0] : groupIds;
    }

    /**
     * Registers this listener with Happening.
     *
     * @return this listener
     */
    public HappeningListener<T> startListening() {
        Happening.addListener(this);
        return this;
    }

    // ==========================================================================
    // PACKAGE METHODS (used by Happening)
    // ==========================================================================

    String getEvent() {
        return mEvent;
    }

    boolean matchesSender(int senderId) {
        // Example: a listener made with sender ID 7 hears sendEvent(7, ...) but not sendEvent(8,
        // ...), while one made with -1 hears both.
        return mSenderId == ANY_SENDER || mSenderId == senderId;
    }

    /**
     * True when the ID is one of this listener's groups or its sender ID.
     */
    boolean belongsTo(int id) {
        // The sender ID counts as a group, so an ID handed out for an activity removes that
        // activity's listeners whether they name it as sender or as group.
        if (mSenderId == id) {
            return true;
        }
        for (int groupId : mGroupIds) {
            if (groupId == id) {
                return true;
            }
        }
        return false;
    }

    boolean isPosted() {
        return mHandler != null;
    }

    /**
     * Runs the listener on the calling thread and returns its result, or posts it to the handler
     * and returns null.
     */
    @SuppressWarnings("unchecked")
    Object deliver(final Object payload) {
        if (mHandler != null) {
            // The cast to T is unchecked, so senders must pass a payload the Run accepts; when
            // posted, the Run's return value is dropped.
            mHandler.post(() -> mRun.r((T) payload));
            return null;
        }
        return mRun.r((T) payload);
    }
}
