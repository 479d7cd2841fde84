/*
 * Carries one frame's state between the canvas and its sleeks. Size, timestamp and scroller fields
 * are public and are read and written directly. Beside them sit a one-shot redraw request and a
 * queue of draw tasks. Adding tasks and draining them share the list's lock. runAllDrawTasks
 * copies and clears the queue under that lock, then runs each task outside it with a null caller.
 */
package com.soldador.lib.sleek;

import android.graphics.Canvas;

import com.soldador.lib.sleek.contract.ISleekDrawView;

import java.util.ArrayList;

/**
 * What a frame knows about its canvas: size, draw time, the scroller's position, scale and margins,
 * a redraw request and draw tasks that run in screen space after the sleeks are drawn.
 */
public class SleekCanvasInfo {

    public int width;
    public int height;
    public long drawTimestamp;

    /** Translation of the scrolled sleeks: screen x = scrollerPosLeft + x * scrollerScaleX. */
    public float scrollerPosLeft;
    public float scrollerPosTop;
    public float scrollerScaleX = 1f;
    public float scrollerScaleY = 1f;

    public int scrollerMarginLeft;
    public int scrollerMarginTop;
    public int scrollerMarginRight;
    public int scrollerMarginBottom;

    private boolean mInvalidate = false;
    private final ArrayList<ISleekDrawView> mDrawTasks = new ArrayList<>();

    /** Asks for another frame after this one. */
    public void invalidate() {
        mInvalidate = true;
    }

    /** @return whether a frame was asked for since the last call; the request is cleared. */
    public boolean shouldInvalidate() {
        // The request is read and cleared at once: one invalidate() followed by two calls gives
        // true, then false.
        boolean invalidate = mInvalidate;
        mInvalidate = false;
        return invalidate;
    }

    public void addDrawTask(ISleekDrawView drawTask) {
        synchronized (mDrawTasks) {
            mDrawTasks.add(drawTask);
        }
    }

    /** Runs the queued draw tasks once, in the order they were added, and clears them. */
    public void runAllDrawTasks(Canvas canvas) {
        ISleekDrawView[] tasks;
        synchronized (mDrawTasks) {
            if (mDrawTasks.isEmpty()) {
                return;
            }
            // Copying before clearing lets the tasks run outside the lock, so a task may queue
            // another without disturbing this loop; the new one runs on the next call.
            tasks = mDrawTasks.toArray(new ISleekDrawView[0]);
            mDrawTasks.clear();
        }
        for (ISleekDrawView task : tasks) {
            task.drawView(null, canvas, this);
        }
    }
}
