/*
 * A callback given the canvas and the parent involved once a sleek's parent has changed.
 */
package com.soldador.lib.sleek.contract;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekParent;

/**
 * Told after a sleek was added to or removed from its parent.
 */
public interface ISleekParentDid {

    void parentDid(SleekCanvas sleekCanvas, SleekParent sleekParent);
}
