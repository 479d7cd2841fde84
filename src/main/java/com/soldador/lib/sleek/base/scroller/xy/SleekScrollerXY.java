/*
 * Turns a drag into content offsets on the allowed axes. ACTION_DOWN records the start point and
 * start position; each move sets the position to start plus finger displacement, once the motion
 * passes the touch slop on an allowed axis, then clamps it and redraws the canvas. The return
 * value tells the canvas whether the scroller took the event. A size change clamps the position
 * again, so it stays within the new limits.
 */
package com.soldador.lib.sleek.base.scroller.xy;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;

/**
 * Drag scrolling on the allowed axes, kept within the content: from 0 down to the scroll edge plus
 * the end padding, inside the canvas minus the margins. The canvas loads sleeks as the view moves.
 */
public class SleekScrollerXY extends SleekScrollerBase {

    private final boolean mAllowXScroll;
    private final boolean mAllowYScroll;

    private boolean mDragging = false;
    private float mStartEventX;
    private float mStartEventY;
    private float mStartPosLeft;
    private float mStartPosTop;

    public SleekScrollerXY(boolean allowXScroll, boolean allowYScroll) {
        super(true);
        mAllowXScroll = allowXScroll;
        mAllowYScroll = allowYScroll;
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Positions are computed from the start of the gesture rather than step by step,
                // so rounding does not build up; the down returns false so it still reaches the
                // sleeks.
                mDragging = false;
                mStartEventX = event.getX();
                mStartEventY = event.getY();
                mStartPosLeft = mPosLeft;
                mStartPosTop = mPosTop;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mStartEventX;
                float dy = event.getY() - mStartEventY;
                if (!mDragging) {
                    // Without a canvas the slop is 0, so any motion on an allowed axis starts a
                    // drag.
                    int slop = (mSleekCanvas != null)
                            ? ViewConfiguration.get(mSleekCanvas.getContext()).getScaledTouchSlop() : 0;
                    // Only allowed axes count, so a vertical-only scroller never starts a drag
                    // from a horizontal move, however large.
                    mDragging = (mAllowXScroll && Math.abs(dx) > slop) || (mAllowYScroll && Math.abs(dy) > slop);
                }
                if (mDragging) {
                    if (mAllowXScroll) {
                        // The limit is the visible span minus the content end. For example, canvas
                        // 1000, no margins, edge 1500 and padding 100 give -600, so the position
                        // runs from 0 to -600.
                        mPosLeft = clamp(mStartPosLeft + dx,
                                mCanvasWidth - mMarginLeft - mMarginRight - (mRightScrollEdge + mPaddingRight));
                    }
                    if (mAllowYScroll) {
                        mPosTop = clamp(mStartPosTop + dy,
                                mCanvasHeight - mMarginTop - mMarginBottom - (mBottomScrollEdge + mPaddingBottom));
                    }
                    if (mSleekCanvas != null) {
                        mSleekCanvas.invalidateSafe();
                    }
                }
                // While dragging, moves are taken and do not reach the sleeks.
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a gesture is taken only if the gesture dragged; the flag is reset for
                // the next one.
                boolean dragged = mDragging;
                mDragging = false;
                return dragged;
            default:
                return mDragging;
        }
    }

    /** Positions run from 0 (start) down to min (content end at the view end), never above 0. */
    private static float clamp(float pos, float min) {
        // Math.min(min, 0) makes content shorter than the view stay at 0. For example, min 200
        // keeps every position at 0, and with min -600, a position of 50 gives 0 and -700 gives
        // -600.
        return Math.max(Math.min(min, 0f), Math.min(0f, pos));
    }

    @Override
    public void onSleekCanvasSizeChanged(SleekCanvasInfo info) {
        super.onSleekCanvasSizeChanged(info);
        // Runs after super has stored the new size, so the limits use it.
        mPosLeft = clamp(mPosLeft, mCanvasWidth - mMarginLeft - mMarginRight - (mRightScrollEdge + mPaddingRight));
        mPosTop = clamp(mPosTop, mCanvasHeight - mMarginTop - mMarginBottom - (mBottomScrollEdge + mPaddingBottom));
    }
}
