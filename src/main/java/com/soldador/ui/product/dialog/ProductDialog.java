/*
 * Shows a product panel in a dialog over a dimmed full-canvas backdrop. The constructor adds the
 * backdrop first and then a ProductPanel wrapped as a native view. The panel is sized to 60% of
 * the canvas width, pinned to the right edge and slides in from the right. The magazine id is
 * stored before the panel is constructed, because the panel starts fetching immediately and reads
 * the id back from this dialog.
 */
package com.soldador.ui.product.dialog;

import android.content.Context;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.androidui.SleekNativeWrappedView;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pillar.PillarDialogSleek;
import com.soldador.support.sleekcanvas.statik.StSleekCanvas;

public class ProductDialog
        extends PillarDialogSleek<SleekCanvas> {

    private final int mMagazineId;

    private final ProductPanel mProductPanel;

    public ProductDialog(Context context, int magazineId) {
        super(
                context,
                16973840,
                StSleekCanvas.newSleekCanvasScrollNone(0),
                null
        );
        // Must be assigned before ProductPanel is created below, since the panel's constructor
        // calls getMagazineId to start its fetch.
        mMagazineId = magazineId;
        // Init backdrop
        SleekColorArea backdrop = new SleekColorArea(0x99000000, false, SleekParam.DEFAULT_TOUCHABLE);
        // Clicking anywhere on the backdrop dismisses the dialog.
        backdrop.getTouchHandler().setClickAction(null, null, () -> dismiss());
        backdrop.getLayout()
                .w(SL.W.PERCENT_CANVAS, 0, null, 1.0f)
                .h(SL.H.PERCENT_CANVAS, 0, null, 1.0f);
        backdrop.setSleekAnimView(new SAVfade(0, 150, 250L, backdrop.getPaint(), ISleekDrawView.NO_DRAW));
        mSleekCanvas.addSleek(backdrop);
        // Init inner panel
        mProductPanel = new ProductPanel(this, context, AppActivity.getActivityId(), customGroupId);
        SleekNativeWrappedView<ProductPanel> panelWrapper = new SleekNativeWrappedView<>(
                context,
                false,
                mProductPanel,
                SleekParam.DEFAULT_TOUCHABLE.newPriority(mSleekCanvas.getDrawPrioNext())
        );
        panelWrapper.getLayout()
            .w(SL.W.PERCENT_CANVAS, 0, null, 0.6f)
            .h(SL.H.PERCENT_CANVAS, 0, null, 1.0f)
            .setPostApplyRun(costs -> {
                // After layout the panel is moved so its right edge meets the canvas edge: on a
                // canvas 1000 wide, the 60% panel is 600 wide and x becomes 400.
                panelWrapper.setSleekBounds(
                        costs.width - panelWrapper.getSleekW(),
                        panelWrapper.getSleekY(),
                        panelWrapper.getSleekW(),
                        panelWrapper.getSleekH()
                );
                // The horizontal animation runs from the canvas width to the final x, so the panel
                // enters from beyond the right edge over 250 ms.
                panelWrapper.setSleekAnimView(
                        new SAVtransX(costs.width, panelWrapper.getSleekX(), 250L, ISleekDrawView.NO_DRAW)
                );
            });
        mSleekCanvas.addSleek(panelWrapper);
    }

    public int getMagazineId() {
        return mMagazineId;
    }
}
