/*
 * A two-part animation hook: the holder calls animTickStart before drawing and animTickEnd after
 * it, and drops the animation once animTickEnd returns true.
 */
package com.soldador.lib.sleek.contract;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * Animation wrapped around the drawing of a sleek (or of the scrolled part of a canvas):
 * animTickStart runs before, animTickEnd after the drawing.
 */
public interface ISleekAnimView {

    /** No animation; it never ends, so holders can keep it in place of null. */
    ISleekAnimView NO_ANIMATION = new ISleekAnimView() {
        // Leaves the canvas as it is, so the drawing runs unchanged.
        @Override
        public void animTickStart(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        }

        @Override
        public boolean animTickEnd(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
            // Always false, so a holder keeping this constant never drops it.
            return false;
        }
    };

    void animTickStart(Sleek sleek, Canvas canvas, SleekCanvasInfo info);

    /** @return true when the animation is finished and its holder should drop it. */
    boolean animTickEnd(Sleek sleek, Canvas canvas, SleekCanvasInfo info);
}
