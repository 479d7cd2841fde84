/*
 * Reports how far a parent has shifted its children on each axis.
 */
package com.soldador.lib.sleek.contract;

/**
 * A parent that scrolls its children; the values are the translation applied to them.
 */
public interface IScrollXY {

    float getScrollX();

    float getScrollY();
}
