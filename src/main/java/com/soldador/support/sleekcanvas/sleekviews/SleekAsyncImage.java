/*
 * Each load gets a fresh AsyncData token. The background task captures that token and the run at
 * start time, and the drawing thread accepts a result only while the token is still current and
 * not cancelled. Results pass from the pool to the drawing thread through a pre-draw run on the
 * canvas, where the bitmap field is set. Bitmaps that lose out, whether stale, cancelled or
 * replaced, go through releaseBitmap.
 */
package com.soldador.support.sleekcanvas.sleekviews;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.support.app.async.bgloader.AppBgLoader;

/**
 * A bitmap that is made in the background when the sleek loads: the bitmap run is called on the
 * pool with this sleek as its argument and returns the Bitmap (or null). The result is taken over
 * before the next frame, then the done-load run is called on the drawing thread. Unloading cancels
 * a running load and (by default) recycles the bitmap.
 */
public class SleekAsyncImage extends SleekBase {

    /**
     * State of one load; a bitmap run can check cancelLoad to stop early.
     */
    public static class AsyncData {
        /**
         * Volatile because it is set on the drawing thread and read by the bitmap run on the pool.
         */
        public volatile boolean cancelLoad = false;
    }

    protected Bitmap bitmap;
    /**
     * Drawing depends on this flag rather than on bitmap being non-null.
     */
    protected boolean bitmapLoaded = false;
    protected AsyncData asyncData = new AsyncData();

    private final AppBgLoader mPool;
    private RunObject mBitmapRun;
    private final boolean mRounded;
    private final int mCornerRadius;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private ISleekAnimRun mDoneLoadRun;
    private boolean mRecycleBitmapOnUnload = true;
    private boolean mUnloadIfAsyncDataReturnNull = false;
    /**
     * The canvas at load start, used for delivery if the sleek has left its canvas in the
     * meantime.
     */
    private SleekCanvas mLoadCanvas;
    private final RectF mRect = new RectF();

    /**
     * @param pool         background pool the bitmap run is executed on.
     * @param bitmapRun    makes the bitmap; may be null until {@link #setBitmapRun(RunObject)}.
     * @param rounded      draw with rounded corners of cornerRadius (0 keeps square corners).
     */
    public SleekAsyncImage(AppBgLoader pool, RunObject bitmapRun, boolean rounded, int cornerRadius,
                           boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        super(fixedPosition, touchable, loadable, priority);
        mPool = pool;
        mBitmapRun = bitmapRun;
        mRounded = rounded;
        mCornerRadius = cornerRadius;
    }

    // ==================================================================================
    // Getters & setters
    // ==================================================================================

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isBitmapLoaded() {
        return bitmapLoaded;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /**
     * A loaded image asks for its bitmap again with the new run; the old bitmap stays until the
     * new one arrives.
     */
    public void setBitmapRun(RunObject bitmapRun) {
        mBitmapRun = bitmapRun;
        // Only a loaded image reloads; an unloaded one picks up the new run on its next load.
        if (loaded) {
            startLoad();
        }
    }

    /**
     * Called after every finished load, also when the run returned null (then isBitmapLoaded is
     * false), unless such a load unloads the image (see setUnloadIfAsyncDataReturnNull).
     */
    public void setDoneLoadRun(ISleekAnimRun doneLoadRun) {
        mDoneLoadRun = doneLoadRun;
    }

    /**
     * False for bitmaps that belong to someone else (caches); they are then only dropped.
     */
    public void setRecycleBitmapOnUnload(boolean recycleBitmapOnUnload) {
        mRecycleBitmapOnUnload = recycleBitmapOnUnload;
    }

    public void setUnloadIfAsyncDataReturnNull(boolean unloadIfAsyncDataReturnNull) {
        mUnloadIfAsyncDataReturnNull = unloadIfAsyncDataReturnNull;
    }

    /**
     * Asks for one more frame once the next frame has started.
     */
    public void invalidatePreDrawRun() {
        if (mSlkCanvas != null) {
            mSlkCanvas.addPreDrawRun((ISleekAnimRun) SleekCanvasInfo::invalidate);
        }
        invalidateSafe();
    }

    // ==================================================================================
    // Load
    // ==================================================================================

    @Override
    public void onSleekLoad(SleekCanvasInfo info) {
        // Guards against a second load, which would start a duplicate background task.
        if (loaded) {
            return;
        }
        super.onSleekLoad(info);
        startLoad();
    }

    @Override
    public void onSleekUnload() {
        super.onSleekUnload();
        // Cancels the running load, so its result is released when it reaches takeResult.
        asyncData.cancelLoad = true;
        releaseBitmap(bitmap);
        bitmap = null;
        bitmapLoaded = false;
    }

    private void startLoad() {
        // Cancels the previous load before replacing the token; its task may still finish, but
        // takeResult drops its result.
        asyncData.cancelLoad = true;
        final AsyncData data = new AsyncData();
        asyncData = data;
        mLoadCanvas = mSlkCanvas;
        // Captured in locals so that a later setBitmapRun or startLoad does not change what this
        // task runs or which token it checks.
        final RunObject bitmapRun = mBitmapRun;
        mPool.execTask(param -> {
            // A load cancelled before the pool reaches it skips the run and delivers null.
            Object result = (bitmapRun == null || data.cancelLoad) ? null : bitmapRun.r(SleekAsyncImage.this);
            deliver(data, result);
            return null;
        });
    }

    /** Background thread: hands the result to the drawing thread. */
    private void deliver(final AsyncData data, final Object result) {
        // Falls back to the start canvas when the sleek has been detached in the meantime.
        SleekCanvas canvas = mSlkCanvas != null ? mSlkCanvas : mLoadCanvas;
        if (canvas == null) {
            // Not on a canvas: drop the result, a later load starts again.
            data.cancelLoad = true;
            releaseBitmap(result);
            loaded = false;
            shouldDraw = false;
            return;
        }
        // The result is applied in the next frame's pre-draw step, and the invalidate makes sure
        // that frame comes.
        canvas.addPreDrawRun((ISleekAnimRun) info -> takeResult(data, result, info));
        canvas.invalidateSafe();
    }

    /** Drawing thread. */
    private void takeResult(AsyncData data, Object result, SleekCanvasInfo info) {
        // Fails when a newer load replaced the token or an unload cancelled it. Example: two quick
        // setBitmapRun calls start loads A and B, and A's late result fails here and is released.
        if (data != asyncData || data.cancelLoad) {
            releaseBitmap(result);
            return;
        }
        Bitmap newBitmap = (result instanceof Bitmap) ? (Bitmap) result : null;
        // The same bitmap returned again is kept, not recycled.
        if (bitmap != null && bitmap != newBitmap) {
            releaseBitmap(bitmap);
        }
        bitmap = newBitmap;
        bitmapLoaded = (newBitmap != null);
        // Unloading here also cancels the token and clears the bitmap fields set just above.
        if (newBitmap == null && mUnloadIfAsyncDataReturnNull) {
            onSleekUnload();
            return;
        }
        if (mDoneLoadRun != null) {
            mDoneLoadRun.run(info);
        }
        // Requests a frame so the new bitmap is drawn.
        info.invalidate();
    }

    private void releaseBitmap(Object oldBitmap) {
        // Non-Bitmap results, including null, are ignored.
        if (mRecycleBitmapOnUnload && oldBitmap instanceof Bitmap) {
            ((Bitmap) oldBitmap).recycle();
        }
    }

    // ==================================================================================
    // Draw
    // ==================================================================================

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        if (!bitmapLoaded) {
            return;
        }
        mRect.set(sleekX, sleekY, sleekX + sleekW, sleekY + sleekH);
        // The radius applies only when the image was built as rounded.
        drawBitmap(canvas, bitmap, mRect, mRounded ? mCornerRadius : 0, mPaint);
    }

    /**
     * Draws the bitmap scaled into the rect, with rounded corners when a radius is given.
     */
    static void drawBitmap(Canvas canvas, Bitmap bitmap, RectF rect, int cornerRadius, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (cornerRadius <= 0) {
            canvas.drawBitmap(bitmap, null, rect, paint);
            return;
        }
        // CLAMP repeats edge pixels, but the matrix maps the bitmap exactly onto the rect, so only
        // the bitmap itself shows.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Example: a 100 by 50 bitmap in a 200 by 100 rect is scaled by 2 on both axes; FILL
        // stretches when the aspect ratios differ.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        Shader oldShader = paint.getShader();
        paint.setShader(shader);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // Restores the caller's shader because the paint is used again by later draws.
        paint.setShader(oldShader);
    }
}
