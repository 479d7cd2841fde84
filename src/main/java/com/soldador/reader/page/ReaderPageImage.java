/*
 * Image-backed reader page. It decodes the page image from the downloaded issue file in the async
 * bitmap run, shrinking it for screen size, free memory and the maximum bitmap size, and records
 * the page size in the Zcanvas. Positioning scales that recorded size to fit the canvas for the
 * current layout mode. When the issue has a crossword on this page, a ReaderCrosswordPage follows
 * the page's bounds, draws over it and receives touch calls. Drawing switches between a filtering
 * paint and a plain paint, depending on whether the bitmap is shown at 1:1.
 */
package com.soldador.reader.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.crossword.BizCrossword;
import com.soldador.biz.crossword.BizCrosswordBox;
import com.soldador.lib.happening.Run;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.crossword.ReaderCrosswordPage;
import com.soldador.reader.page.holder.PageHolder;
import com.soldador.support.app.AppContext;
import com.soldador.support.bitmap.StBitmap;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.util.StMemory;

@SuppressWarnings("Convert2Lambda")
public class ReaderPageImage extends ReaderPage {

    /**
     * Set on the first draw with a loaded bitmap and cleared on unload. Only then does drawView
     * skip off-screen pages.
     */
    private boolean hasDrawnBitmap = false;

    /**
     * True only when a crossword was found for this page; every crossword call checks it before
     * using mCrosswordPage.
     */
    private boolean mHasCrossword = false;

    private ReaderCrosswordPage mCrosswordPage = null;

    // Filtered paint for scaled drawing, plain paint for 1:1 drawing
    private Paint scaledPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Paint unscaledPaint = new Paint();
    /**
     * Tracks which paint is set, so setPaint runs only when the choice changes.
     */
    private boolean scaledPaintActive;



//
// ---------- CONSTRUCTORS ----------
//

    ReaderPageImage(PageHolder pageHolder, final int pageId, final int pageIndex) {
        super(pageHolder, pageId, pageIndex);

        setPaint(scaledPaint);
        scaledPaintActive = true;

        // A cancelled load returns null before decoding. Exceptions are logged and also return
        // null, so in both cases the page stays unloaded.
        setBitmapRun(misc -> {
            if(asyncData.cancelLoad) {
                return null;
            }
            try {
                Bitmap bitmap = loadFullBitmap();
                invalidateSafe();

                return bitmap;
            } catch (Exception e1) {
                e1.printStackTrace();
                StLog.logException(e1);
                return null;
            }
        });


        final int issueId = pageHolder.getIssueDataDownload().issueId;
        // The crossword is looked up by issue id, then by this page's id.
        if(    SoldadorBiz.getCrosswordHandler().hasCrosswords(issueId)
        ) {

            final BizCrossword bizCrossword = SoldadorBiz.getCrosswordHandler().getCrossword(issueId, pageId);
            if (bizCrossword != null) {
                mHasCrossword = true;
                mCrosswordPage = new ReaderCrosswordPage(pageHolder.getZCanvas(), bizCrossword);
            }

        }

    }



    public boolean hasCrossword() {
        return mHasCrossword;
    }

    public boolean handleCrosswordTouchStart(float x, float y) {
        if(!mHasCrossword) return false;

        // Without a crossword, touches are not consumed and false is returned.
        return mCrosswordPage.handleCrosswordTouchStart(x, y);
    }

    public void handleCrosswordTouchEnd(float x, float y) {
        if(!mHasCrossword) return;

        mCrosswordPage.handleCrosswordTouchEnd();
    }

    public BizCrosswordBox getSelectedCrosswordBox() {
        if(!mHasCrossword) return null;

        return mCrosswordPage.getSelectedCrosswordBox();
    }


    @Override
    public void onSleekUnload() {
        super.onSleekUnload();
        // Resets so a reloaded page is not skipped by the off-screen test before it draws again.
        hasDrawnBitmap = false;
    }

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        super.setSleekBounds(x, y, w, h);

        // Runs after super, so the crossword overlay gets the same rectangle the page has just
        // taken.
        if(mHasCrossword) mCrosswordPage.setSleekBounds(
                sleekX,
                sleekY,
                sleekW,
                sleekH
        );
    }



    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {

        // Once drawn, a page whose horizontal span, offset by the scroller position divided by its
        // scale, lies outside 0..canvas width is not drawn.
        if (hasDrawnBitmap) {
            float leftPos = getSleekX() + (canvasInfo.scrollerPosLeft / canvasInfo.scrollerScaleX);
            float rightPos = leftPos + getSleekW();
            if (leftPos > canvasInfo.width || rightPos < 0) {
                return;
            }
        }

        if(bitmapLoaded) {

            //
            // FILTERING CHECK
            //
            hasDrawnBitmap = true;
            // Compares the on-screen width with the bitmap width. A 1080 wide page at scale 1.0
            // with a 1080 pixel bitmap uses the plain paint. At scale 2.0, 2160 differs, so the
            // filtering paint is used.
            int scaleW = Math.round(getSleekW() * canvasInfo.scrollerScaleX);
            if (scaleW == bitmap.getWidth()) {
                if (scaledPaintActive) {
                    scaledPaintActive = false;
                    setPaint(unscaledPaint);
                }
            } else if (!scaledPaintActive) {
                scaledPaintActive = true;
                setPaint(scaledPaint);
            }

        }

        super.drawView(sleek, canvas, canvasInfo);

        // Drawn after the page so the crossword sits on top of the image.
        if (bitmapLoaded && mHasCrossword) {
            mCrosswordPage.onSleekDraw(canvas, canvasInfo);
        }
    }

    public void clearCrosswordEditMode() {
        if (mHasCrossword) mCrosswordPage.clearCrosswordEditMode();
    }



//
// ---------- PROTECTED METHODS ----------
//

    @Override
    protected void setPagePosition(SleekCanvasInfo canvasInfo) {
        // Replaces the base class's bitmap-size positioning with fitting to the whole canvas size.
        setPagePositionImageScaled(canvasInfo.width, canvasInfo.height, true);
    }



    public void setPagePositionImageScaled(int canvasWidth, int canvasHeight, boolean fixSpace) {
        if(!bitmapLoaded) return;

        // Uses the size stored by loadFullBitmap, not the bitmap's own size. widthPercentage is
        // width divided by height.
        Point bitmapSize = pageHolder.getZCanvas().getFullPageSize(pageId);
        float widthPercentage = bitmapSize.x / (float) bitmapSize.y;

        // Layout mode 2 = landscape spread, 1 = landscape one page, otherwise portrait
        if(pageHolder.getLayoutMode() == 2) {

            // Spread mode fits the canvas height, but caps each page at half the canvas width. For
            // example, on 2400x1500 with ratio 0.9, the width 1350 doubles to 2700 > 2400, so the
            // page becomes 1200 x round(1200/0.9) = 1333.
            int imageWidth = Math.round(canvasHeight * widthPercentage);
            int imageHeight = canvasHeight;
            if (imageWidth*2f > canvasWidth) {
                imageWidth = (int) (canvasWidth/2f);
                imageHeight = Math.round(imageWidth / widthPercentage);
            }
            setPagePositionLandscapeSpreadMode(canvasWidth, imageWidth, imageHeight, fixSpace);

        } else if (pageHolder.getLayoutMode() == 1) {

            // ALWAYS FIX WIDTH IN LANDSCAPE ONE PAGE MODE
            int imageWidth = canvasWidth;
            // Width always fills the canvas; height follows the ratio with no cap.
            int imageHeight = Math.round(canvasWidth / widthPercentage);
            setPagePositionLandscapeOnePage(canvasWidth, imageWidth, imageHeight, fixSpace);

        } else {

            int imageWidth = canvasWidth;
            int imageHeight = Math.round(canvasWidth / widthPercentage);
            // Portrait fits inside the canvas. For example, on 1080x1920 with ratio 0.5, height
            // 2160 exceeds 1920, so the page becomes 960x1920.
            if (imageHeight > canvasHeight) {
                imageHeight = canvasHeight;
                imageWidth = Math.round(canvasHeight * widthPercentage);
            }
            setPagePositionPortrait(canvasWidth, imageWidth, imageHeight, fixSpace);

        }

    }

    @Override
    public Bitmap getClippedBitmap(Run<int[], PointF> misc) {
        if(!bitmapLoaded) return null;
        // The callback receives the bitmap size and must return six ints in the order left, top,
        // right, bottom, dwidth, dheight.
        PointF point = new PointF(bitmap.getWidth(), bitmap.getHeight());
        int[] rectArray = misc.r(point);
        return renderBitmap(
                rectArray[0],
                rectArray[1],
                rectArray[2],
                rectArray[3],
                rectArray[4],
                rectArray[5]
        );
    }

    @Override
    public Bitmap renderBitmap(int left, int top, int right, int bottom, int dwidth, int dheight) {
        // Needs both the view and its bitmap loaded; a failing region copy yields null.
        if(loaded && bitmapLoaded) {
            try {
                return StBitmap.createBitmapRegion(bitmap, left, top, right, bottom, dwidth, dheight);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private Bitmap loadFullBitmap() {
        // Returns null when the page was unloaded before the async run started.
        if (!loaded) return null;
        byte[] bytes = StBitmap.getBitmapBytes(pageHolder.getIssueDataDownload().getImageFilePath(pageId));
        Point bitmapSize = StBitmap.getBitmapSize(bytes);
        // Bytes whose image size cannot be read produce no bitmap.
        if(bitmapSize == null) return null;

        Point deviceSize = CompatScreen.getDeviceRealScreenSize(AppContext.get());
        // Images wider than three times the shorter screen side are shrunk by 1.5. For example, a
        // 1080 short side sets the limit at 3240, so a 4000 wide image is shrunk.
        int minSize = (int) (Math.min(deviceSize.x, deviceSize.y) * 3.0f);

        boolean scaleDown = bitmapSize.x > minSize;

        if (StLog.LOG_ENABLED) StLog.log(ReaderPageImage.class, "fullPageSize.x", bitmapSize.x, "maxImageWidth", minSize, "shouldDownScale", scaleDown);

        if(scaleDown) {
            Point size = new Point();
            // The stored size is the header size divided by 1.5. For example, 4000x5600 is stored
            // as 2666x3733.
            size.x = (int) (bitmapSize.x / 1.5f);
            size.y = (int) (bitmapSize.y / 1.5f);
            pageHolder.getZCanvas().putFullPageSize(pageId, size);
        } else {
            pageHolder.getZCanvas().putFullPageSize(pageId, bitmapSize);
        }

        // Sub sampled if not enough memory
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel. If twice the needed bytes exceed available memory, the
        // decode is done at half width and half height.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        long bytesNeeded = StMemory.getBytesForBitmap565(bitmapSize.x, bitmapSize.y);
        if(bytesNeeded * 2 > StMemory.getAvailableMemory()) {
            bitmapOptions.inSampleSize = 2;
        }
        Bitmap fullBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);

        if (scaleDown) {
            int w = (int) (fullBitmap.getWidth() / 1.5f);
            int h = (int) (fullBitmap.getHeight() / 1.5f);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(fullBitmap, w, h, true);
            // The full-size decode is recycled once the scaled copy exists, so only one of them is
            // kept.
            fullBitmap.recycle();
            fullBitmap = scaledBitmap;
        }

        if (StLog.LOG_ENABLED) StLog.log(ReaderPageImage.class, "MAX BITMAP SIZE | w", Zcanvas.Companion.getBitmapMaxWidth(), "h", Zcanvas.Companion.getBitmapMaxHeight());

        // Width is capped first, then height, each time keeping the ratio. For example, with a
        // 2048x2048 maximum, 2666x3733 becomes 2048x2867, then 1462x2048.
        if(    (fullBitmap.getWidth() > Zcanvas.Companion.getBitmapMaxWidth() || fullBitmap.getHeight() > Zcanvas.Companion.getBitmapMaxHeight())
                ) {

            float floatPart;
            int targetW = fullBitmap.getWidth();
            int targetH = fullBitmap.getHeight();

            if(targetW > Zcanvas.Companion.getBitmapMaxWidth()) {
                floatPart = targetW / (float) Zcanvas.Companion.getBitmapMaxWidth();
                targetW = Zcanvas.Companion.getBitmapMaxWidth();
                targetH = (int) (targetH / floatPart);
            }
            if(targetH > Zcanvas.Companion.getBitmapMaxHeight()) {
                floatPart = targetH / (float) Zcanvas.Companion.getBitmapMaxHeight();
                targetH = Zcanvas.Companion.getBitmapMaxHeight();
                targetW = (int) (targetW / floatPart);
            }

            if (StLog.LOG_ENABLED) StLog.log(ReaderPageImage.class, "SCALE DOWN TO MAX BITMAP SIZE | width", fullBitmap.getWidth(), "height", fullBitmap.getHeight(), "targetW", targetW, "targetH", targetH);

            Bitmap otherBitmap = Bitmap.createScaledBitmap(
                    fullBitmap,
                    targetW,
                    targetH,
                    true
            );
            fullBitmap.recycle();
            fullBitmap = otherBitmap;
        }

        return fullBitmap;
    }

}
