/*
 * Routes the touch events of one sleek to up to six ISleekTouchRun slots, one per action.
 * onSleekTouchEvent is the entry point: on ACTION_DOWN it takes the gesture only if some setter
 * has run and the point lies in the sleek's bounds, and it records the time and start point. Every
 * later event of that gesture reaches its slot only while mWantsTouch holds. exec calls a slot and
 * drops the gesture when the run returns nonzero. setClickAction fills the slots from plain
 * Runnables, while each single setter replaces one slot.
 */
package com.soldador.lib.sleek.touch;

import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.util.UtilSleekTouch;

/**
 * Turns the touch events a sleek receives into runs: down, move, pointer down/up, up and cancel.
 * A gesture is taken when it starts (down) inside the sleek and some action is set; from then on
 * every event of it is handled, until up or cancel, or until a run lets it go.
 */
public class SleekTouchHandler {

    /**
     * Passed to every run and used for the bounds test on down.
     */
    private final Sleek mSleek;

    /**
     * A null slot does nothing but still consumes its event while the gesture is held, because
     * exec returns true for a missing run.
     */
    private ISleekTouchRun mTouchDownRun;
    private ISleekTouchRun mTouchMoveRun;
    private ISleekTouchRun mTouchPointerDownRun;
    private ISleekTouchRun mTouchPointerUpRun;
    private ISleekTouchRun mTouchUpRun;
    private ISleekTouchRun mTouchCancelRun;

    /** True once any action (even "none") is set: only then the handler takes gestures. */
    private boolean mHandlesTouch = false;
    /**
     * Set by an in-bounds down or by setWantsTouchTrue; cleared by the next down, by up, by cancel
     * and by any run that returns nonzero.
     */
    private boolean mWantsTouch = false;
    /**
     * Wall-clock millis of the last down that was taken; a rejected down leaves this and the start
     * point unchanged.
     */
    private long mLastTouchDown;
    private float mEventStartX;
    private float mEventStartY;

    public SleekTouchHandler(Sleek sleek) {
        mSleek = sleek;
    }

    // ==================================================================================
    // Actions
    // ==================================================================================

    /**
     * Press, release and click actions, each may be null: down runs on a touch down inside, up on
     * the end of the gesture (up or cancel), click on an up inside the sleek, after up.
     */
    public void setClickAction(final Runnable downRun, final Runnable upRun, final Runnable clickRun) {
        // Overwrites all six slots, which clears any move and pointer runs set before; call the
        // single setters after this to add them back.
        mHandlesTouch = true;
        mTouchDownRun = (sleek, handler, event, info) -> {
            if (downRun != null) {
                downRun.run();
            }
            return 0;
        };
        mTouchMoveRun = null;
        mTouchPointerDownRun = null;
        mTouchPointerUpRun = null;
        mTouchUpRun = (sleek, handler, event, info) -> {
            if (upRun != null) {
                upRun.run();
            }
            // Click tests where the finger lifted, so a press dragged outside and released there
            // runs up but not click.
            if (clickRun != null && UtilSleekTouch.isTouchInside(event, sleek)) {
                clickRun.run();
            }
            return 0;
        };
        // Cancel gives the release action but never click.
        mTouchCancelRun = (sleek, handler, event, info) -> {
            if (upRun != null) {
                upRun.run();
            }
            return 0;
        };
    }

    /** Takes gestures that start inside the sleek and does nothing with them (blocks the ones below). */
    public void setClickActionNone() {
        setClickAction(null, null, null);
    }

    public void setTouchDownRun(ISleekTouchRun run) {
        // Any setter, even one given null, turns taking gestures on; nothing in this class turns
        // it off again.
        mHandlesTouch = true;
        mTouchDownRun = run;
    }

    public void setTouchMoveRun(ISleekTouchRun run) {
        mHandlesTouch = true;
        mTouchMoveRun = run;
    }

    public void setTouchPointerDownRun(ISleekTouchRun run) {
        mHandlesTouch = true;
        mTouchPointerDownRun = run;
    }

    public void setTouchPointerUpRun(ISleekTouchRun run) {
        mHandlesTouch = true;
        mTouchPointerUpRun = run;
    }

    public void setTouchUpRun(ISleekTouchRun run) {
        mHandlesTouch = true;
        mTouchUpRun = run;
    }

    public void setTouchCancelRun(ISleekTouchRun run) {
        mHandlesTouch = true;
        mTouchCancelRun = run;
    }

    // ==================================================================================
    // Gesture state
    // ==================================================================================

    /** Takes the current gesture as if it had started inside the sleek. */
    public void setWantsTouchTrue() {
        mWantsTouch = true;
    }

    public void setLastTouchDown(long lastTouchDown) {
        mLastTouchDown = lastTouchDown;
    }

    public long getLastTouchDown() {
        return mLastTouchDown;
    }

    public float getEventStartX() {
        return mEventStartX;
    }

    public void setEventStartX(float eventStartX) {
        mEventStartX = eventStartX;
    }

    public float getEventStartY() {
        return mEventStartY;
    }

    public void setEventStartY(float eventStartY) {
        mEventStartY = eventStartY;
    }

    // ==================================================================================
    // Events
    // ==================================================================================

    /** @return true if the event was consumed. */
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new gesture, so a gesture still held from before is dropped;
                // a rejected down returns false and falls through to the sleeks below.
                mWantsTouch = false;
                if (!mHandlesTouch || !UtilSleekTouch.isTouchInside(event, mSleek)) {
                    return false;
                }
                mWantsTouch = true;
                // Wall-clock time, not the event's own time.
                mLastTouchDown = System.currentTimeMillis();
                mEventStartX = event.getX();
                mEventStartY = event.getY();
                // A nonzero result from the down run means the gesture is neither kept nor
                // consumed.
                return exec(mTouchDownRun, event, info);
            case MotionEvent.ACTION_MOVE:
                if (!mWantsTouch) {
                    return false;
                }
                return exec(mTouchMoveRun, event, info);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mWantsTouch) {
                    return false;
                }
                return exec(mTouchPointerDownRun, event, info);
            case MotionEvent.ACTION_POINTER_UP:
                if (!mWantsTouch) {
                    return false;
                }
                return exec(mTouchPointerUpRun, event, info);
            case MotionEvent.ACTION_UP:
                if (!mWantsTouch) {
                    return false;
                }
                // Cleared before the run, and the event is consumed whatever the run returns,
                // since the gesture ends either way.
                mWantsTouch = false;
                exec(mTouchUpRun, event, info);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!mWantsTouch) {
                    return false;
                }
                mWantsTouch = false;
                exec(mTouchCancelRun, event, info);
                return true;
            // Other actions run nothing and are consumed only while the gesture is held.
            default:
                return mWantsTouch;
        }
    }

    /**
     * Returns false only when a run exists and returns nonzero, and then clears mWantsTouch so
     * later events pass through.
     */
    private boolean exec(ISleekTouchRun run, MotionEvent event, SleekCanvasInfo info) {
        if (run != null && run.onTouch(mSleek, this, event, info) != 0) {
            mWantsTouch = false;
            return false;
        }
        return true;
    }
}
