/*
 * Shows a clip as one page image or two side-by-side page images (west and east) over a blurred
 * square backdrop and a dark tint, with a transparent click area that opens the clip full screen.
 * Each image view runs a background RunObject for its bitmap: the west one tries the fallback
 * bitmap, then fetching the fallback URL through FrescoBitmap, then rendering a cropped page
 * region from mZcanvas; the east one only renders from mZcanvas, and only when no fallback exists.
 * When a load finishes, the done runs call positionClipAsyncImages, which centers the images, sets
 * imagesLoaded, lays them out for the current control mode through checkImageSizes and fades them
 * in once. In drawView, after the children are drawn, the loaded images are copied once into
 * cacheDrawBitmap, which the full-screen dialog prefers over other sources.
 */
package com.soldador.reader.clip.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransXYWH;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.app.async.AsyncObject;
import com.soldador.support.bitmap.StBitmap;
import com.soldador.support.fresco.FrescoBitmap;
import com.soldador.support.fresco.FrescoBitmapCaller;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.support.time.StTimestamp;
import com.soldador.ui.general.ImageShowDialog;
import com.soldador.ui.main.StMainStyle;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ClipControlImage extends SleekBaseComposite {

    //
    // CONFIG - Statik
    // --------------------------------------

    // Anim
    private static final int BLURRED_FADE_ANIM_DURATION = 150;
    // Fade-in length for the clip images, started once from animateFadeIn; the blurred backdrop
    // uses the shorter value above.
    private static final int FADE_ANIM_DURATION = 200;
    // Length of the SAVtransXYWH move used when checkImageSizes animates images to new bounds.
    private static final int SCALE_ANIM_DURATION = 300;

    //
    // CONFIG - Class
    // --------------------------------------

    // Data
    private Zcanvas mZcanvas;
    // Asked for its control mode after images load; its SIZE_MENU constants shape the open-mode
    // layout.
    private ClipControlUI mClipControlUI;
    // When true, the clip spans mClipStartPage and the next page, drawn side by side as west and
    // east.
    private boolean mIsTwoPageClip;
    // Every child is laid out against this area, and its size sets the scaled and rendered bitmap
    // sizes.
    private SleekColorArea mBoxAreaImage;
    // Read as fractions of the page size in getClipPDFdata; right and bottom are used as width and
    // height fractions, not as edges.
    private RectF mClipPercentRect;
    // Page id rendered for the west image; the east image uses the next id.
    private int mClipStartPage;

    // Image
    private Bitmap fallbackBitmap;
    // When non-null, the west image is fetched through mFrescoBitmap and the east view is never
    // loaded.
    private String fallbackImgURL;
    // Closed and cleared in onSleekUnload, then recreated in onSleekLoad while the URL is set.
    private FrescoBitmap mFrescoBitmap;

    //
    // VARIABLES - Class
    // --------------------------------------

    // View
    private SleekColorArea mClickArea;
    // Both image paints start at alpha 0 and become visible only through the fades in
    // animateFadeIn.
    private SleekAsyncImage mClipAsyncImageWest;
    private SleekAsyncImage mClipAsyncImageEast;
    // Overlays show nothing themselves; they only host SAVfade animations that change the image
    // paints' alpha.
    private SleekColorArea westAnimArea;
    private SleekColorArea eastAnimArea;
    // Gets its bitmap later, from setBlurredBitmap, when a west source produces one.
    private SleekImageIcon blurredImageView;

    // Draw
    private Bitmap cacheDrawBitmap;

    //
    // VARIABLES - Other
    // --------------------------------------

    // Logic
    private static final int IMAGE_PADDING = StMainStyle.DIP_1;
    // Keeps the fade-in to a single run, although setImagesLoaded is called after each done run.
    private boolean alreadyShowedFadeAnim;
    // Gate for checkImageSizes; set only by setImagesLoaded, after positionClipAsyncImages has
    // bitmaps to place.
    private boolean imagesLoaded;

    //
    // STATE
    // --------------------------------------

    // Draw
    private float originalWestX, originalWestY;
    // Target bounds from positionClipAsyncImages, relative to this composite; applied directly or
    // animated to.
    private int originalWestW, originalWestH;
    private float originalEastX, originalEastY;
    private int originalEastW, originalEastH;
    // Once true, the cached composite is never rebuilt.
    private boolean hasCacheDrawBitmap;
    private Paint cacheDrawPaint;
    // Caching needs a canvas and no fallback bitmap; with only a URL, the fetched west bitmap is
    // still cached.
    private boolean shouldCreateCacheDrawBitmap;

    //
    // Init
    //

    public ClipControlImage(
            ClipControlUI clipControlUI,
            boolean isVisible,
            int zIndex,
            Zcanvas zcanvas,
            boolean isTwoPageClip,
            SleekColorArea boxAreaImage,
            RectF clipPercentRect,
            int clipStartPage,
            Bitmap fallbackBitmap,
            String fallbackImgURL
    ) {
        super(isVisible, zIndex);

        mZcanvas = null;
        hasCacheDrawBitmap = false;
        cacheDrawPaint = new Paint();
        alreadyShowedFadeAnim = false;
        imagesLoaded = false;

        mClipControlUI = clipControlUI;
        mIsTwoPageClip = isTwoPageClip;
        mBoxAreaImage = boxAreaImage;
        mClipPercentRect = clipPercentRect;
        mClipStartPage = clipStartPage;
        mZcanvas = zcanvas;
        this.fallbackBitmap = fallbackBitmap;
        this.fallbackImgURL = fallbackImgURL;
        // The fetcher is created up front so the first west load can use it.
        if (fallbackImgURL != null) {
            mFrescoBitmap = new FrescoBitmap(fallbackImgURL);
        }
        // Computed once here; later changes to the fields do not update it.
        shouldCreateCacheDrawBitmap = mZcanvas != null && this.fallbackBitmap == null;

        // Blurred background
        blurredImageView = new SleekImageIcon(false, false, false, 0);
        // Backdrop covers the whole box area; it stays empty until a blurred bitmap arrives.
        blurredImageView.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mBoxAreaImage)
                .y(SL.Y.PARENT_TOP, 0, mBoxAreaImage)
                .w(SL.W.MATCH_PARENT, 0, mBoxAreaImage)
                .h(SL.H.MATCH_PARENT, 0, mBoxAreaImage);
        addSleek(blurredImageView);

        // Background color
        SleekColorArea animBlockerBg = new SleekColorArea(0x22000000, false, true, false, false, 0);
        // Black layer with alpha 0x22 out of 255, sized to the box.
        animBlockerBg.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mBoxAreaImage)
                .y(SL.Y.PARENT_TOP, 0, mBoxAreaImage)
                .w(SL.W.MATCH_PARENT, 0, mBoxAreaImage)
                .h(SL.H.MATCH_PARENT, 0, mBoxAreaImage);
        addSleek(animBlockerBg);

        // Image west page
        //
        // The fallback Bitmap or image URL is used before rendering from mZcanvas
        mClipAsyncImageWest = new SleekAsyncImage(SoldadorBg.get().poolSingleBeta(), bitmapWestBgRun,
                true, 0, false, false, true, 0);
        // Completion triggers positionClipAsyncImages, which starts layout and fade-in.
        mClipAsyncImageWest.setDoneLoadRun(bitmapWestDoneRun);
        // Filtering and dithering smooth the image when its view bounds differ from the bitmap
        // size.
        mClipAsyncImageWest.getPaint().setFilterBitmap(true);
        mClipAsyncImageWest.getPaint().setDither(true);
        addSleek(mClipAsyncImageWest);

        // Image east page
        mClipAsyncImageEast = new SleekAsyncImage(SoldadorBg.get().poolSingleBeta(), bitmapEastBgRun,
                true, 0, false, false, true, 0);
        mClipAsyncImageEast.setDoneLoadRun(bitmapEastDoneRun);
        mClipAsyncImageEast.getPaint().setFilterBitmap(true);
        mClipAsyncImageEast.getPaint().setDither(true);
        // The east view is attached only when its background run can produce a bitmap.
        if (shouldLoadImageEast()) {
            addSleek(mClipAsyncImageEast);
        }

        // Bitmap anim overlay - West
        westAnimArea = new SleekColorArea(Color.TRANSPARENT, false, true, false, false, 0);
        // No layout is set on the overlays; only their animations are used.
        addSleek(westAnimArea);

        // Bitmap anim overlay - East
        eastAnimArea = new SleekColorArea(Color.TRANSPARENT, false, true, false, false, 0);
        addSleek(eastAnimArea);

        // Bitmap anim start alpha - West
        mClipAsyncImageWest.getPaint().setAlpha(0);

        // Bitmap anim start alpha - East
        mClipAsyncImageEast.getPaint().setAlpha(0);

        // Click area - View full screen clip
        mClickArea = new SleekColorArea(Color.TRANSPARENT, false, true, true, false, 0);
        // Tapping anywhere on the box opens the full-screen image.
        mClickArea.getTouchHandler().setClickAction(null, null, () -> showFullScreenClipImage());
        mClickArea.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mBoxAreaImage)
                .y(SL.Y.PARENT_TOP, 0, mBoxAreaImage)
                .w(SL.W.MATCH_PARENT, 0, mBoxAreaImage)
                .h(SL.H.MATCH_PARENT, 0, mBoxAreaImage);
        addSleek(mClickArea);
    }

    //
    // Load and Unload
    //

    @Override
    public void onSleekUnload() {
        super.onSleekUnload();

        // Close
        if (mFrescoBitmap != null) {
            // Closing here and nulling the field lets onSleekLoad build a fresh fetcher if the
            // view loads again.
            mFrescoBitmap.closeWithCallback();
            mFrescoBitmap = null;
        }
    }

    //
    // Getters
    //

    private void showFullScreenClipImage() {
        // Source order is cached composite, then fallback bitmap, then the loaded west bitmap; if
        // none exists, no dialog opens.
        Bitmap tempBitmap = cacheDrawBitmap != null ? cacheDrawBitmap : fallbackBitmap != null ?
                fallbackBitmap :
                mClipAsyncImageWest.isBitmapLoaded() ? mClipAsyncImageWest.getBitmap() : null;
        if (tempBitmap != null) {
            new ImageShowDialog(mSlkCanvas, tempBitmap, fallbackImgURL).show();
        }
    }

    // Null until createCacheDrawBitmap has run with all needed bitmaps loaded.
    public Bitmap getCacheDrawBitmap() {
        return cacheDrawBitmap;
    }

    //
    // Draw
    //

    @Override
    public void drawView(final Sleek sleek, final Canvas canvas, SleekCanvasInfo slkCnvInfo) {
        // Translating by this composite's position lets children draw with coordinates relative to
        // it, matching the original* bounds.
        canvas.save();
        canvas.translate(sleekX, sleekY);
        for (Sleek e : views) {
            e.onSleekDraw(canvas, slkCnvInfo);
        }
        // Attempted on every frame after the children are drawn; it returns early until it can
        // build the cache, then only once.
        createCacheDrawBitmap();
        canvas.restore();
    }

    private void createCacheDrawBitmap() {
        if (!shouldCreateCacheDrawBitmap) {
            return;
        }
        if (hasCacheDrawBitmap) {
            return;
        }
        // A single page waits for the west bitmap; two pages wait for both.
        if (!mIsTwoPageClip && !mClipAsyncImageWest.isBitmapLoaded()) {
            return;
        }
        if (mIsTwoPageClip && (!mClipAsyncImageWest.isBitmapLoaded() || !mClipAsyncImageEast.isBitmapLoaded())) {
            return;
        }

        // Init
        final int clipWestWidth = mClipAsyncImageWest.getSleekW();
        // The composite size uses the views' sleek sizes: widths add for two pages and the west
        // height is used, so west and east views of 300x400 and 280x400 give a 580x400 bitmap.
        final int clipWestHeight = mClipAsyncImageWest.getSleekH();

        // Create bitmap
        cacheDrawBitmap = Bitmap.createBitmap(mIsTwoPageClip ? clipWestWidth + mClipAsyncImageEast.getSleekW() : clipWestWidth, clipWestHeight, Bitmap.Config.ARGB_8888);
        // Bitmaps are drawn at their own size; the east one starts at the west view's width.
        Canvas cacheCanvas = new Canvas(cacheDrawBitmap);

        // Draw bitmaps
        if (mIsTwoPageClip) {
            // West
            cacheCanvas.drawBitmap(mClipAsyncImageWest.getBitmap(), 0, 0, cacheDrawPaint);
            // East
            cacheCanvas.drawBitmap(mClipAsyncImageEast.getBitmap(), mClipAsyncImageWest.getSleekW(), 0, cacheDrawPaint);
        } else {
            // West
            cacheCanvas.drawBitmap(mClipAsyncImageWest.getBitmap(), 0, 0, cacheDrawPaint);
        }

        // Done
        hasCacheDrawBitmap = true;
    }

    // True only for two-page clips with a canvas and neither fallback bitmap nor URL; every
    // east-related step checks it.
    private boolean shouldLoadImageEast() {
        return mIsTwoPageClip && mZcanvas != null && fallbackBitmap == null && fallbackImgURL == null;
    }

    //
    // Load/Unload
    //

    @Override
    public void onSleekLoad(final SleekCanvasInfo slkCnvInfo) {
        // Repeated calls return early while loaded is set.
        if (loaded) {
            return;
        }
        loaded = true;
        shouldDraw = true;
        // Restores the fetcher that onSleekUnload closed.
        if (fallbackImgURL != null && mFrescoBitmap == null) {
            mFrescoBitmap = new FrescoBitmap(fallbackImgURL);
        }

        // Sleeks
        mClipAsyncImageWest.onSleekLoad(slkCnvInfo);
        if (shouldLoadImageEast()) {
            mClipAsyncImageEast.onSleekLoad(slkCnvInfo);
        }
    }

    //
    // Bitmap processing
    //

    private static Bitmap createBlurredBitmap(Bitmap bitmap) {
        // The bitmap is cropped to a square before blurring; any exception yields null, which
        // setBlurredBitmap ignores.
        try {
            return StBitmap.getBlurredBitmap(StBitmap.getCroppedSquareBitmap(bitmap));
        } catch (Exception e) {
            return null;
        }
    }

    private void setBlurredBitmap(final Bitmap blurredBitmap) {
        // Nothing happens for a missing or recycled bitmap, or when this view is not attached to a
        // parent.
        if (blurredBitmap == null || blurredBitmap.isRecycled() || !addedToParent) {
            return;
        }

        // Do in pre-draw
        mSlkCanvas.addPreDrawRun(() -> {
            // Applied in a canvas pre-draw run rather than from the background run that produced
            // the bitmap.
            blurredImageView.initBitmap(blurredBitmap, false);
            // The backdrop fades from 0 to 255 alpha over BLURRED_FADE_ANIM_DURATION.
            blurredImageView.setSleekAnimView(new SAVfade(0, 255, BLURRED_FADE_ANIM_DURATION, blurredImageView.getPaint(), ISleekDrawView.NO_DRAW));
        });
    }

    //
    // Run
    //

    // West bitmap done run
    private ISleekAnimRun bitmapWestDoneRun = slkCnvInfo -> positionClipAsyncImages();

    // East bitmap done run
    private ISleekAnimRun bitmapEastDoneRun = slkCnvInfo -> positionClipAsyncImages();

    // Get West Bitmap
    private RunObject bitmapWestBgRun = new RunObject() {

        private Bitmap retrieveImageBitmap() {
            return getClipPage(true);
        }

        // Sources are tried in order: fallback bitmap, fetched URL, then the canvas page render.
        // The first two are scaled to the box, and each result also feeds the blurred backdrop.
        private Bitmap getClipPage(final boolean isWest) {
            // Used only for the timing logs.
            long startTs = System.currentTimeMillis();

            // Get bitmap
            if (!mClipAsyncImageWest.isSleekLoaded()) {
                // A view that is not loaded gets no bitmap.
                return null;
            }
            if (fallbackBitmap != null && !fallbackBitmap.isRecycled()) {

                // From fallbackBitmap
                Bitmap returnBitmap = getScaledClipBitmap(fallbackBitmap);
                // The blurred backdrop comes from the scaled copy, not from the full fallback
                // bitmap.
                setBlurredBitmap(createBlurredBitmap(returnBitmap));
                StLog.log(ClipControlImage.class, "StTimestamp.elapsedTime(startTs)", StTimestamp.elapsedTime(startTs), "returnBitmap", returnBitmap);
                return returnBitmap;
            }
            // Read once into a local so the null check and the fetch use the same instance even if
            // the field is cleared meanwhile.
            final FrescoBitmap frescoBitmap = mFrescoBitmap;
            if (fallbackImgURL != null && frescoBitmap != null) {

                // Async image URL
                StLog.log(ClipControlImage.class, "START FRESCO", StTimestamp.elapsedTime(startTs));

                // Get bitmap
                final AsyncObject<Bitmap> fetchedAsyncBitmap = new AsyncObject<>();
                // The fetch result is handed to the caller, which stores it in the AsyncObject
                // read next.
                FrescoBitmapCaller fbc = fetchedAsyncBitmap::set;
                frescoBitmap.fetchBitmap(fbc);
                Bitmap returnBitmap = fetchedAsyncBitmap.get();

                StLog.log(ClipControlImage.class, "DONE FRESCO", StTimestamp.elapsedTime(startTs));
                // A null fetch falls through to the canvas render when a canvas exists.
                if (returnBitmap != null) {
                    returnBitmap = getScaledClipBitmap(returnBitmap);
                    long blurTs = System.currentTimeMillis();
                    setBlurredBitmap(createBlurredBitmap(returnBitmap));
                    StLog.log(ClipControlImage.class, "Regular", StTimestamp.elapsedTime(blurTs, startTs), "Blur", StTimestamp.elapsedTime(blurTs), "Whole", StTimestamp.elapsedTime(startTs), "width", returnBitmap.getWidth(), "height", returnBitmap.getHeight());
                    return returnBitmap;
                }
            }
            // The west render uses mClipStartPage; the clip size and crop come from getClipPDFdata
            // given the page size.
            if (mZcanvas != null) {

                // Gen PDF bitmap
                final int[] pageNumberClip = isWest ? new int[]{mClipStartPage} : new int[]{mClipStartPage + 1};
                // The render is not scaled by getScaledClipBitmap, because getClipPDFdata already
                // sizes it for the box.
                Bitmap pdfClipBitmap = mZcanvas.getPageHolder().getReaderPageImageFromId(pageNumberClip[0]).getClippedBitmap((PointF pdfSize) -> getClipPDFdata(isWest, pdfSize));
                setBlurredBitmap(createBlurredBitmap(pdfClipBitmap));
                StLog.log(ClipControlImage.class, "StTimestamp.elapsedTime(startTs)", StTimestamp.elapsedTime(startTs), "returnBitmap", pdfClipBitmap);
                return pdfClipBitmap;
            }
            // No source available gives a null bitmap.
            return null;
        }

        // Entry point called by the west SleekAsyncImage to produce its bitmap.
        @Override
        public Object r(Object inputRun) {
            return retrieveImageBitmap();
        }
    };

    // Get East Bitmap
    private RunObject bitmapEastBgRun = new RunObject() {

        private Bitmap retrieveImageBitmap() {
            return getClipPage(false);
        }

        // The east image has a single source, a page render. Any fallback, a single-page clip, an
        // unloaded view or a missing canvas gives null, and no blurred backdrop is made here.
        private Bitmap getClipPage(final boolean isWest) {
            // Get bitmap
            if (fallbackBitmap != null || fallbackImgURL != null || !mIsTwoPageClip || !mClipAsyncImageEast.isSleekLoaded()) {
                return null;
            }

            // Gen PDF bitmap
            if (mZcanvas == null) {
                return null;
            } else {
                // isWest is always false on this path, so the page is always mClipStartPage + 1.
                final int pageNumberClip = isWest ? mClipStartPage : mClipStartPage + 1;
                return mZcanvas.getPageHolder().getReaderPageImageFromId(pageNumberClip).getClippedBitmap((PointF pdfSize) -> getClipPDFdata(isWest, pdfSize));
            }
        }

        // Entry point called by the east SleekAsyncImage to produce its bitmap.
        @Override
        public Object r(Object inputRun) {
            return retrieveImageBitmap();
        }
    };

    //
    // Logic
    //

    // Check image sizes and scale to fit into clip space
    public void checkImageSizes(final int controlMode) {
        // Layout changes animate by default.
        checkImageSizes(controlMode, true);
    }

    // Check image sizes and scale to fit into clip space
    public void checkImageSizes(final int controlMode, final boolean shouldAnimate) {
        // Before any image has been positioned, sizes would be zero, so layout is skipped.
        if (!imagesLoaded) {
            return;
        }

        // Check scale/pos west image
        if (controlMode == 2) {
            // Clip open mode layout

            // Init
            final int rect_h = mBoxAreaImage.getSleekH() - ClipControlUI.SIZE_MENU - ClipControlUI.SIZE_MENU_BOTTOM;

            // Aspect ratios and ideal sizes (unscaled to fit inside clip bounds)
            final float aspect_ratio_total = (float) (getWestBitmapWidth() + getEastBitmapWidth()) / (float) getWestBitmapHeight();
            // With one page the east width is 0, so the total ratio equals the west ratio; two
            // 300x400 pages give 1.5.
            final float aspect_ratio_west = (float) getWestBitmapWidth() / (float) getWestBitmapHeight();
            // Set to 0 when no east image is shown; the east sizes then stay 0.
            final float aspect_ratio_east = shouldLoadImageEast() ? (float) getEastBitmapWidth() / (float) getEastBitmapHeight() : 0;

            // Get ideal scale factor to fit inside clip bounds and new proportional image sizes
            float scale_factor = 1f;
            int new_westW, new_westH;
            int new_eastW = 0, new_eastH = 0;
            // Wide content only shrinks when taller than rect_h and is never enlarged; tall
            // content is set to rect_h height, which can enlarge it. Example: rect_h 300 with two
            // 300x400 pages gives scale 0.75, so each page is 225x300; rect_h 500 with a single
            // 300x400 page gives 375x500.
            if (aspect_ratio_total > 1) {
                scale_factor = getWestBitmapHeight() > rect_h ? (float) rect_h / (float) getWestBitmapHeight() : 1;
                new_westW = (int) (getWestBitmapWidth() * scale_factor);
                new_westH = (int) (getWestBitmapHeight() * scale_factor);
                if (shouldLoadImageEast()) {
                    new_eastW = (int) (getEastBitmapWidth() * scale_factor);
                    new_eastH = (int) (getEastBitmapHeight() * scale_factor);
                }
            } else {
                new_westW = (int) (aspect_ratio_west * (float) rect_h);
                new_westH = rect_h;
                if (shouldLoadImageEast()) {
                    new_eastW = (int) (aspect_ratio_east * (float) rect_h);
                    new_eastH = rect_h;
                }
            }

            // Set current bounds
            positionClipAsyncImages(mBoxAreaImage.getSleekX(), mBoxAreaImage.getSleekY() + ClipControlUI.SIZE_MENU, mBoxAreaImage.getSleekW(), rect_h, new_westW, new_westH, new_eastW, new_eastH, false);
        } else {
            // Clip closed mode layout
            positionClipAsyncImages(mBoxAreaImage.getSleekX(), mBoxAreaImage.getSleekY(), mBoxAreaImage.getSleekW(), mBoxAreaImage.getSleekH(), getWestBitmapWidth(), getWestBitmapHeight(), getEastBitmapWidth(), getEastBitmapHeight(), false);
        }

        // Set or animate new bounds
        if (shouldAnimate) {
            // Moves from the current bounds to the targets.
            animateBoundsImages();
        } else {
            // Jumps straight to the targets.
            setBoundsImages();
        }
    }

    // Set images bounds
    private void setBoundsImages() {
        // Uses the targets last stored by positionClipAsyncImages.
        mClipAsyncImageWest.setSleekBounds(originalWestX, originalWestY, originalWestW, originalWestH);
        if (shouldLoadImageEast()) {
            mClipAsyncImageEast.setSleekBounds(originalEastX, originalEastY, originalEastW, originalEastH);
        }
    }

    // Animate into bounds
    private void animateBoundsImages() {
        // Each image moves from its current bounds to its target over SCALE_ANIM_DURATION.
        mClipAsyncImageWest.setSleekAnimView(new SAVtransXYWH(mClipAsyncImageWest.getSleekX(), originalWestX, mClipAsyncImageWest.getSleekY(), originalWestY, mClipAsyncImageWest.getSleekW(), originalWestW, mClipAsyncImageWest.getSleekH(), originalWestH, SCALE_ANIM_DURATION, ISleekDrawView.NO_DRAW));
        if (shouldLoadImageEast()) {
            mClipAsyncImageEast.setSleekAnimView(new SAVtransXYWH(mClipAsyncImageEast.getSleekX(), originalEastX, mClipAsyncImageEast.getSleekY(), originalEastY, mClipAsyncImageEast.getSleekW(), originalEastW, mClipAsyncImageEast.getSleekH(), originalEastH, SCALE_ANIM_DURATION, ISleekDrawView.NO_DRAW));
        }
    }

    // Fade in the clip images
    private void animateFadeIn() {
        // Later calls return at once.
        if (alreadyShowedFadeAnim) {
            return;
        }
        alreadyShowedFadeAnim = true;
        // The fade runs on the overlay but changes the west image's paint alpha from 0 to 255.
        westAnimArea.setSleekAnimView(new SAVfade(0, 255, FADE_ANIM_DURATION, mClipAsyncImageWest.getPaint(), ISleekDrawView.NO_DRAW));
        if (shouldLoadImageEast()) {
            eastAnimArea.setSleekAnimView(new SAVfade(0, 255, FADE_ANIM_DURATION, mClipAsyncImageEast.getPaint(), ISleekDrawView.NO_DRAW));
        }
    }

    // Returns 0 for single-page clips or before the east bitmap loads, so summed widths reduce to
    // the west width.
    private int getEastBitmapWidth() {
        return mIsTwoPageClip && mClipAsyncImageEast.getBitmap() != null ? mClipAsyncImageEast.getBitmap().getWidth() : 0;
    }

    private int getEastBitmapHeight() {
        return mIsTwoPageClip && mClipAsyncImageEast.getBitmap() != null ? mClipAsyncImageEast.getBitmap().getHeight() : 0;
    }

    // Returns 0 until the west bitmap exists.
    private int getWestBitmapWidth() {
        return mClipAsyncImageWest.getBitmap() == null ? 0 : mClipAsyncImageWest.getBitmap().getWidth();
    }

    private int getWestBitmapHeight() {
        return mClipAsyncImageWest.getBitmap() == null ? 0 : mClipAsyncImageWest.getBitmap().getHeight();
    }

    //
    // Position Images
    //

    // Position the clip images - West and East
    void positionClipAsyncImages() {
        // Scale to fit
        positionClipAsyncImages(mBoxAreaImage.getSleekX(), mBoxAreaImage.getSleekY(), mBoxAreaImage.getSleekW(), mBoxAreaImage.getSleekH(), getWestBitmapWidth(), getWestBitmapHeight(), getEastBitmapWidth(), getEastBitmapHeight(), true);
    }

    // Position the clip images - West and East with set size
    private void positionClipAsyncImages(final float clip_x, final float clip_y, final int clip_w, final int clip_h, final int west_w, final int west_h, final int east_w, final int east_h, boolean shouldChangeSleekBitmaps) {
        // Single West image
        if (mClipAsyncImageWest.getBitmap() != null && !shouldLoadImageEast()) {
            // Centers the image in the given area and subtracts this composite's position; clip_w
            // 400 and west_w 300 give x = clip_x + 50 - getSleekX().
            originalWestX = clip_x + (float) (clip_w - west_w) / 2f - getSleekX();
            originalWestY = clip_y + (float) (clip_h - west_h) / 2f - getSleekY();
            originalWestW = west_w;
            originalWestH = west_h;
            // True only on the done-run path; checkImageSizes passes false, so setImagesLoaded
            // cannot recurse through here.
            if (shouldChangeSleekBitmaps) {
                mClipAsyncImageWest.setSleekBounds(originalWestX, originalWestY, originalWestW, originalWestH);
                setImagesLoaded();
            }

            // Both West and East image
        } else if (shouldLoadImageEast() && mClipAsyncImageWest.getBitmap() != null && mClipAsyncImageEast.getBitmap() != null) {
            // West
            originalWestX = clip_x + (float) (clip_w - west_w - east_w) / 2f - getSleekX();
            // The pair is centered as one block: clip_w 600 with widths 250 and 250 gives west at
            // clip_x + 50 and east right after it. Each page is centered vertically by its own
            // height. This branch waits until both bitmaps exist; before that, no bounds change.
            originalWestY = clip_y + (float) (clip_h - west_h) / 2f - getSleekY();
            originalWestW = west_w;
            originalWestH = west_h;

            // East
            originalEastX = originalWestX + originalWestW;
            // East x follows the west's right edge, so the pages touch with no gap.
            originalEastY = clip_y + (float) (clip_h - east_h) / 2f - getSleekY();
            originalEastW = east_w;
            originalEastH = east_h;

            // Change bitmaps
            if (shouldChangeSleekBitmaps) {
                mClipAsyncImageWest.setSleekBounds(originalWestX, originalWestY, originalWestW, originalWestH);
                mClipAsyncImageEast.setSleekBounds(originalEastX, originalEastY, originalEastW, originalEastH);
                // Reached once per done run after both bitmaps exist, so it can run twice; the
                // fade guard limits the fade to one run.
                setImagesLoaded();
            }
        }
    }

    // The flag is set before checkImageSizes, which would otherwise return at once; the layout
    // uses the current control mode and animates.
    private void setImagesLoaded() {
        imagesLoaded = true;
        checkImageSizes(mClipControlUI.getControlMode());
        animateFadeIn();
    }

    // Create PDF clip bitmap data
    private int[] getClipPDFdata(boolean isWest, PointF pdfSize) {
        // The east part exists only for two-page clips; a missing page size also gives null.
        if (!isWest && !mIsTwoPageClip) {
            return null;
        }
        if (pdfSize == null) {
            return null;
        }

        // Use clip zoom level (percent rect) to determine proper bitmap dimension
        float pdf_side_ratio = pdfSize.x / pdfSize.y;

        // Work with actual clip width and height
        float clip_width = pdfSize.x * mClipPercentRect.right;
        // Example: a 600x800 page with right 0.5 and bottom 0.5 gives a 300x400 clip region.
        float clip_height = pdfSize.y * mClipPercentRect.bottom;

        // Calculate needed render zoom
        float clipBitmapWidth, clipBitmapHeight;
        // The padding is removed on both sides of each dimension.
        float boxAreaImageW = mBoxAreaImage.getSleekW() - 2 * IMAGE_PADDING;
        float boxAreaImageH = mBoxAreaImage.getSleekH() - 2 * IMAGE_PADDING;
        // The clip is fit to the box along its longer side. With a padded box of 200x300 and the
        // 300x400 region above, height wins: the page renders at 450x600, so the clip becomes
        // 225x300.
        if (clip_width < clip_height) {
            clipBitmapHeight = boxAreaImageH / mClipPercentRect.bottom;
            clipBitmapWidth = pdf_side_ratio * clipBitmapHeight;
        } else {
            clipBitmapWidth = boxAreaImageW / mClipPercentRect.right;
            clipBitmapHeight = clipBitmapWidth / pdf_side_ratio;
        }

        // Get crop offset for new clip bitmap width and height
        float new_crop_offset_x = isWest ? mClipPercentRect.left * clipBitmapWidth : 0;
        // West crops start at the left fraction of the page; the east crop always starts at the
        // next page's left edge.
        float new_crop_offset_y = mClipPercentRect.top * clipBitmapHeight;
        float new_crop_width;
        float new_crop_height;
        // For two pages, west width is 1 - left of the page and east takes the overflow left +
        // right - 1; left 0.7 and right 0.5 give 0.3 and 0.2.
        if (isWest) {
            if (mIsTwoPageClip) {
                new_crop_width = (mClipPercentRect.right - (mClipPercentRect.left + mClipPercentRect.right - 1)) * clipBitmapWidth;
            } else {
                new_crop_width = mClipPercentRect.right * clipBitmapWidth;
            }
        } else {
            new_crop_width = clipBitmapWidth * (mClipPercentRect.left + mClipPercentRect.right - 1);
        }
        new_crop_height = clipBitmapHeight * mClipPercentRect.bottom;
        // Order is render width, render height, crop x, crop y, crop width and crop height, each
        // rounded.
        return new int[]{Math.round(clipBitmapWidth), Math.round(clipBitmapHeight), Math.round(new_crop_offset_x), Math.round(new_crop_offset_y), Math.round(new_crop_width), Math.round(new_crop_height)};
    }

    // Null input gives null.
    private Bitmap getScaledClipBitmap(Bitmap inputBitmap) {
        if (inputBitmap == null) {
            return null;
        } else {
            // Create bitmap of proper size
            int boxAreaImageW = mBoxAreaImage.getSleekW() - 2 * IMAGE_PADDING;
            int boxAreaImageH = mBoxAreaImage.getSleekH() - 2 * IMAGE_PADDING;
            float fallbackBitmapRatio = (float) inputBitmap.getWidth() / (float) inputBitmap.getHeight();
            int fallbackScaledWidth, fallbackScaledHeight;
            // Wider-than-tall images take the padded box width and the rest take the padded box
            // height, keeping the ratio: an 800x600 input in a 300x200 box gives 300x225, and a
            // 600x800 input gives 150x200.
            if (fallbackBitmapRatio > 1) {
                fallbackScaledWidth = (int) (boxAreaImageW);
                fallbackScaledHeight = (int) (((float) boxAreaImageW) / fallbackBitmapRatio);
            } else {
                fallbackScaledHeight = (int) (boxAreaImageH);
                fallbackScaledWidth = (int) (((float) fallbackScaledHeight) * fallbackBitmapRatio);
            }
            return Bitmap.createScaledBitmap(inputBitmap, fallbackScaledWidth, fallbackScaledHeight, true);
        }
    }

}
