/*
 * Tweens only the sleek's x between two fixed values over a duration, timed from the first frame.
 * Each frame rewrites x before drawing and keeps y, width and height.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Moves the sleek along x from one position to another (in its parent's coordinates).
 */
public class SAVtransX extends SAVtimed {

    private final float mFromX;
    private final float mToX;

    public SAVtransX(float fromX, float toX, long duration, ISleekDrawView doneView) {
        super(duration, 0, doneView);
        mFromX = fromX;
        mToX = toX;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // Example: from 0 to 200 at p 0.25 puts x at 50.
        sleek.setSleekBounds(interpolate(mFromX, mToX, percent), sleek.getSleekY(), sleek.getSleekW(), sleek.getSleekH());
    }
}
