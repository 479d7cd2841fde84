/*
 * Dialog whose content view is a single SleekCanvas of type S, tied to the dialog's customGroupId
 * as its UI parent; on dismiss it removes every sleek object from that canvas before the base
 * dismissal runs.
 */
package com.soldador.support.pillar;

import android.content.Context;

import com.soldador.lib.sleek.SleekCanvas;

public class PillarDialogSleek<S extends SleekCanvas> extends PillarDialog {
    protected S mSleekCanvas;
    
    // CONSTRUCTORS
    public PillarDialogSleek(Context context, int theme, S canvas, SleekCanvas bgCanvas) {
        this(context, theme, canvas, bgCanvas, null, null);
    }
    
    /**
     * canvas must be non-null, because it is dereferenced right after the superclass constructor
     * returns.
     */
    public PillarDialogSleek(Context contex, int theme, S canvas, SleekCanvas bgCanvas, Runnable showRunnable, Runnable dismissRunnable) {
        super(contex, theme, bgCanvas, showRunnable, dismissRunnable);
        mSleekCanvas = canvas;
        mSleekCanvas.setUiParentId(customGroupId);
        setContentView(mSleekCanvas);
    }
    
    // METHODS
    @Override
    public void dismiss() {
        // Remove all sleek objects from the canvas.
        mSleekCanvas.removeAllSleek(false);
        mSleekCanvas.removeAllSleek(true);
        super.dismiss();
    }
}
