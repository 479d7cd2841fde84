/*
 * Draws a dot that shows the scroll position of a SleekNativeScrollView. Each draw reads the
 * scroll view's offset and content edge for the axes of the chosen mode, recomputes the fraction
 * only when either has changed, and records that frame's timestamp. The dot sits at that fraction
 * of this view's area between its margins. It fades out quadratically and is not drawn once
 * FADE_DURATION ms pass without a change.
 */
package com.soldador.support.sleekcanvas.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.support.app.resources.AppPx;

/**
 * Draws a scroll bar overlay
 * Scroll percent is 0.0f-1.0f
 */

public class SleekScrollBar extends SleekBase {
    public static final int MODE_VERTICAL = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_XY = 2;

    public static final int FADE_DURATION = 1000; // Time in ms to fade away
    private int mScrollMode = MODE_VERTICAL;
    /**
     * Both fractions start at 1.0 and only the mode's axes are updated. In vertical mode the dot
     * therefore stays at the right margin, and in horizontal mode at the bottom margin.
     */
    private float mScrollPercentX = 1.0f;
    private float mScrollPercentY = 1.0f;
    // Last seen scroll values
    private float mScrollPosX = 0.0f;
    private float mScrollPosY = 0.0f;
    private float mScrollMaxPosX = 0.0f;
    private float mScrollMaxPosY = 0.0f;
    /**
     * Timestamp of the last frame in which the scroll values changed; drawView measures the fade
     * from it.
     */
    private long mScrollChangeTS;

    // Draw paint
    private Paint mDrawPaint;
    // Scroll bubble size
    private float mScrollDotSize = AppPx.fromDip(4);
    // Scroll bubble margin
    private float mScrollMarginVertX = AppPx.fromDip(8);
    private float mScrollMarginVertY = AppPx.fromDip(8);
    private float mScrollMarginHorizX = AppPx.fromDip(8);
    private float mScrollMarginHorizY = AppPx.fromDip(8);

    // Scroll view for scroll updates
    private SleekNativeScrollView mScrollView;

    public SleekScrollBar(int mode, SleekNativeScrollView scrollView,
                          boolean cacheView, boolean clickable, boolean clipToPadding, int zOrder) {
        super(cacheView, clickable, clipToPadding, zOrder);
        mScrollMode = mode;
        mScrollView = scrollView;

        mDrawPaint = new Paint();
        // Draw paint
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setColor(0xff333333);
    }

    public SleekScrollBar(int mode, SleekNativeScrollView scrollView,
                          boolean cacheView, int zOrder) {
        this(mode, scrollView, cacheView, false, false, zOrder);
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
        updateScrollPercent(sleekCanvasInfo);
        // Example: 500 ms after a change, alpha is 1 - 0.5^2 = 0.75, giving 191 of 255.
        long dT = sleekCanvasInfo.drawTimestamp - mScrollChangeTS;
        if ( dT >= FADE_DURATION) {
            return;
        }

        // Alpha fade out drawPaint using 1 - fade^2
        float alpha;
        // On the frame of the change itself the dot is drawn fully opaque.
        if (mScrollChangeTS == sleekCanvasInfo.drawTimestamp) {
            mDrawPaint.setAlpha(255);
        } else {
            alpha = 1.0f - (float) Math.pow((float) dT / FADE_DURATION,2);
            mDrawPaint.setAlpha((int) (alpha * 255f));
        }

        // Draw
        switch (mScrollMode){
            case MODE_VERTICAL:
                drawVerticalScrollBar(canvas);
                break;
            case MODE_HORIZONTAL:
                drawHorizontalScrollBar(canvas);
                break;
            case MODE_XY:
                drawHorizontalScrollBar(canvas);
                drawVerticalScrollBar(canvas);
                break;
        }
    }

    private void updateScrollPercent(SleekCanvasInfo sleekCanvasInfo) {
        switch (mScrollMode){
            case MODE_VERTICAL:
                updateScrollAxisY(sleekCanvasInfo);
                break;
            case MODE_HORIZONTAL:
                updateScrollAxisX(sleekCanvasInfo);
                break;
            case MODE_XY:
                updateScrollAxisX(sleekCanvasInfo);
                updateScrollAxisY(sleekCanvasInfo);
                break;
        }
    }

    private void updateScrollAxisX(SleekCanvasInfo sleekCanvasInfo){
        // If the scroll view has changed values, update scroll percent
        if (mScrollMaxPosX != mScrollView.getContentRightEdge()
                || mScrollPosX != mScrollView.getScrollX()){
            mScrollMaxPosX = mScrollView.getContentRightEdge();
            mScrollPosX = mScrollView.getScrollX();
            // The fraction is the scroll distance over the scrollable range: content right edge
            // 3000, width 1000 and scrollX -1000 give 1000 / 2000 = 0.5.
            mScrollPercentX = Math.abs(mScrollPosX) / (Math.abs(mScrollMaxPosX) - sleekW);
            mScrollChangeTS = sleekCanvasInfo.drawTimestamp;
        }
    }

    private void updateScrollAxisY(SleekCanvasInfo sleekCanvasInfo){
        // If the scroll view has changed values, update scroll percent
        if (mScrollMaxPosY != mScrollView.getContentBottomEdge()
                || mScrollPosY != mScrollView.getScrollY()){
            mScrollMaxPosY = mScrollView.getContentBottomEdge();
            mScrollPosY = mScrollView.getScrollY();
            // Same as the X axis, using the content bottom edge and this view's height.
            mScrollPercentY = Math.abs(mScrollPosY) / (Math.abs(mScrollMaxPosY) - sleekH);
            mScrollChangeTS = sleekCanvasInfo.drawTimestamp;
        }
    }

    /**
     * Both draw methods place one dot using both fractions; they differ only in which pair of
     * margins they apply.
     */
    private void drawVerticalScrollBar(Canvas canvas){
        canvas.drawCircle(
                mScrollMarginVertX + sleekX + (sleekW - mScrollMarginVertX - mScrollMarginVertX) * mScrollPercentX,
                mScrollMarginVertY + sleekY + (sleekH - mScrollMarginVertY - mScrollMarginVertY) * mScrollPercentY,
                mScrollDotSize,
                mDrawPaint);
    }

    private void drawHorizontalScrollBar(Canvas canvas){
            canvas.drawCircle(
                    mScrollMarginHorizX + sleekX + (sleekW - mScrollMarginHorizX - mScrollMarginHorizX) * mScrollPercentX,
                    mScrollMarginHorizY + sleekY + (sleekH - mScrollMarginHorizY - mScrollMarginHorizY) * mScrollPercentY,
                    mScrollDotSize,
                    mDrawPaint);
    }
}
