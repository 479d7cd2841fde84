/*
 * A resize callback taking the resized sleek and the canvas info of that pass.
 */
package com.soldador.lib.sleek.contract;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * Told after a sleek has applied its layout on a canvas resize.
 */
public interface ISleekResize {

    void onResize(Sleek caller, SleekCanvasInfo info);
}
