/*
 * Tweens the sleek's x and y between two fixed points over a duration, timed from the first frame.
 * Each frame rewrites the position before drawing and keeps the current size.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Moves the sleek from one position to another (in its parent's coordinates).
 */
public class SAVtransXY extends SAVtimed {

    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;

    public SAVtransXY(float fromX, float toX, float fromY, float toY, long duration, ISleekDrawView doneView) {
        super(duration, 0, doneView);
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // Example: from (0, 0) to (100, 40) at p 0.5 gives (50, 20).
        sleek.setSleekBounds(interpolate(mFromX, mToX, percent), interpolate(mFromY, mToY, percent),
                sleek.getSleekW(), sleek.getSleekH());
    }
}
