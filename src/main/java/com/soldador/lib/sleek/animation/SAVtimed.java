/*
 * Shared clock for the animations in this package. animTickStart turns elapsed wall time into p
 * and calls the subclass's tickStart before the sleek draws. animTickEnd calls tickEnd after the
 * draw, requests another frame and reports whether the animation has finished. The two ticks must
 * alternate each frame, because animTickEnd reuses the p stored by animTickStart.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Time base of the animations in this package: the share p of the duration passed (0..1, exactly
 * 1 once over), counted from the given start or else from the first frame. Each frame asks for the
 * next one; on the frame that reaches 1 the done view (if any) runs and the animation ends.
 */
abstract class SAVtimed implements ISleekAnimView {

    private final long mDuration;
    private final ISleekDrawView mDoneView;
    /**
     * 0 means unset, and the first animTickStart fills it with the current time, so a caller
     * passing 0 also starts from the first frame.
     */
    private long mStartTimestamp;
    private float mPercent;

    SAVtimed(long duration, long startTimestamp, ISleekDrawView doneView) {
        mDuration = duration;
        mStartTimestamp = startTimestamp;
        mDoneView = doneView;
    }

    @Override
    public void animTickStart(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        long now = System.currentTimeMillis();
        if (mStartTimestamp == 0) {
            mStartTimestamp = now;
        }
        // A duration of 0 or less finishes on the first frame. Example: with duration 300, 150 ms
        // elapsed gives p 0.5, and 300 ms or more gives exactly 1.
        if (mDuration <= 0 || now - mStartTimestamp >= mDuration) {
            mPercent = 1f;
        } else {
            // The max keeps p at 0 for a start time that lies in the future.
            mPercent = Math.max(0f, (now - mStartTimestamp) / (float) mDuration);
        }
        tickStart(mPercent, sleek, canvas, info);
    }

    @Override
    public boolean animTickEnd(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        tickEnd(mPercent, sleek, canvas, info);
        info.invalidate();
        // Only a p of exactly 1 ends the animation, and only the branch above sets that value.
        if (mPercent < 1f) {
            return false;
        }
        if (mDoneView != null) {
            mDoneView.drawView(sleek, canvas, info);
        }
        return true;
    }

    /** Before the sleek is drawn. */
    abstract void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info);

    /** After the sleek is drawn. */
    void tickEnd(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
    }

    static float interpolate(float from, float to, float percent) {
        return from + (to - from) * percent;
    }
}
