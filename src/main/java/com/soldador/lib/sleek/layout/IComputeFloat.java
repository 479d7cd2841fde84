/*
 * A callback returning a float from the canvas info, such as a y position.
 */
package com.soldador.lib.sleek.layout;

import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * A layout value worked out by the caller at layout time.
 */
public interface IComputeFloat {

    float compute(SleekCanvasInfo info);
}
