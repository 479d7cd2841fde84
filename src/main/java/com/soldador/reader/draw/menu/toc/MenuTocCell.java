/*
 * Draws one table-of-contents cell: a two-page thumbnail spread with a page label, an optional
 * article title and a green outline on the page where that article starts. The cell is built in
 * the constructor, and setSleekBounds positions every child from the cell's width and the issue's
 * cover ratio. Thumbnails load from the page holder's cache, fade in and then remove the shared
 * placeholder. While the cell is attached, a thumbnail-loaded event for one of its two pages
 * reloads it before the next draw. Tapping the spread dismisses the owning dialog, if there is
 * one, and jumps the reader to the tapped page.
 */
package com.soldador.reader.draw.menu.toc;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.ReaderPage;
import com.soldador.reader.page.cache.ThumbCacheEagerLoad;
import com.soldador.reader.style.StZreaderStyle;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewDrawable;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.rudi.view.RudiPlaceholderDrawable;

public class MenuTocCell extends SleekBaseComposite {

    /**
     * Supplies the page holder for thumbnails and navigation, and the issue cover ratio used for
     * sizing.
     */
    private Zcanvas mZcanvas;
    /**
     * May be null; layout and the page label then use the compact form, and a tap dismisses
     * nothing.
     */
    private MenuTocDialog tocDialog;
    private SleekColorArea boundsArea;
    private SleekText mTitleText;
    private SleekText mPageText;
    /**
     * Page this cell was created for; it may be odd, in which case the spread starts one page
     * earlier.
     */
    private int mTocPage;
    private String mTocTitle;
    /**
     * Start page of the article shown in the title, or -1 when the spread has none; this decides
     * whether the outline exists and which half it covers.
     */
    private int mTocArticlePage;
    private SleekAsyncImage westPage;
    private SleekAsyncImage eastPage;
    private SleekColorArea mOverlayTocPage;
    private SleekColorArea overlayButton;
    private SleekViewDrawable mPlaceholder;
    /**
     * Set once the placeholder has been removed, so removePlaceholder never removes it twice.
     */
    private boolean mDismissedPlaceholder = false;
    private boolean mHideLeftCover;
    private boolean mHideRightCover;
    /**
     * Kept so the listener can be replaced on each attach and dropped on detach.
     */
    private HappeningListener mThumbLoadListener;

    public MenuTocCell(
            final int tocPage
            , String tocTitle
            , int tocArticlePage
            , final Zcanvas zcanvas
            , MenuTocDialog tocDialog
            , boolean hideLeftCover
            , boolean hideRightCover
    ) {
        // Only the children added below give the cell its content; mTocArticlePage is read later
        // to pick the outline side.
        super(false, 0);
        this.mZcanvas = zcanvas;
        this.tocDialog = tocDialog;
        this.mTocPage = tocPage;
        this.mTocTitle = tocTitle;
        this.mTocArticlePage = tocArticlePage;
        this.mHideLeftCover = hideLeftCover;
        this.mHideRightCover = hideRightCover;

        // Invisible area whose height is the cover height plus the text area; the title is
        // positioned against its bottom.
        boundsArea = new SleekColorArea(0xFF0000, false, false, false, true, 0);
        addSleek(boundsArea);

        mPlaceholder = new SleekViewDrawable(
                new RudiPlaceholderDrawable()
                , false, false, false, 0
        );
        addSleek(mPlaceholder);

        // Thumbnails are shown as spreads, starting on an even page
        final int thumbPage = tocPage % 2 != 0 ? tocPage - 1 : tocPage;
        westPage = new SleekAsyncImage(
                SoldadorBg.get().poolThumbImage()
                , key -> this.mZcanvas.getPageHolder().getThumbFromCache(thumbPage)
                , false, 0, false, false, true, 0
        );
        // Cached bitmaps come from the thumbnail cache, so unloading this view leaves them intact.
        westPage.setRecycleBitmapOnUnload(false);
        // Starts fully transparent so the first successful load can fade it in.
        westPage.getPaint().setAlpha(0);
        // Runs after each load attempt: a failed attempt unloads the view again, and a successful
        // one fades in only if the image is still invisible, so later reloads do not restart the
        // fade.
        westPage.setDoneLoadRun(sleek -> {
            if (!westPage.isBitmapLoaded()) {
                westPage.onSleekUnload();
            } else {
                if (westPage.getPaint().getAlpha() == 0) {
                    westPage.setSleekAnimView(
                            new SAVfade(0, 255, 250, westPage.getPaint(), (sl, cSl, ci) -> {
                                removePlaceholder();
                            })
                    );
                }
            }
        });
        westPage.getPaint().setFilterBitmap(true);
        westPage.getPaint().setDither(true);
        // The view is still created when hidden, because isSleekLoaded, removePlaceholder and
        // layout read its state and size.
        if (!mHideLeftCover) addSleek(westPage);

        // Same setup as the west page, but for the odd page of the spread.
        eastPage = new SleekAsyncImage(
                SoldadorBg.get().poolThumbImage()
                , key -> this.mZcanvas.getPageHolder().getThumbFromCache(thumbPage + 1)
                , false, 0, false, false, true, 0
        );
        eastPage.setRecycleBitmapOnUnload(false);
        eastPage.getPaint().setAlpha(0);
        eastPage.setDoneLoadRun(sleek -> {
            if (!eastPage.isBitmapLoaded()) {
                eastPage.onSleekUnload();
            } else {
                if (eastPage.getPaint().getAlpha() == 0) {
                    eastPage.setSleekAnimView(
                            new SAVfade(0, 255, 250, eastPage.getPaint(), (sl, cSl, ci) -> {
                                removePlaceholder();
                            })
                    );
                }
            }
        });
        eastPage.getPaint().setFilterBitmap(true);
        eastPage.getPaint().setDither(true);
        if (!mHideRightCover) addSleek(eastPage);

        // Only spreads that contain an article start get the outline, so mOverlayTocPage stays
        // null otherwise.
        if (mTocArticlePage > -1) {
            mOverlayTocPage = new SleekColorArea(0xff2fb798, true, true, false, false, 0);
            mOverlayTocPage.setRounded(true, StMainStyle.DIP_2);
            mOverlayTocPage.getPaint().setStyle(Paint.Style.STROKE);
            mOverlayTocPage.getPaint().setStrokeWidth(StMainStyle.DIP_4);
            addSleek(mOverlayTocPage);
        }

        mPageText = new SleekText(true);
        addSleek(mPageText);

        mTitleText = new SleekText(true);
        addSleek(mTitleText);

        // Transparent layer over the spread that catches touches and dims while pressed.
        overlayButton = new SleekColorArea(0xff353540, true, true, true, false, 0);
        overlayButton.getPaint().setAlpha(0);

        Runnable runOnClick = () -> {
            if (tocDialog != null) tocDialog.dismissDialog();

            // Picks the page under the touch: the east page when the west cover is hidden or when
            // the touch began right of the west image. With thumbPage 4, a west width of 200 and a
            // touch at x 250, gotoPage becomes 5, then it is clamped to the last page.
            int gotoPage = thumbPage;
            if (this.mHideLeftCover || this.overlayButton.getTouchHandler().getEventStartX() > this.westPage.getSleekW()) gotoPage++;
            if (gotoPage > zcanvas.getPageHolder().getPageLast()) {
                gotoPage = zcanvas.getPageHolder().getPageLast();
            }
            ReaderPage readerPage = zcanvas.getPageHolder().getReaderPageImageFromId(gotoPage);
            // Nothing happens if the page holder has no reader page for that id.
            if (readerPage != null) {
                zcanvas.getPageHolder().goToReaderPage(readerPage, true);
            }
        };

        // The first two callbacks fade the dim layer from its current alpha to 155 and back to 0
        // over 250; the third runs the navigation above.
        overlayButton.getTouchHandler().setClickAction(
                () -> {
                    this.overlayButton.setSleekAnimView(
                            new SAVfade(this.overlayButton.getPaint().getAlpha(), 155, 250, this.overlayButton.getPaint(), ISleekDrawView.NO_DRAW)
                    );
                }, () -> {
                    this.overlayButton.setSleekAnimView(
                            new SAVfade(this.overlayButton.getPaint().getAlpha(), 0, 250, this.overlayButton.getPaint(), ISleekDrawView.NO_DRAW)
                    );
                },
                runOnClick
        );
        addSleek(overlayButton);

        // The previous listener is removed first, so attaching again never leaves two listeners
        // registered.
        this.setParentDidAddListener((sleek, parent) -> {
            Happening.removeListener(mThumbLoadListener);
            Happening.addListener(
                    mThumbLoadListener = new HappeningListener(
                    argument -> {
                        // Once both halves are loaded, further events are ignored.
                        if (eastPage.isBitmapLoaded() && westPage.isBitmapLoaded()) return null;
                        if (!(argument instanceof Integer)) return null;
                        int j = (Integer) argument;
                        // Only events for this spread's two pages trigger work; the reload and
                        // relayout are deferred until the next pre-draw on the canvas.
                        if (j >= thumbPage && j <= thumbPage + 1) mZcanvas.addPreDrawRun(
                                ci -> {
                                    onSleekLoad(ci);
                                    requestLayout();
                                }
                        );
                        return null;
                    },
                    ThumbCacheEagerLoad.EVENT_THUMB_LOADED,
                    AppActivity.getActivityId(),
                    new int[0]
            )
            );
        });

        // Detaching stops event delivery, so a detached cell is not reloaded.
        this.setParentDidRemoveListener((sl, parent) -> {
            Happening.removeListener(mThumbLoadListener);
            mThumbLoadListener = null;
        });
    }

    /**
     * Removes the placeholder once the visible half or halves are loaded: the west image alone
     * when the right cover is hidden, the east alone when the left is hidden, otherwise both.
     */
    private void removePlaceholder() {
        if (mDismissedPlaceholder) return;
        if ((mHideRightCover && westPage.isBitmapLoaded()) || (mHideLeftCover && eastPage.isBitmapLoaded()) || (westPage.isBitmapLoaded() && eastPage.isBitmapLoaded())) {
            mDismissedPlaceholder = true;
            mPlaceholder.parentRemove(true);
        }
    }

    @Override
    public boolean isSleekLoaded() {
        return loaded && eastPage.isBitmapLoaded() && westPage.isBitmapLoaded();
    }

    @Override
    public void onSleekLoad(SleekCanvasInfo canvasInfo) {
        loaded = true;
        int viewIndex = 0;
        this.shouldDraw = true;
        while (viewIndex < this.views.size()) {
            ((Sleek) this.views.get(viewIndex)).onSleekLoad(canvasInfo);
            viewIndex++;
        }
    }

    @Override
    public void drawView(Sleek view, Canvas canvas, SleekCanvasInfo canvasInfo) {
        super.drawView(view, canvas, canvasInfo);
    }

    @Override
    public void setSleekBounds(float left, float top, int w, int h) {
        super.setSleekBounds(left, top, w, h);
        int w2 = tocDialog == null && (mHideLeftCover || mHideRightCover) ? sleekW : (int) ((float) sleekW / 2f);
        float currLeft = w2;
        int coverMaxHeight = (int) (currLeft / mZcanvas.getIssueDataDownload().issue.coverRatio);

        // In the dialog, a one-page spread gets a touch area only over its single page; everywhere
        // else it covers the full width.
        if (tocDialog != null) {
            if (mHideLeftCover) {
                overlayButton.setSleekBounds(0, 0, w2, coverMaxHeight);
            } else if (mHideRightCover) {
                overlayButton.setSleekBounds(0, 0, w2, coverMaxHeight);
            } else {
                overlayButton.setSleekBounds(0, 0, sleekW, coverMaxHeight);
            }
        } else {
            overlayButton.setSleekBounds(0, 0, sleekW, coverMaxHeight);
        }

        // The placeholder covers exactly the touch area, so it hides the spot where thumbnails
        // will appear.
        mPlaceholder.setSleekBounds(overlayButton.getSleekX(), overlayButton.getSleekY(), overlayButton.getSleekW(), overlayButton.getSleekH());

        boundsArea.setSleekBounds(0, 0, sleekW, StZreaderStyle.MENU_TOC_SCROLL_CELL_TEXT_AREA_HEIGHT + coverMaxHeight);

        westPage.setSleekBounds(0, 0, w2, coverMaxHeight);

        // With the west cover hidden, the east page moves to x 0; with the east cover hidden, it
        // gets no bounds here.
        if (mHideLeftCover) {
            eastPage.setSleekBounds(0, 0, w2, coverMaxHeight);
        } else if (!mHideRightCover) {
            eastPage.setSleekBounds(currLeft, 0, w2, coverMaxHeight);
        }

        // Labels use the even first page of the spread, matching thumbPage.
        int adjPage = this.mTocPage;
        if (adjPage % 2 != 0) adjPage -= 1;

        String pageString;
        if (tocDialog != null) {
            if (mHideRightCover) {
                pageString = AppResources.getString(R.string.general_page) + " " + (adjPage);
            } else {
                // The post-increment prints the even page and then the odd one: tocPage 5 yields
                // "Page 4-5".
                pageString = AppResources.getString(R.string.general_page) + " " + (adjPage++) + "-" + (adjPage);
            }
        } else {
            // Outside the dialog, page 0 is labelled "1", a one-page spread shows one number, and
            // others show a range such as "4 - 5".
            if (adjPage == 0) {
                pageString = "1";
            } else if (mHideRightCover) {
                pageString = "" + (adjPage);
            } else {
                pageString = (adjPage++) + " - " + (adjPage);
            }
        }

        mPageText.setText(pageString, 0xffeeeeee, sleekW, StMainStyle.DIP_14, StMainStyle.DIP_14, -1f, StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, 2, true, false);
        if (tocDialog != null) {
            // In the dialog the label is left-aligned; otherwise it is centered using its measured
            // width. Either way it sits just below the west image.
            mPageText.setSleekBounds(0, westPage.getSleekY() + westPage.getSleekH() + StZreaderStyle.MENU_TOC_SCROLL_CELL_TITLE_TEXT_MARGIN_TOP, 0, 0);
        } else {
            mPageText.setSleekBounds((sleekW - mPageText.getSleekW()) / 2f, westPage.getSleekY() + westPage.getSleekH() + StZreaderStyle.MENU_TOC_SCROLL_CELL_TITLE_TEXT_MARGIN_TOP, 0, 0);
        }

        mTitleText.setText(mTocTitle, 0xffffffff, sleekW, StMainStyle.DIP_14, StMainStyle.DIP_14, -1f, StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, 2, true, false);
        // The title is anchored to the bottom of the bounds area instead of following the page
        // label.
        mTitleText.setSleekBounds(0, boundsArea.getSleekH() - mTitleText.getSleekH() - StZreaderStyle.MENU_TOC_SCROLL_CELL_PAGE_TEXT_MARGIN_BOTTOM, 0, 0);

        if (mOverlayTocPage != null) {
            // An even article start page is outlined on the west image and an odd one on the east
            // image.
            if (mTocArticlePage % 2 == 0) {
                mOverlayTocPage.setSleekBounds(westPage.getSleekX(), westPage.getSleekY(), westPage.getSleekW(), westPage.getSleekH());
            } else {
                mOverlayTocPage.setSleekBounds(eastPage.getSleekX(), eastPage.getSleekY(), eastPage.getSleekW(), eastPage.getSleekH());
            }
        }

        // Recomputes the composite's own bounds from the children positioned above.
        this.calcBounds(null);
    }

}
