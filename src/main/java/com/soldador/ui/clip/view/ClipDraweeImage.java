/*
 * Displays one clip in a drawee view, either from its medium image URL or, when that is empty, by
 * cutting the clip region out of its page images. Clip coordinates are fractions of a page's width
 * and height, and x runs past 1 into the next page, so a clip can take pixels from the current
 * page, the next page or both. loadClipFromParts starts one fetch per needed page, and each
 * callback stores its bitmap and calls checkLeftRightBitmaps. Only once every requested page has
 * arrived does buildBitmaps draw the crop and set it as the drawable. Full mode follows the clip's
 * aspect ratio; otherwise the crop is shaped to the view.
 */
package com.soldador.ui.clip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.bitmap.StBitmap;
import com.soldador.support.fresco.FrescoBitmap;
import com.soldador.support.fresco.FrescoDraweeView;
import com.soldador.support.fresco.StFresco;
import com.soldador.support.log.StLog;

public class ClipDraweeImage extends FrescoDraweeView {

    private ClipPojo mClipPojo;
    private boolean mFullMode;

    private Paint mPaint;
    private float mClipStartX, mClipStartY, mClipEndX, mClipEndY;
    private float mRatio;
    /**
     * Fetched page bitmaps are held only until all required pages are in; a fetch that is still
     * pending leaves its field null.
     */
    private Bitmap mTempLeftBitmap, mTempRightBitmap;
    private FrescoBitmap mLeftFrescoBitmap, mRightFrescoBitmap;

    public ClipDraweeImage(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ClipDraweeImage(Context context) {
        super(context);
    }

    public ClipDraweeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipDraweeImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupFromClip(final ClipPojo clipPojo, final boolean fullMode) {
        mFullMode = fullMode;
        mRatio = (float) clipPojo.valClipRatio();
        mClipPojo = clipPojo;

        // In non-full mode, a clip built from parts needs the view's size to shape the crop. So
        // when there is neither a size nor a medium image, the load is left to onSizeChanged.
        if (mFullMode || (getWidth() > 0 && getHeight() > 0) || !TextUtils.isEmpty(mClipPojo.valMediumImage())) {
            initImages();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs the deferred part-based load once the view has a size; clips with a medium image
        // were already loaded by setupFromClip.
        if (mClipPojo != null && getWidth() > 0 && getHeight() > 0 && TextUtils.isEmpty(mClipPojo.valMediumImage())) {
            initImages();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initImages() {
        if (mFullMode) {
            setAspectRatio(mRatio);
        }

        if (!TextUtils.isEmpty(mClipPojo.valMediumImage())) {
            if (mFullMode) {
                setCornerRadiusResId(R.dimen.default_rounded_radius, R.dimen.default_rounded_radius, 0, 0);
            } else {
                setCornerRadiusResId(R.dimen.default_rounded_radius);
            }

            setImageUrl(mClipPojo.valMediumImage());
        } else {
            // Removes any earlier image so the previous clip does not show while the page bitmaps
            // are fetched.
            clearImage();
            loadClipFromParts(mClipPojo);
        }
    }

    private void loadClipFromParts(final ClipPojo clipPojo) {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }

        setCornerRadius(0f);

        // Drops page fetches and bitmaps left from an earlier clip before new ones are requested.
        closeFrescoBitmaps();

        mClipStartX = (float) clipPojo.valStartX();
        mClipStartY = (float) clipPojo.valStartY();
        mClipEndX = (float) clipPojo.valEndX();
        mClipEndY = (float) clipPojo.valEndY();

        // Picks the pages to fetch. A clip starting at or past x = 1 lies wholly on the next page,
        // and one ending at or before 1 lies wholly on the current page. Anything else, such as
        // 0.8 to 1.3, spans both.
        if (mClipStartX >= 1f) {
            mRightFrescoBitmap = new FrescoBitmap(clipPojo.valNextPage(), AppActivity.getUiHandler());
        } else if (mClipEndX <= 1f) {
            mLeftFrescoBitmap = new FrescoBitmap(clipPojo.valCurrentPage(), AppActivity.getUiHandler());
        } else {
            mLeftFrescoBitmap = new FrescoBitmap(clipPojo.valCurrentPage(), AppActivity.getUiHandler());
            mRightFrescoBitmap = new FrescoBitmap(clipPojo.valNextPage(), AppActivity.getUiHandler());
        }

        if(mLeftFrescoBitmap != null) {
            // Each callback stores its page and retries the build, so the crop is made by
            // whichever fetch finishes last.
            mLeftFrescoBitmap.fetchBitmap(bitmap -> {
                if (bitmap != null && !bitmap.isRecycled()) {
                    mTempLeftBitmap = bitmap;
                    checkLeftRightBitmaps();
                } else {
                    setFailedBitmap();
                }
            }, null);
        }

        if(mRightFrescoBitmap != null) {
            mRightFrescoBitmap.fetchBitmap(bitmap -> {
                if (bitmap != null && !bitmap.isRecycled()) {
                    mTempRightBitmap = bitmap;
                    checkLeftRightBitmaps();
                } else {
                    setFailedBitmap();
                }
            }, null);
        }
    }

    private void checkLeftRightBitmaps() {
        // Waits while any requested page is still missing; && binds tighter than ||, so each side
        // checks one page.
        if (mLeftFrescoBitmap != null && mTempLeftBitmap == null
                || mRightFrescoBitmap != null && mTempRightBitmap == null) {
            return;
        }

        // Check if clipPojo is null, ie the made bitmaps are probably not used anymore.
        if (mClipPojo == null) {
            return;
        }

        // The page bitmaps are released right after drawing, since the crop has been drawn into a
        // new bitmap of its own.
        buildBitmaps();
        closeFrescoBitmaps();
    }

    public void buildBitmaps() {
        // A clip wholly on the next page arrives as the right bitmap only. It is moved to the left
        // slot and its x bounds are shifted back by one page, so 1.2 to 1.5 becomes 0.2 to 0.5.
        if (mTempLeftBitmap == null && mTempRightBitmap != null) {
            mTempLeftBitmap = mTempRightBitmap;
            mTempRightBitmap = null;
            mClipStartX -= 1f;
            mClipEndX -= 1f;
        }

        if (mTempLeftBitmap == null) {
            return;
        }

        float clipWidth = mClipEndX - mClipStartX;
        float clipHeight = mClipEndY - mClipStartY;

        // Crop size is measured against the left page only; for a 1000 px wide page and x from 0.8
        // to 1.3, the crop is 500 px wide.
        int clipWidthPixels = (int) (mTempLeftBitmap.getWidth() * clipWidth);
        int clipHeightPixels = (int) (mTempLeftBitmap.getHeight() * clipHeight);

        // A clip narrower or shorter than one pixel yields no bitmap and leaves the view
        // unchanged.
        if (clipWidthPixels == 0 || clipHeightPixels == 0) {
            return;
        }

        Bitmap clipBitmap = Bitmap.createBitmap(clipWidthPixels, clipHeightPixels, mTempLeftBitmap.getConfig());
        Canvas canvas = new Canvas(clipBitmap);

        int leftSrcX1 = (int) (mTempLeftBitmap.getWidth() * mClipStartX);
        int leftSrcY1 = (int) (mTempLeftBitmap.getHeight() * mClipStartY);
        // The left part stops at the page edge when the clip runs onto the next page; in the
        // example it copies x 800 to 1000 into the first 200 px of the crop.
        int leftSrcX2 = (int) (mTempLeftBitmap.getWidth() * (mClipEndX > 1f ? 1f : mClipEndX));
        int leftSrcY2 = (int) (mTempLeftBitmap.getHeight() * mClipEndY);
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
        srcRect.set(leftSrcX1, leftSrcY1, leftSrcX2, leftSrcY2);
        int leftDstWidth = leftSrcX2 - leftSrcX1;
        int leftDstHeight = leftSrcY2 - leftSrcY1;
        dstRect.set(0, 0, leftDstWidth, leftDstHeight);
        canvas.drawBitmap(mTempLeftBitmap, srcRect, dstRect, mPaint);

        if (mTempRightBitmap != null) {
            // The right part starts at the right page's left edge unless the clip itself began
            // past x = 1; in the example it copies x 0 to 300 and places it at 200 to 500 in the
            // crop.
            int rightSrcX1 = (int) (mTempRightBitmap.getWidth() * (mClipStartX > 1f ? mClipStartX - 1f : 0f));
            int rightSrcY1 = (int) (mTempRightBitmap.getHeight() * mClipStartY);
            int rightSrcX2 = (int) (mTempRightBitmap.getWidth() * (mClipEndX - 1));
            int rightSrcY2 = (int) (mTempRightBitmap.getHeight() * mClipEndY);
            srcRect.set(rightSrcX1, rightSrcY1, rightSrcX2, rightSrcY2);
            int rightDstLeft = leftDstWidth;
            int rightDstTop = 0;
            int rightDstRight = (rightSrcX2 - rightSrcX1) + rightDstLeft;
            int rightDstBottom = (rightSrcY2 - rightSrcY1) + rightDstTop;
            dstRect.set(rightDstLeft, rightDstTop, rightDstRight, rightDstBottom);
            canvas.drawBitmap(mTempRightBitmap, srcRect, dstRect, mPaint);
        }

        if (mFullMode) {
            setDrawable(new BitmapDrawable(getResources(), clipBitmap));
        } else {
            float ratio = (float) getWidth() / (float) getHeight();
            Bitmap scaledBitmap;
            int finalWidth, finalHeight;

            // Whatever the crop's own shape, a wide view (ratio above 1) keeps the crop width and
            // derives the height, and any other view keeps the height and derives the width. For a
            // 500 x 200 crop in a 300 x 200 view the ratio is 1.5, giving 500 x 333 before the
            // centre crop.
            if (((float) clipBitmap.getWidth() / (float) clipBitmap.getHeight()) > 1f) {
                if(ratio > 1f) {
                    finalWidth = clipBitmap.getWidth();
                    finalHeight = (int) ((float)(clipBitmap.getWidth()) / ratio);
                } else {
                    finalHeight = clipBitmap.getHeight();
                    finalWidth = (int) ((float)(clipBitmap.getHeight()) * ratio);
                }
            } else {
                if(ratio > 1f) {
                    finalWidth = clipBitmap.getWidth();
                    finalHeight = (int) ((float)(clipBitmap.getWidth()) / ratio);
                } else {
                    finalHeight = clipBitmap.getHeight();
                    finalWidth = (int) ((float)(clipBitmap.getHeight()) * ratio);
                }
            }

            scaledBitmap = StBitmap.getScaledBitmap(clipBitmap, StBitmap.ScaleType.CENTER_CROP, finalWidth, finalHeight, true);
            setDrawable(new BitmapDrawable(getResources(), scaledBitmap));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeFrescoBitmaps();
        // With the clip cleared, any page fetch that still completes stops at the null check in
        // checkLeftRightBitmaps instead of building an unused image.
        mClipPojo = null;
    }

    private void closeFrescoBitmaps() {
        StFresco.closableSafeClose(mLeftFrescoBitmap);
        mLeftFrescoBitmap = null;
        StFresco.closableSafeClose(mRightFrescoBitmap);
        mRightFrescoBitmap = null;
        mTempLeftBitmap = null;
        mTempRightBitmap = null;
    }

    private void setFailedBitmap() {
    }

    @Override
    protected void onImageFailed(Throwable throwable) {
        super.onImageFailed(throwable);
        StLog.log(getClass(), "onFailure");
        // Loads through the base view that fail show the clips_off drawable.
        setDrawable(R.drawable.clips_off);
    }
}
