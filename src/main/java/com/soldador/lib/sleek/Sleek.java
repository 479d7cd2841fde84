/*
 * Declares the callbacks through which a canvas handles one element: size notices, drawing gated
 * by readiness, touches gated by touchability, attachment to the canvas or to a composite, bounds
 * in parent coordinates, and loading and unloading.
 */
package com.soldador.lib.sleek;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A lightweight element that a {@link SleekCanvas} draws, lays out, touches and loads. It is not an
 * Android view: position and size are plain values in the coordinates of its parent (the canvas,
 * in screen or scrolled coordinates, or a composite).
 */
public interface Sleek {

    /** Called when the canvas changes size, and when the sleek is added to a sized canvas. */
    void onSleekCanvasResize(SleekCanvasInfo info);

    boolean isSleekReadyToDraw();

    void onSleekDraw(Canvas canvas, SleekCanvasInfo info);

    boolean isSleekTouchable();

    /** @return true if the event was consumed. */
    boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info);

    SleekCanvas getSleekCanvas();

    /** @param parent the composite that holds the sleek, or null when it sits on the canvas itself. */
    void onSleekParentAdd(SleekCanvas canvas, SleekParent parent);

    void onSleekParentRemove(SleekCanvas canvas, SleekParent parent);

    SleekParent getSleekParent();

    float getSleekX();

    float getSleekY();

    int getSleekW();

    int getSleekH();

    /**
     * The canvas reads these bounds for its load pass and for the scroll edges, which it takes as
     * x + w and y + h.
     */
    void setSleekBounds(float x, float y, int w, int h);

    /** Fixed sleeks are drawn in screen coordinates, the others through the scroller. */
    boolean isSleekFixedPosition();

    /** Draw order ascends with the priority, touch order descends. */
    int getSleekPriority();

    boolean isSleekLoadable();

    boolean isSleekLoaded();

    /**
     * The canvas calls this only while isSleekLoaded is false, and calls onSleekUnload only while
     * it is true.
     */
    void onSleekLoad(SleekCanvasInfo info);

    void onSleekUnload();
}
