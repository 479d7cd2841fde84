/*
 * Keeps decoded page thumbnails in memory, keyed by page index, and fills them on a background
 * thread pool. loadThumbCache queues one page, or every page from firstPage to lastPage when given
 * -1. Each queued task reads the thumbnail file bytes and records the page's pixel size on the
 * canvas. It then decodes an RGB_565 bitmap, at half size when the image is large or memory is
 * low, stores it and sends EVENT_THUMB_LOADED. getThumbFromCache and unload lock on the same
 * sparse array, and unload recycles every stored bitmap.
 */
package com.soldador.reader.page.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.SparseArray;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.RunObject;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.holder.PageHolder;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.bitmap.StBitmap;
import com.soldador.support.log.StLog;

public class ThumbCacheEagerLoad {

    /**
     * A thumb wider than 350 or taller than 450 pixels is decoded at half size, so 700x900 becomes
     * 350x450.
     */
    private static final int MAX_THUMB_WIDTH  = 350;
    private static final int MAX_THUMB_HEIGHT = 450;

    public static final String EVENT_THUMB_LOADED = Happening.getEventName(ThumbCacheEagerLoad.class,
            "EVENT_THUMB_LOADED");
    private Zcanvas mZcanvas;
    /**
     * Maps page index to decoded thumb; the lookup, the final store and unload all synchronize on
     * this array itself.
     */
    private final SparseArray<Bitmap> bitmapSparseArray = new SparseArray<>();

    /**
     * Inclusive page range walked when loadThumbCache gets index -1.
     */
    private int firstPage = 0;
    private int lastPage  = 0;

    public ThumbCacheEagerLoad(Zcanvas pZcanvas, int pFirst, int pLast) {
        mZcanvas = pZcanvas;

        firstPage = pFirst;
        lastPage = pLast;
    }

    /**
     * Returns null for a page that has not been decoded yet, or for any page after unload.
     */
    public Bitmap getThumbFromCache(int pPageIndex) {
        synchronized (bitmapSparseArray) {
            return bitmapSparseArray.get(pPageIndex);
        }
    }

    public void loadThumbCache(PageHolder pPageHolder, int pPageIndex) {
        if (mZcanvas.isKilled()) {
            return;
        }

        // An index of -1 queues every page in the range, so a range of 0 to 3 queues four tasks.
        if (pPageIndex == -1) {
            for (int i = firstPage; i <= lastPage; i++) {
                bgLoadPageToCache(pPageHolder.getIssueDataDownload(), i);
            }
        } else {
            bgLoadPageToCache(pPageHolder.getIssueDataDownload(), pPageIndex);
        }
    }

    private void bgLoadPageToCache(final IssueDataDownload pContentDownload, final int pPageIndex) {
        // This unlocked check only skips pages already cached; two calls before a decode finishes
        // can both queue a page, and the locked check in loadPageToCache decides which result is
        // kept.
        if (bitmapSparseArray.get(pPageIndex) != null) {
            return;
        }

        RunObject loadTask = new RunObject() {
            @Override
            public Object r(Object pBreakRun) {
                // The canvas may be killed between queuing and running, so the check is repeated
                // on the worker thread.
                if (mZcanvas.isKilled()) {
                    return null;
                }

                loadPageToCache(pContentDownload, pPageIndex);

                return null;
            }
        };
        SoldadorBg.get().poolThumbImage().execTask(loadTask);
    }

    private void loadPageToCache(IssueDataDownload pContentDownload, int pPageIndex) {
        if (bitmapSparseArray.get(pPageIndex) != null) {
            return;
        }

        byte[] pageData = StBitmap.getBitmapBytes(pContentDownload.getThumbFilePath(pPageIndex));
        if (pageData == null) {
            return;
        }
        Point pageImageSize = StBitmap.getBitmapSize(pageData);
        if (pageImageSize == null) {
            return;
        }
        // The page size reaches the canvas even if the decode below fails.
        mZcanvas.putPageSize(pPageIndex, pageImageSize);

        boolean veryLargeThumb = pageImageSize.x > MAX_THUMB_WIDTH || pageImageSize.y > MAX_THUMB_HEIGHT;

        if (StLog.LOG_ENABLED) StLog.log(ThumbCacheEagerLoad.class,
                "width", pageImageSize.x,
                "height", pageImageSize.y,
                "veryLargeThumb", veryLargeThumb);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, with no alpha.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        if (veryLargeThumb || !mZcanvas.getPageHolder().isMemoryStatusGood()) {
            // A sample size of 2 halves each side, which leaves a quarter of the pixels.
            bitmapOptions.inSampleSize = 2;
        }

        Bitmap pageImage = BitmapFactory.decodeByteArray(pageData, 0, pageData.length, bitmapOptions);
        if (pageImage == null) {
            return;
        }

        synchronized (bitmapSparseArray) {
            // If another task stored this page in the meantime, or the canvas was killed, the new
            // bitmap is recycled instead of kept.
            if (!mZcanvas.isKilled() && bitmapSparseArray.get(pPageIndex) == null) {
                bitmapSparseArray.put(pPageIndex, pageImage);
            } else {
                pageImage.recycle();
            }
        }

        // Notify rest of app
        Happening.sendEvent(AppActivity.getActivityId(), EVENT_THUMB_LOADED, pPageIndex);
    }

    /**
     * Recycles every cached bitmap and empties the map; bitmaps already returned by
     * getThumbFromCache are recycled too and can no longer be drawn.
     */
    public void unload() {
        synchronized (bitmapSparseArray) {
            Bitmap cacheBitmap;
            for (int i = 0; i < bitmapSparseArray.size(); i++) {
                cacheBitmap = bitmapSparseArray.valueAt(i);
                if (cacheBitmap != null) {
                    cacheBitmap.recycle();
                }
            }
            bitmapSparseArray.clear();
        }
    }
}
