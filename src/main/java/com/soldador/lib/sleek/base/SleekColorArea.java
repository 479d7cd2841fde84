/*
 * Draws the sleek's current rect with one paint, either as a plain rectangle or as a rounded
 * rectangle. The setters change the paint or the rounding state, which drawView reads on the next
 * frame, and then call invalidateSafe so that frame happens.
 */
package com.soldador.lib.sleek.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * A rect (or rounded rect) drawn with its paint: filled by default, stroked when the paint's style
 * is changed by the caller.
 */
public class SleekColorArea extends SleekBase {

    private final Paint mPaint;
    /**
     * Reused on every frame so drawView allocates nothing.
     */
    private final RectF mRect = new RectF();
    private boolean mRounded = false;
    private float mRadius = 0f;

    public SleekColorArea(int color, boolean antiAlias,
                          boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        super(fixedPosition, touchable, loadable, priority);
        mPaint = new Paint();
        mPaint.setAntiAlias(antiAlias);
        mPaint.setColor(color);
    }

    public SleekColorArea(int color, boolean antiAlias, SleekParam param) {
        this(color, antiAlias, param.isFixed(), param.isTouchable(), param.isLoadable(), param.getPriority());
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSafe();
    }

    /** Draws a rounded rect with the given corner radius while rounded is true. */
    public void setRounded(boolean rounded, int radius) {
        mRounded = rounded;
        // The radius is stored even when rounded is false, but drawView reads it only while
        // mRounded is true; the int becomes a float radius used for both x and y.
        mRadius = radius;
        invalidateSafe();
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        // Rebuilt from the current bounds on each draw, so bounds changes need no extra hook; for
        // example x 10, y 5, w 100, h 40 gives the rect 10,5 to 110,45.
        mRect.set(sleekX, sleekY, sleekX + sleekW, sleekY + sleekH);
        if (mRounded) {
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
    }
}
