/*
 * Moves a group of sleeks by the same (dx, dy) over a duration. Views are collected before the
 * first frame. On that frame tickStart records each view's x and y and runs the start view once.
 * Every frame after that sets each view to its start plus the delta times p. Calling
 * applyPosNegativeTrans first makes the group slide in to where it stood.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekDrawView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shifts many sleeks by one shared distance, so they keep their layout relative to each other.
 * Each view moves from where it is on the first frame to that position plus (dx, dy). Views are
 * added with the fluent addView/addViews.
 */
public class SAVmassTransXY extends SAVtimed {

    private final float mDeltaX;
    private final float mDeltaY;
    private final ISleekDrawView mStartView;
    private final ArrayList<Sleek> mViews = new ArrayList<>();
    /**
     * Holds x, y pairs in mViews order. It is null until the first frame, and that null is what
     * marks the recording frame.
     */
    private float[] mStartPositions;

    /**
     * @param startView runs once on the first frame (may be null).
     * @param doneView runs once on the last frame (may be null).
     */
    public SAVmassTransXY(float deltaX, float deltaY, long duration, ISleekDrawView startView, ISleekDrawView doneView) {
        super(duration, 0, doneView);
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mStartView = startView;
    }

    public SAVmassTransXY addView(Sleek view) {
        mViews.add(view);
        return this;
    }

    public SAVmassTransXY addViews(List<? extends Sleek> views) {
        mViews.addAll(views);
        return this;
    }

    /**
     * Moves the views added so far back by (dx, dy) now, so the animation brings them to where they
     * are at this call.
     */
    public SAVmassTransXY applyPosNegativeTrans() {
        for (Sleek view : mViews) {
            // Each call shifts the views again, so calling it twice moves them back by twice the
            // delta.
            view.setSleekBounds(view.getSleekX() - mDeltaX, view.getSleekY() - mDeltaY, view.getSleekW(), view.getSleekH());
        }
        return this;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        if (mStartPositions == null) {
            // The array is sized to the list at this moment, so all views must be added before the
            // first frame.
            mStartPositions = new float[mViews.size() * 2];
            for (int i = 0; i < mViews.size(); i++) {
                mStartPositions[i * 2] = mViews.get(i).getSleekX();
                mStartPositions[i * 2 + 1] = mViews.get(i).getSleekY();
            }
            if (mStartView != null) {
                mStartView.drawView(sleek, canvas, info);
            }
        }
        for (int i = 0; i < mViews.size(); i++) {
            Sleek view = mViews.get(i);
            // Example: start x 100, dx -40 and p 0.25 give x 90; width and height are kept.
            view.setSleekBounds(mStartPositions[i * 2] + mDeltaX * percent, mStartPositions[i * 2 + 1] + mDeltaY * percent,
                    view.getSleekW(), view.getSleekH());
        }
    }
}
