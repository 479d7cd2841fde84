/*
 * Builds a loading overlay: a rounded background area that fills the canvas, with a spinner placed
 * over it. Clicks on the background are set to no action. When the overlay is added to a parent,
 * the background gets a fade on its paint from 0 to 150 over 500 ms.
 */
package com.soldador.ui.general;

import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekSpinner;
import com.soldador.ui.main.StMainStyle;

public class SleekLoadOverlay extends SleekBaseComposite {

    public SleekLoadOverlay(SleekParam sleekParam) {
        super(sleekParam);
        this.setDimensionIgnoreBounds(true);
        this.setLoadOnAdd(true);
        // The background is built from the fixed, touchable default parameters with loading turned
        // off.
        SleekColorArea bgArea = new SleekColorArea(0xff26292b, true, SleekParam.FIXED_DEFAULT_TOUCHABLE.newLoadable(false));
        // The area stays touchable but has no click action, so it catches taps aimed at whatever
        // lies under the overlay.
        bgArea.getTouchHandler().setClickActionNone();
        bgArea.setRounded(true, StMainStyle.DIP_2);
        bgArea.getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1f).h(SL.H.PERCENT_CANVAS, 0, null, 1f); // Fill the canvas so touches on the background are caught
        this.addSleek(bgArea);
        SleekSpinner loadingSpinner = new SleekSpinner(AppResources.getBitmap(R.drawable.spinner_gray), true, 2147473647);
        // The overlay is set as the spinner's parent view.
        loadingSpinner.setSpinnerParentView(this, true);
        this.addSleek(loadingSpinner);
        // The fade is attached only when the overlay is added to a parent, so each time it is
        // added the background fades again from 0.
        this.setParentDidAddListener((canvas, parent) -> bgArea.setSleekAnimView(new SAVfade(0, 150, 500l, bgArea.getPaint(), ISleekDrawView.NO_DRAW)));
    }
}
