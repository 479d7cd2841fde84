/*
 * Full-screen canvas dialog for kids search, stacked as a fading black backdrop, the search field
 * toolbar and the result scroller. Tapping the backdrop dismisses it. The field triggers searches
 * through execSearch, which forwards to the scroller.
 */
package com.soldador.ui.kids.search;

import android.graphics.Color;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.dialog.ICanvasDialog;

public class KidsSearchDialog extends SleekBaseComposite implements ICanvasDialog {

    private MainCanvas mainCanvas;
    private KidsSearchField searchField;
    private KidsSearchResultScroller resultScroller;
    private SleekColorArea bgColorArea;

    public KidsSearchDialog(MainCanvas mainCanvas) {
        super(true, 20);
        this.mainCanvas = mainCanvas;
        bgColorArea = new SleekColorArea(Color.BLACK, false, false, true, false, 0);
        bgColorArea.getTouchHandler().setClickAction(null, null, () -> animateDismiss());
        // On each canvas resize the backdrop fills the whole canvas and the composite's bounds are
        // recalculated.
        bgColorArea.setResizeListener((sleek, sleekCanvasInfo) -> {
            sleek.setSleekBounds(0, 0, sleekCanvasInfo.width, sleekCanvasInfo.height);
            calcBounds(null);
        });
        addSleek(bgColorArea);
        bgColorArea.setSleekAnimView(new SAVfade(0, 150, 300, bgColorArea.getPaint(), ISleekDrawView.NO_DRAW));
        searchField = new KidsSearchField(this);
        addSleek(searchField);
        resultScroller = new KidsSearchResultScroller(mainCanvas);
        addSleek(resultScroller);
        // Loading is queued to run before the next canvas draw instead of inside the constructor.
        this.mainCanvas.addPreDrawRun(sleekCanvasInfo -> onSleekLoad(sleekCanvasInfo));
    }

    @Override
    public void animateDismiss() {
        // Removal is also deferred to a pre-draw run rather than done immediately.
        mainCanvas.addPreDrawRun(() -> mainCanvas.removeCanvasDialog(KidsSearchDialog.this));
    }

    @Override
    public Sleek getISleekView() {
        return this;
    }

    public void execSearch(String keyword) {
        resultScroller.execSearch(keyword);
    }
}
