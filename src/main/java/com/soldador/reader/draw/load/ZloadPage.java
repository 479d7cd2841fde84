/*
 * Covers the reader with a black full-canvas layer and, once a cover URL is known, the issue cover
 * scaled to fit and centred on it, while the canvas loads behind. The cover URL comes from the
 * local download record when there is one; otherwise it comes from an issues API request whose
 * result is handled on the UI handler. A spinner is shown while content is still missing and is
 * kept above the cover. animDismiss sets isDismissed, holds the black layer, fades it and the
 * cover out, removes this page from its parent and shows the reader tutorial. Touches are held
 * here until the canvas is loaded and the page is dismissed.
 */
package com.soldador.reader.draw.load;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.tutorial.EngagingReaderTutorial;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.sleekviews.SleekFrescoBitmap;

// Shows a black background behind an issue cover, used when loading a reader page
public class ZloadPage extends SleekBaseComposite {

    // ============================================
    // Fields
    // ============================================
    private static final int ANIM_DURATION_LONG = 800;

    private boolean isCanvasLoaded = false;
    private boolean isDismissed = false;
    private SleekFrescoBitmap issueImage;
    private ZloadSpinner loadSpinner = null;

    private SleekColorArea bgRect;

    // ============================================
    // Constructor
    // ============================================
    public ZloadPage(int issueId) {
        super(true, Integer.MAX_VALUE - 9999);
        setLoadOnAdd(true);
        setUnloadOnRemove(true);
        setDimensionIgnoreBounds(true);
        // On each resize, both this composite and the black background are stretched to the full
        // canvas, so the cover sizing below always reads the current canvas size through bgRect.
        setResizeListener((sleek, canvasInfo) -> {
            setSleekBounds(0, 0, canvasInfo.width, canvasInfo.height);
            bgRect.setSleekBounds(0, 0, canvasInfo.width, canvasInfo.height);
        });
        bgRect = new SleekColorArea(0xFF000000, false, true, false, false, 0);
        addSleek(bgRect);

        // Get issue cover url
        IssueDataDownload download = IssueDataDownload.getDownload(issueId);
        if(download != null) {
            // The cover is shown straight from the record even when the download is incomplete,
            // and the spinner then sits on top of it.
            if(!download.isDownloadComplete()) {
                // Only add load spinner if not everything has been downloaded
                addSleek(loadSpinner = new ZloadSpinner());
            }
            addIssueImage(download.issue.coverUrl, download.issue.coverRatio);
        } else {
            // With no local download record, the spinner is always shown and the cover waits for
            // the API reply. A reply without a payload adds no cover, so only the spinner and the
            // black layer remain.
            addSleek(loadSpinner = new ZloadSpinner());
            ApiPod.get().GETissues(issueId).addListener(issueApiDeed -> {
                if (!issueApiDeed.hasPayload()) return;
                addIssueImage(issueApiDeed.getPayload().data().issue.coverUrl,
                        issueApiDeed.getPayload().data().issue.coverRatio);
            }, AppActivity.getUiHandler());
        }
    }

    // ============================================
    // Private methods
    // ============================================
    private void addIssueImage(String coverUrl, float coverRatio) {
        // An API reply that arrives after animDismiss has started must not add a cover to a page
        // that is fading away.
        if(isDismissed) return;
        if(TextUtils.isEmpty(coverUrl)) return;
        issueImage = new SleekFrescoBitmap(0, false, false, true, 0);
        issueImage.setFadeAnimOnLoad(false);
        issueImage.setBitmapUrl(coverUrl);
        // Fits the cover inside the background while keeping its ratio, and runs after each layout
        // of the image. For example, a 1080x1920 background with a ratio of 0.75 gives a width of
        // 1920*0.75 = 1440, which is more than 1080. So the width becomes 1080, the height becomes
        // 1080/0.75 = 1440, and the cover is placed at x 0, y (1920-1440)/2 = 240.
        ISleekAnimRun sizeRun = canvasInfo -> {
            int w = (int) (bgRect.getSleekH() * coverRatio);
            int h = bgRect.getSleekH();
            if (w > bgRect.getSleekW()) {
                w = bgRect.getSleekW();
                h = (int) (bgRect.getSleekW() / coverRatio);
            }
            issueImage.setSleekBounds((bgRect.getSleekW() - w) / 2.0F, (bgRect.getSleekH() - h) / 2.0F, w, h);
            issueImage.onSleekLoad(canvasInfo);
            if (StLog.LOG_ENABLED)
                StLog.log(ZloadPage.class, "issueImage | X", issueImage.getSleekX(),
                        "Y", issueImage.getSleekY(), "W", issueImage.getSleekW(), "H",
                        issueImage.getSleekH(), "isLoaded", issueImage.isSleekLoaded(),
                        "isBitmapLoaded", issueImage.isBitmapLoaded());
        };
        issueImage.getLayout().setPostApplyRun(sizeRun);
        addSleek(issueImage);
        // Removing the spinner and adding it again puts it after the cover in the child list, so
        // it stays above the image if children draw in the order they were added.
        if(this.loadSpinner != null) {
            removeSleek(loadSpinner);
            addSleek(this.loadSpinner);
        }
    }

    // ============================================
    // Public methods
    // ============================================
    public void animDismiss(Zcanvas zCanvas) {
        // Set first so that a pending cover load started in the constructor returns early.
        isDismissed = true;
        removeSleek(loadSpinner);
        // A fade from 255 to 255 over 800 ms changes nothing and acts as a hold before its
        // callback. The callback then fades the background in 170 ms and the cover in 800 ms, and
        // removes the page when the cover fade ends. With no cover, the page is removed at once.
        // The tutorial is shown at the end of the hold, not after the fades.
        bgRect.setSleekAnimView(new SAVfade(255, 255, ANIM_DURATION_LONG, bgRect.getPaint(), (sleek, canvas, canvasInfo) -> {
            if(issueImage != null) {
                // Remove background and issueImage
                bgRect.setSleekAnimView(new SAVfade(255, 0, 170, bgRect.getPaint(), ISleekDrawView.NO_DRAW));
                issueImage.setSleekAnimView(new SAVfade(255, 0, ANIM_DURATION_LONG, issueImage.getPaint(), (sleek1, canvas1, canvasInfo1) -> ZloadPage.this.parentRemove(true)));
            } else {
                ZloadPage.this.parentRemove(true);
            }
            // Show reader tutorial
            EngagingReaderTutorial.showTutorial(zCanvas);
        }));
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo canvasInfo) {
        // Returns false only once both flags are true. Before that, every touch is reported as
        // handled here, so it does not reach the reader beneath.
        return !isCanvasLoaded || !isDismissed;
    }

    public void setCanvasLoaded(boolean canvasLoaded) {
        this.isCanvasLoaded = canvasLoaded;
    }
}
