/*
 * Fades a white full-size area out over the main canvas at startup and then removes itself. The
 * fade on the background paint goes from 255 to 0 over 500 ms. When the fade finishes, its
 * callback queues animateDismiss as a pre-draw run on MainCanvas, and animateDismiss queues a
 * second pre-draw run that removes this dialog from the canvas.
 */
package com.soldador.ui.general;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.dialog.ICanvasDialog;

/**
 * Controller class for the startup splash fade sleek dialog.
 */
public class StartupSplashFade extends SleekBaseComposite implements ICanvasDialog {

    private MainCanvas mainCanvas;
    private SleekColorArea bgArea;

    //================================================ CONSTRUCTORS ==============================================================
    public StartupSplashFade(MainCanvas mainCanvas) {
        super(true, 20);
        this.mainCanvas = mainCanvas;
        this.bgArea = new SleekColorArea(0xffffffff, false, false, true, false, 0);
        // All click actions are null.
        this.bgArea.getTouchHandler().setClickAction(null, null, null);
        // Each resize sets the area's bounds to the new size, so it always covers the full size
        // given.
        this.bgArea.setResizeListener((sleek, size) -> this.bgArea.setSleekBounds(0, 0, size.width, size.height));
        this.addSleek(this.bgArea);
        // Removal is not done inside the animation callback; it is queued to run before a later
        // draw of the main canvas.
        this.bgArea.setSleekAnimView(new SAVfade(255, 0, 500l, this.bgArea.getPaint(), (sleek, canvas, anim) -> this.mainCanvas.addPreDrawRun(this::animateDismiss)));
    }

    //================================================ INTERFACE - ICANVASDIALOG ==============================================================

    @Override
    public void animateDismiss() {
        // Removal is queued as a pre-draw run, not done inside this call.
        this.mainCanvas.addPreDrawRun(() -> this.mainCanvas.removeCanvasDialog(this));
    }

    @Override
    public Sleek getISleekView() {
        // The composite itself is the view that the canvas shows and removes.
        return this;
    }
}
