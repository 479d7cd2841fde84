/*
 * A full-screen dialog made of a black backdrop, a title scroller and a menu bar drawn on top. On
 * the next pre-draw it loads and then fades the backdrop in, and the end of that fade unblocks
 * touches on the scroller. Dismissal can start from a backdrop tap, the menu's close button or
 * animateDismiss. It unsubscribes the download-mode listener, fades the backdrop out and slides
 * the scroller to the right edge. When the fade-out ends, all children are cleared and the dialog
 * removes itself from the canvas. Download-mode events sent by the menu are passed on to the
 * scroller.
 */
package com.soldador.ui.kids.titleinfo;

import android.graphics.Canvas;
import android.graphics.Color;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.dialog.ICanvasDialog;

public class KidsTitleInfo extends SleekBaseComposite implements ICanvasDialog {
    // Constants
    public static final int ANIM_DURATION = 250;

    // Members
    private MainCanvas mainCanvas;
    private SleekColorArea bgFadeColorArea;
    private KidsTitleInfoScroller titleScroller;
    private KidsTitleInfoMenu menuBar;
    private HappeningListener dlModeListener;
    private boolean alreadyDismissed = false;

    public KidsTitleInfo(MainCanvas mainCanvas, int issueId, String headerText) {
        super(true, 30);
        this.mainCanvas = mainCanvas;

        // Background area
        bgFadeColorArea = new SleekColorArea(Color.BLACK, false, false, true, false, 0);
        // A tap on the backdrop starts the dismiss animation.
        bgFadeColorArea.getTouchHandler().setClickAction(null, null, animateDismissRun);
        // Keeps the backdrop the same size as the reported area, then recomputes the composite
        // bounds.
        bgFadeColorArea.setResizeListener(((sleek, p1) -> {
            sleek.setSleekBounds(0, 0, p1.width, p1.height);
            calcBounds(null);
        }));
        addSleek(bgFadeColorArea);

        // Menu bar
        menuBar = new KidsTitleInfoMenu(mainCanvas.getActivityId(), this, headerText);

        // Title scroller
        titleScroller = new KidsTitleInfoScroller(this.mainCanvas, issueId, this);
        addSleek(titleScroller);

        // Menu bar on top
        addSleek(menuBar);

        mainCanvas.addPreDrawRun((cInfo) -> {
           // Load initial state before starting animations
            onSleekLoad(cInfo);
           // Start animations
           setShowAnimations();
        });

        // Listen for mode change
        dlModeListener = new HappeningListener((data) -> {
            // The payload is cast to boolean. The menu sends its downloadMode flag under this same
            // event name.
            titleScroller.setDlMode((boolean) data);
            return null;
        }, AppActivity.getUiHandler(), "SoldadorBeacon.event.KidsTitleInfo.dlMode", mainCanvas.getActivityId());
        // Removed in animateDismiss by activity id and event name rather than by this reference.
        Happening.addListener(dlModeListener);

        StSegment.track("Viewed Kids Title info");
    }

    public void setShowAnimations() {
        // Fades the backdrop from 0 to 150, and the end callback lets touches reach the scroller.
        bgFadeColorArea.setSleekAnimView(new SAVfade(
                0, 150,
                ANIM_DURATION,
                bgFadeColorArea.getPaint(),
                postAnimUnBlockTouch
        ));
    }

    public void setDismissAnimations(SleekCanvasInfo cInfo) {
        bgFadeColorArea.setSleekAnimView(new SAVfade(
                150, 0,
                ANIM_DURATION,
                bgFadeColorArea.getPaint(),
                hideAnimDoneRun));
        // Touches on the scroller are blocked before the slide starts. The slide moves it from its
        // current x to the canvas width, which takes it past the right edge.
        titleScroller.setBlockTouch(true);
        titleScroller.setSleekAnimView(new SAVtransX(
                titleScroller.getSleekX(), cInfo.width,
                ANIM_DURATION,
                ISleekDrawView.NO_DRAW));
    }

    @Override
    public void animateDismiss() {
        // Several triggers lead here, so this guard makes the unsubscribe and exit animation run
        // only once.
        if(alreadyDismissed) return;
        alreadyDismissed = true;

        // Unsubscribe
        Happening.removeListeners(mainCanvas.getActivityId(), "SoldadorBeacon.event.KidsTitleInfo.dlMode");
        // Animate
        mainCanvas.addPreDrawRun((cInfo) -> setDismissAnimations(cInfo));
    }
    /**
     * End callback of the show fade.
     */
    public ISleekDrawView postAnimUnBlockTouch = new ISleekDrawView() {
        @Override
        public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo cInfo) {
            titleScroller.setBlockTouch(false);
        }
    };
    public Runnable animateDismissRun = () -> {
        animateDismiss();
    };
    /**
     * End callback of the hide fade. Removal is deferred to the next pre-draw instead of running
     * during the draw pass.
     */
    private ISleekDrawView hideAnimDoneRun = new ISleekDrawView() {
        @Override
        public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo cInfo) {
            mainCanvas.addPreDrawRun(() -> {
                removeSleekAll();
                mainCanvas.removeCanvasDialog(KidsTitleInfo.this);
            });
        }
    };

    public KidsTitleInfoMenu getMenuBar() {
        return menuBar;
    }

    @Override
    public Sleek getISleekView() {
        return this;
    }
}
