/*
 * Loads a remote image when the sleek loads and draws it scaled into the sleek's rect. fetch
 * closes any earlier FrescoBitmap before opening a new one. Its callback keeps a bitmap only while
 * that fetch is still the current one, so a late result for an older URL is dropped. drawView
 * draws nothing until mBitmap is set. With fading on, the arrival starts a fade of mPaint's alpha
 * from 0 to 255, and unloading releases the image unless it is blocked.
 */
package com.soldador.support.sleekcanvas.sleekviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.support.fresco.FrescoBitmap;

/**
 * An image fetched through Fresco when the sleek loads, drawn into the sleek's rect (optionally
 * with rounded corners) and faded in when it arrives. Unloading releases it.
 */
public class SleekFrescoBitmap extends SleekBase {

    /**
     * Duration handed to SAVfade for the fade that runs when the bitmap arrives.
     */
    private static final long FADE_DURATION = 250L;

    private final int mCornerRadius;
    private final boolean mRounded;
    /**
     * The same Paint is driven by the fade animation and returned by getPaint, so any alpha a
     * caller sets is overwritten when a fade runs.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Refilled on every draw, so no rect is allocated per frame.
     */
    private final RectF mRect = new RectF();
    private String mBitmapUrl;
    private boolean mFadeAnimOnLoad = true;
    private boolean mBlockUnload = false;
    private FrescoBitmap mFrescoBitmap;
    private Bitmap mBitmap;

    public SleekFrescoBitmap(int cornerRadius, boolean rounded, boolean touchable, boolean loadable, int priority) {
        super(false, touchable, loadable, priority);
        mCornerRadius = cornerRadius;
        mRounded = rounded;
    }

    /**
     * A loaded sleek fetches the new URL at once.
     */
    public void setBitmapUrl(String bitmapUrl) {
        mBitmapUrl = bitmapUrl;
        // Before load the URL is only stored; onSleekLoad fetches it later.
        if (loaded) {
            fetch();
        }
    }

    public void setFadeAnimOnLoad(boolean fadeAnimOnLoad) {
        mFadeAnimOnLoad = fadeAnimOnLoad;
    }

    /**
     * While blocked, unloading keeps the image (e.g. while the sleek moves to another parent).
     */
    public void setBlockUnload(boolean blockUnload) {
        mBlockUnload = blockUnload;
    }

    public boolean isBitmapLoaded() {
        return mBitmap != null;
    }

    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void onSleekLoad(SleekCanvasInfo info) {
        // A second load while loaded returns here instead of starting a duplicate fetch.
        if (loaded) {
            return;
        }
        super.onSleekLoad(info);
        fetch();
    }

    @Override
    public void onSleekUnload() {
        // The base unload is skipped as well, so loaded stays true and a later onSleekLoad returns
        // early, keeping the same image without fetching again.
        if (mBlockUnload) {
            return;
        }
        super.onSleekUnload();
        release();
    }

    private void fetch() {
        // Clears the shown bitmap and closes the previous fetch first, so at most one FrescoBitmap
        // is held open.
        release();
        final FrescoBitmap frescoBitmap = new FrescoBitmap(mBitmapUrl, new Handler(Looper.getMainLooper()));
        mFrescoBitmap = frescoBitmap;
        frescoBitmap.fetchBitmap(bitmap -> {
            // Compares with the captured local: if release or a newer fetch replaced mFrescoBitmap
            // in the meantime, this result is stale and ignored; a null bitmap leaves the sleek
            // blank.
            if (frescoBitmap != mFrescoBitmap || bitmap == null) {
                return;
            }
            mBitmap = bitmap;
            if (mFadeAnimOnLoad) {
                setSleekAnimView(new SAVfade(0, 255, FADE_DURATION, mPaint, ISleekDrawView.NO_DRAW));
            }
            invalidateSafe();
        });
    }

    private void release() {
        mBitmap = null;
        if (mFrescoBitmap != null) {
            mFrescoBitmap.close();
            mFrescoBitmap = null;
        }
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        if (mBitmap == null) {
            return;
        }
        // Rebuilt from the sleek's current bounds on each draw, so moves and resizes need no extra
        // bookkeeping.
        mRect.set(sleekX, sleekY, sleekX + sleekW, sleekY + sleekH);
        // When rounding is off, a radius of 0 is passed whatever mCornerRadius holds.
        SleekAsyncImage.drawBitmap(canvas, mBitmap, mRect, mRounded ? mCornerRadius : 0, mPaint);
    }
}
