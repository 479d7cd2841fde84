/*
 * Base for a reader page: an asynchronously loaded image view that holds its page id, its position
 * index and its PageHolder. Once its bitmap arrives, it positions itself according to the holder's
 * layout mode. Each positioning method lays pages side by side along x and, when fixSpace is set,
 * reports the page's size to the holder as scroller content size. The clip, render and tile hooks
 * here are empty defaults that return null or do nothing.
 */
package com.soldador.reader.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;

import com.soldador.lib.happening.Run;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.reader.page.holder.PageHolder;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;

public abstract class ReaderPage extends SleekAsyncImage {
//
// ---------- CONSTANTS ----------
//

    public static final int CONCURRENT_TILE_LOAD = 2;



//
// ---------- STATIC METHODS ----------
//

    public static ReaderPage buildMagazinePage(PageHolder pageHolder, String href, final int pageId, final int pageIndex) {
        // Every page built here is a ReaderPageImage.
        return new ReaderPageImage(pageHolder, pageId, pageIndex);
    }



    PageHolder pageHolder;

    int pageId;
    int pageIndex;



//
// ---------- CONSTRUCTORS ----------
//

    @SuppressWarnings("Convert2Lambda")
    public ReaderPage(PageHolder pageHolder, final int pageId, final int pageIndex) {
        super(SoldadorBg.get().poolSingleBeta(), null, true, 0, false, false, true, 0);

        setPaint(new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        // After the async bitmap loads, the page is positioned and its pre-draw state is
        // invalidated.
        setDoneLoadRun(canvasInfo -> {
            setPagePosition(canvasInfo);
            invalidatePreDrawRun();
        });
        // A null result from the async load leaves the page unloaded.
        setUnloadIfAsyncDataReturnNull(true);

        this.pageHolder = pageHolder;

        this.pageId = pageId;
        this.pageIndex = pageIndex;
    }



//
// ---------- PROTECTED METHODS ----------
//

    protected void setPagePosition(SleekCanvasInfo canvasInfo) {
        // Positions are based on the bitmap's pixel size, and only once it is loaded. A layout
        // mode other than 0, 1 or 2 leaves the bounds unchanged.
        if (bitmapLoaded) {
            // 0 = portrait, 1 = landscape one page, 2 = landscape spread
            switch (pageHolder.getLayoutMode()) {
                case 0:
                    setPagePositionPortrait(canvasInfo.width, bitmap.getWidth(), bitmap.getHeight(), true);
                    break;
                case 1:
                    setPagePositionLandscapeOnePage(canvasInfo.width, bitmap.getWidth(), bitmap.getHeight(), true);
                    break;
                case 2:
                    setPagePositionLandscapeSpreadMode(canvasInfo.width, bitmap.getWidth(), bitmap.getHeight(), true);
                    break;
            }
        }
    }



    public void setPagePositionPortrait(int canvasWidth, int pageWidth, int pageHeight, boolean fixSpace) {
        // Each page takes one canvas width, starting at index 1. For example, with a 1080 wide
        // canvas, index 3 starts at x = 2160.
        setSleekBounds(
                canvasWidth * (pageIndex - 1),
                0,
                pageWidth,
                pageHeight
        );

        if (fixSpace) {
            pageHolder.setScrollerContentSize(getSleekW(), getSleekH());
        }
    }

    public void setPagePositionLandscapeOnePage(int canvasWidth, int pageWidth, int pageHeight, boolean fixSpace) {
        setSleekBounds(
                canvasWidth * (pageIndex - 1),
                0,
                pageWidth,
                pageHeight
        );

        if (fixSpace) {
            pageHolder.setScrollerContentSize(getSleekW(), getSleekH());
        }
    }

    public void setPagePositionLandscapeSpreadMode(int canvasWidth, int pageWidth, int pageHeight, boolean fixSpace) {
        // Two pages share each canvas width. Odd indices start at the left of their half-width
        // slot. Even indices are shifted so their right edge meets the end of the slot. For
        // example, with canvas 2000 and pageWidth 700, index 2 gets x = 2000 + 300 = 2300 (ending
        // at 3000), and index 3 starts at 3000.
        int singleW = (int) (canvasWidth/2f);
        float x = singleW * pageIndex;
        if (pageIndex % 2 == 0) {
            // CENTER RIGHT
            x += singleW - pageWidth;
        }
        setSleekBounds(
                x,
                0,
                pageWidth,
                pageHeight
        );

        if (fixSpace) {
            pageHolder.setScrollerContentSize(getSleekW(), getSleekH());
        }
    }



//
// ---------- PUBLIC METHODS ----------
//

    public int getPageId() {
        return pageId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Default: there is no bitmap to clip.
     */
    public Bitmap getClippedBitmap(Run<int[], PointF> misc) {
        return null;
    }

    public void loadTilePage(SleekCanvasInfo canvasInfo) {
        // DO NOTHING
    }

    public Bitmap renderBitmap(int left, int top, int right, int bottom, int dwidth, int dheight) {
        return null;
    }

    public void unloadTilePage() {
        // DO NOTHING
    }
}
