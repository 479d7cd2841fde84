/*
 * Tweens only the sleek's y between two fixed values over a duration, timed from the first frame.
 * Each frame rewrites y before drawing and keeps x, width and height.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Moves the sleek along y from one position to another (in its parent's coordinates).
 */
public class SAVtransY extends SAVtimed {

    private final float mFromY;
    private final float mToY;

    public SAVtransY(float fromY, float toY, long duration, ISleekDrawView doneView) {
        super(duration, 0, doneView);
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // Example: from 100 to 0 at p 0.25 puts y at 75.
        sleek.setSleekBounds(sleek.getSleekX(), interpolate(mFromY, mToY, percent), sleek.getSleekW(), sleek.getSleekH());
    }
}
