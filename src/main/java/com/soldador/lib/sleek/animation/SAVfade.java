/*
 * Animates a paint's alpha between two values over a duration, timed from the first frame. Each
 * frame sets the alpha before the sleek draws, so drawing with that paint in the same frame uses
 * the new value.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Fades the alpha of a paint (usually the sleek's own) from one value to another.
 */
public class SAVfade extends SAVtimed {

    private final int mFromAlpha;
    private final int mToAlpha;
    private final Paint mPaint;

    public SAVfade(int fromAlpha, int toAlpha, long duration, Paint paint, ISleekDrawView doneView) {
        super(duration, 0, doneView);
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        mPaint = paint;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // The alpha is rounded to an int: from 255 to 0 at p 0.5 gives 127.5, which is set as 128.
        mPaint.setAlpha(Math.round(interpolate(mFromAlpha, mToAlpha, percent)));
    }
}
