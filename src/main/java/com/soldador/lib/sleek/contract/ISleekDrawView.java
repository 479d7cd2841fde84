/*
 * A single-method drawing callback given the sleek, canvas and canvas info; NO_DRAW fills the slot
 * when nothing should happen.
 */
package com.soldador.lib.sleek.contract;

import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * Draws (or runs) something for a sleek within a frame: draw tasks of the canvas, done callbacks
 * of animations.
 */
public interface ISleekDrawView {

    /** Does nothing. */
    ISleekDrawView NO_DRAW = (sleek, canvas, info) -> {
    };

    void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo info);
}
