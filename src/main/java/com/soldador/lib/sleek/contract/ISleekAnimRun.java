/*
 * One callback taking the canvas info; SleekLayout runs these before and after a layout pass.
 */
package com.soldador.lib.sleek.contract;

import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * A piece of work run on the draw thread with the current canvas info (pre-draw runs, layout
 * runs, load-done runs).
 */
public interface ISleekAnimRun {

    void run(SleekCanvasInfo info);
}
