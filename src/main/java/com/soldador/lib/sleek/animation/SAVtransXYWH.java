/*
 * Tweens the sleek's whole rect, position and size, between two fixed rects over a duration, timed
 * from the first frame. Each frame sets all four values before the sleek draws.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Moves and resizes the sleek from one rect to another (in its parent's coordinates).
 */
public class SAVtransXYWH extends SAVtimed {

    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;
    private final int mFromW;
    private final int mToW;
    private final int mFromH;
    private final int mToH;

    public SAVtransXYWH(float fromX, float toX, float fromY, float toY, int fromW, int toW, int fromH, int toH,
                        long duration, ISleekDrawView doneView) {
        super(duration, 0, doneView);
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
        mFromW = fromW;
        mToW = toW;
        mFromH = fromH;
        mToH = toH;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // Width and height are rounded to int, while x and y stay float: from 10 to 15 at p 0.5
        // gives 12.5, which Math.round makes 13.
        sleek.setSleekBounds(interpolate(mFromX, mToX, percent), interpolate(mFromY, mToY, percent),
                Math.round(interpolate(mFromW, mToW, percent)), Math.round(interpolate(mFromH, mToH, percent)));
    }
}
