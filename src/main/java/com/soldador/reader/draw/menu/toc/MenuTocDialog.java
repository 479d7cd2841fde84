/*
 * Builds a full-screen contents overlay and attaches it to the reader canvas as soon as it is
 * constructed. It stacks a header, a close icon, a scroll view holding one MenuTocCell per
 * two-page spread, and a footer, each resized to the canvas. The scroll offset and issue id are
 * static, so reopening the overlay for the same issue restores the previous scroll position. While
 * attached, the overlay listens for issue data, to reload the cells, and for back presses, to
 * dismiss itself; both listeners are removed when it is detached. dismissDialog saves the scroll
 * offset and removes the overlay before the next draw.
 */
package com.soldador.reader.draw.menu.toc;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVtransY;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.pod.api.gson.issues.GSONissueForReader;
import com.soldador.pod.issuedata.IssueDataPod;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.StIPillarBackPressed;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

/**
 * Full screen table of contents overlay showing page spread thumbnails with article titles.
 */
public class MenuTocDialog extends SleekBaseComposite {

    /**
     * Shared by all instances; written on dismiss and reset when a different issue is opened.
     */
    private static float scrollPosTop = 0f;
    private static float scrollIssueId = -1f;
    private ZreaderActivity readerActivity;
    private Zcanvas zCanvas;
    private MenuTocScrollView scrollView;
    private HappeningListener mMagListener;
    private HappeningListener mBackListener;

    public MenuTocDialog(
            final ZreaderActivity readerActivity
            , final Zcanvas zCanvas
            , int zpid
    ) {
        // Marks the dialog loaded before any child is added.
        super(true, 2147473647);
        this.readerActivity = readerActivity;
        this.zCanvas = zCanvas;

        // Scroll position is only restored when reopening for the same issue
        if (scrollIssueId != zpid) {
            scrollIssueId = zpid;
            scrollPosTop = 0f;
        }

        onSleekLoad(null);
        SleekColorArea backgroundArea = new SleekColorArea(0xff1c2737, false, false, true, false, 0);
        // The background fills the canvas and swallows taps so they do not reach the reader
        // underneath; each resize also recomputes the dialog's bounds.
        backgroundArea.setResizeListener((sl, ci) -> {
            sl.setSleekBounds(0, 0, ci.width, ci.height);
            calcBounds(null);
        });
        backgroundArea.getTouchHandler().setClickActionNone();
        addSleek(backgroundArea);
        SleekColorArea headerArea = new SleekColorArea(0xff1c2737, false, false, false, false, 0);
        headerArea.setResizeListener((sl, ci) -> {
            sl.setSleekBounds(0, 0, ci.width, (int) CompatScreen.getTopMenuHeight());
        });
        addSleek(headerArea);
        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        // The title's final bounds come from the post-apply run, which insets it to leave room for
        // the close icon on the left.
        titleText.getLayout().w(SL.W.MATCH_PARENT, StMainStyle.PADDING_LARGE * 2, headerArea).h(SL.H.MATCH_PARENT, 0, backgroundArea);
        titleText.getLayout().setPostApplyRun(ci -> {
            titleText.setSleekBounds(StMainStyle.PADDING_LARGE * 3, 0, headerArea.getSleekW() - StMainStyle.PADDING_LARGE * 4, headerArea.getSleekH());
        });
        titleText.setTextString(AppResources.getString(R.string.reader_contents))
                .setTextColor(0xffffffff)
                .setTextAlignInt(0)
                .setTextSize(StMainStyle.DIP_20)
                .setTextLineHeight(StMainStyle.DIP_24)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(titleText);
        SleekImageIcon closeIco = new SleekImageIcon(AppResources.getBitmap(R.drawable.menu_close_ico), false, true, false, 0);
        closeIco.getTouchHandler().setClickAction(
                null,
                null,
                () -> dismissDialog()
        );
        closeIco.getLayout()
                .x(SL.X.ABSOLUTE, StMainStyle.PADDING_SMALL, null)
                .y(SL.Y.POS_CENTER, 0, titleText);
        addSleek(closeIco);
        this.scrollView = new MenuTocScrollView(this, zCanvas);
        // The scroll view fills the space from the bottom of the header to the bottom of the
        // canvas, so it depends on the header's current bounds.
        this.scrollView.setResizeListener((sl, ci) -> {
            MenuTocDialog.this.scrollView.setSleekBounds(0, headerArea.getSleekH(), headerArea.getSleekW(), ci.height - headerArea.getSleekH());
        });
        addSleek(this.scrollView);

        SleekColorArea footerArea = new SleekColorArea(0xff1c2737, false, false, false, false, 0);
        // The footer spans from the scroll view's bottom edge to the canvas bottom.
        footerArea.setResizeListener((sl, ci) -> {
            int scrollViewH = (int) (scrollView.getSleekY() + scrollView.getSleekH());
            sl.setSleekBounds(
                    0,
                    scrollViewH,
                    scrollView.getSleekW(),
                    ci.height - scrollViewH
            );
        });
        addSleek(footerArea);

        // On attach, both listeners are registered and the dialog slides in from the bottom edge
        // to its own y over 200.
        this.setParentDidAddListener((sleek, parent) -> {
            addMagazineListener(sleek);
            addBackListener();
            sleek.addPreDrawRun((ci) -> {
                setSleekAnimView(
                        new SAVtransY(ci.height, getSleekY(), 200, ISleekDrawView.NO_DRAW)
                );
            });
        });

        // Detaching, including removal by dismissDialog, unregisters both listeners.
        this.setParentDidRemoveListener((sleek, parent) -> removeHappeningListeners());

        // Adding to the canvas fires the parent-add listener, so listeners and the slide-in start
        // from here.
        this.zCanvas.addSleek(this);
        fetchTocItems();
        StSegment.track("Tapped Table of Contents");
    }

    @Override
    public void onSleekCanvasResize(SleekCanvasInfo canvasInfo) {
        super.onSleekCanvasResize(canvasInfo);
        scrollView.onSleekLoad(canvasInfo);
    }

    public Zcanvas getZcanvas() {
        return zCanvas;
    }

    private void addBackListener() {
        // The listener below dismisses the dialog and hands this object back as its result; its
        // priority comes from getNextBackPriority at the time it is asked.
        IPillarBackPressed backPressed = new IPillarBackPressed() {
            @Override public int backPriority() {
                return StIPillarBackPressed.getNextBackPriority();
            }
            @Override public boolean onBackPressed() {
                return false;
            }
        };
        mBackListener = new HappeningListener(args -> {
            dismissDialog();
            return backPressed;
        }, IPillarBackPressed.ON_BACK_PRESSED, mSlkCanvas.getActivityId(),
                new int[]{mSlkCanvas.getActivityId(), mSlkCanvas.getUiParentId()}
        ).startListening();
    }

    private void addMagazineListener(final SleekCanvas sleekCanvas) {
        // Reloads the cells before the next draw when the pod delivers data for the issue being
        // read, but only while the dialog is still attached.
        mMagListener = IssueDataPod
                .get().podAddListener(
                        mag -> {
                            if (!mag.hasData()) return;
                            if (mag.getData().issueId != readerActivity.getIssueId()) return;
                            if (!addedToParent) return;
                            mSlkCanvas.addPreDrawRun(ci -> scrollView.onSleekLoad(ci));
                        },
                        AppActivity.getUiHandler(),
                        new int[]{sleekCanvas.getActivityId(), sleekCanvas.getUiParentId()}
                );
    }

    private void removeHappeningListeners() {
        StLog.log(MenuTocDialog.class, "removeMagazineListener", "CALLED");
        Happening.removeListener(mMagListener);
        mMagListener = null;
        Happening.removeListener(mBackListener);
        mBackListener = null;
    }

    private void fetchTocItems() {
        int pageCount = zCanvas.getPageHolder().getReaderPageImageCount();
        // One cell per spread, with even i from 2 to pageCount: a pageCount of 6 gives cells 2, 4
        // and 6, and the last hides its right cover when i equals pageCount.
        for (int i = 2; i <= pageCount; i = i + 2) {

            String title = "";
            int articleTitlePage = -1;
            // Every article starting on i or i + 1 is checked; if several match, the last one in
            // list order supplies the title and outline page. With no match, the title stays empty
            // and the page is -1, so the cell has no outline.
            for (GSONissueForReader.Article article : zCanvas.getArticles()) {
                if (article.startPage == i || article.startPage == i + 1) {
                    title = article.title;
                    articleTitlePage = article.startPage;
                }
            }

            MenuTocCell itemView = new MenuTocCell(
                    i,
                    title,
                    articleTitlePage,
                    getZcanvas(),
                    this,
                    false,
                    i == pageCount
            );
            scrollView.addSleek(itemView, false);
        }
        // Layout waits for the next pre-draw, when canvas sizes are known, and applies the saved
        // scroll offset.
        zCanvas.addPreDrawRun(canvasInfo -> {
            scrollView.layoutContent(canvasInfo, true, scrollPosTop);
            scrollView.onSleekLoad(canvasInfo);
        });
    }

    public void dismissDialog() {
        // The offset is saved before removal so the next dialog for this issue opens at the same
        // place.
        scrollPosTop = scrollView.getScrollY();
        zCanvas.addPreDrawRun(
                () -> {
                    zCanvas.removeSleek(MenuTocDialog.this);
                }
        );
    }

}
