/*
 * Wraps one URL's image fetch through Fresco and owns the result reference, so the returned Bitmap
 * stays usable only while this object holds it. Every fetch first releases the previous fetch and
 * bitmap, then records the new data source and caller under the object's lock. Results arrive
 * through a subscriber or a blocking wait, and keepResult and deliver drop any result whose data
 * source or caller is no longer the current one. close and closeWithCallback release everything,
 * and they differ only in whether a waiting caller is told.
 */
package com.soldador.support.fresco;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldador.support.log.StLog;

import java.io.Closeable;

/**
 * Fetches the decoded bitmap of one URL through Fresco's image pipeline and holds on to it: the
 * bitmap handed to the caller stays valid until {@link #close()} (or the next fetch) releases it.
 * Results are delivered on the given Handler, or on the pipeline's thread when it is null.
 * A fetch released by close() never calls back, except through {@link #closeWithCallback()}.
 */
public class FrescoBitmap implements Closeable {

    /**
     * Fixed for the object's life; an empty or null URL makes every fetch answer null.
     */
    private final String mUrl;
    /**
     * Null means deliver runs on the thread that produced the result.
     */
    private final Handler mHandler;

    /** The current fetch; results of any other fetch are dropped. */
    private DataSource<CloseableReference<CloseableImage>> mDataSource;
    /** Keeps the delivered bitmap alive. */
    private CloseableReference<CloseableImage> mImageReference;
    /**
     * The caller still owed a result. Delivery clears it, which makes every caller called at most
     * once.
     */
    private FrescoBitmapCaller mPendingCaller;

    //================================================ CONSTRUCTORS ==============================================================
    public FrescoBitmap(String url) {
        this(url, null);
    }

    public FrescoBitmap(String url, Handler deliverOn) {
        mUrl = url;
        mHandler = deliverOn;
    }

    //================================================ FETCH ==============================================================
    public void fetchBitmap(FrescoBitmapCaller caller) {
        fetchBitmap(caller, null);
    }

    public void fetchBitmap(final FrescoBitmapCaller caller, FrescoBitmapOptions options) {
        final DataSource<CloseableReference<CloseableImage>> dataSource;
        synchronized (this) {
            // Releasing first closes the previous image reference, so a bitmap handed out by an
            // earlier fetch must not be used after a new fetch starts.
            releaseFetch();
            // Replacing the caller makes any late result of the earlier fetch fail the check in
            // deliver.
            mPendingCaller = caller;
            dataSource = mDataSource = newDataSource(options);
        }
        // Example: an empty URL passes a null source, which matches the null mDataSource, so the
        // caller still gets null, through the handler if there is one.
        if (dataSource == null) {
            deliver(null, caller, null);
            return;
        }
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
                // Progressive results are skipped; only the final image is delivered.
                if (!source.isFinished()) {
                    return;
                }
                // keepResult takes ownership of the reference from getResult: it either keeps it
                // or closes it.
                deliver(source, caller, keepResult(source, source.getResult()));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                StLog.log(FrescoBitmap.class, "fetch failed", mUrl, source.getFailureCause());
                // The caller is told of a failure with a null bitmap, once, under the same
                // stale-fetch checks.
                deliver(source, caller, null);
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Blocks the calling (background) thread until the fetch ends; null on failure or when the
     * fetch is closed meanwhile.
     */
    Bitmap fetchBitmapSynchronous(FrescoBitmapOptions options) {
        final DataSource<CloseableReference<CloseableImage>> dataSource;
        synchronized (this) {
            releaseFetch();
            // Clearing the caller drops any pending asynchronous delivery, since this fetch
            // answers by return value.
            mPendingCaller = null;
            dataSource = mDataSource = newDataSource(options);
        }
        if (dataSource == null) {
            return null;
        }
        try {
            // waitForFinalResult blocks until the source finishes; keepResult then closes the
            // result if close or a new fetch replaced this source meanwhile.
            return keepResult(dataSource, DataSources.waitForFinalResult(dataSource));
        } catch (Throwable throwable) {
            StLog.log(FrescoBitmap.class, "fetch failed", mUrl, throwable);
            return null;
        } finally {
            // The kept reference is a clone, so the data source itself can go.
            dataSource.close();
        }
    }

    //================================================ CLOSE ==============================================================
    /**
     * Releases the fetch and the bitmap; a pending caller is not called.
     */
    @Override
    public synchronized void close() {
        // Cleared before releasing, so a result already posted finds no caller and is dropped.
        mPendingCaller = null;
        releaseFetch();
    }

    /**
     * Releases like {@link #close()}, then hands null to a caller still waiting for its result,
     * so that a thread blocked on that result wakes up.
     */
    public void closeWithCallback() {
        FrescoBitmapCaller caller;
        synchronized (this) {
            // Read and cleared under the lock, so a delivery in flight and this method cannot both
            // call the same caller.
            caller = mPendingCaller;
            mPendingCaller = null;
            releaseFetch();
        }
        if (caller != null) {
            // Called outside the lock, so the caller may start a new fetch from inside
            // frescoReturn.
            caller.frescoReturn(null);
        }
    }

    //================================================ INTERNAL ==============================================================
    private DataSource<CloseableReference<CloseableImage>> newDataSource(FrescoBitmapOptions options) {
        // TextUtils.isEmpty covers both null and empty, so no request is built for either.
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mUrl));
        ResizeOptions resizeOptions = options != null ? options.getResizeOptions() : null;
        if (resizeOptions != null) {
            // Resizing applies only when the options provide resize options; otherwise the image
            // is decoded at full size.
            builder.setResizeOptions(resizeOptions);
        }
        // The null argument is the caller context, so the request carries no caller object.
        return Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null);
    }

    /**
     * Keeps the result reference of the current fetch and returns its bitmap; the result of a
     * released fetch is closed at once.
     */
    private synchronized Bitmap keepResult(DataSource<CloseableReference<CloseableImage>> source,
                                           CloseableReference<CloseableImage> reference) {
        // A result from a replaced or closed source is closed at once, so it cannot outlive its
        // fetch; closeSafely accepts null.
        if (source != mDataSource || reference == null) {
            CloseableReference.closeSafely(reference);
            return null;
        }
        // The previous bitmap's reference is released before the new one is kept, so only one
        // image is held at a time.
        CloseableReference.closeSafely(mImageReference);
        mImageReference = reference;
        CloseableImage image = reference.get();
        // A non-bitmap image gives null to the caller, but its reference is still kept until the
        // next release.
        return image instanceof CloseableBitmap ? ((CloseableBitmap) image).getUnderlyingBitmap() : null;
    }

    private void deliver(final DataSource<CloseableReference<CloseableImage>> source,
                         final FrescoBitmapCaller caller, final Bitmap bitmap) {
        Runnable delivery = () -> {
            synchronized (FrescoBitmap.this) {
                // Checked when the delivery runs, not when it is posted, so a close or a new fetch
                // in between drops the result.
                if (source != mDataSource || caller != mPendingCaller) {
                    return;
                }
                // Cleared so the same caller is never answered twice.
                mPendingCaller = null;
            }
            // Called outside the lock, so the caller can start a new fetch or close from its
            // callback.
            caller.frescoReturn(bitmap);
        };
        if (mHandler != null) {
            mHandler.post(delivery);
        } else {
            delivery.run();
        }
    }

    /**
     * Every caller holds the object's lock, which keeps mDataSource and mImageReference consistent
     * with the checks in keepResult and deliver.
     */
    private void releaseFetch() {
        if (mDataSource != null) {
            // Closing the source cancels it if it is still running and stops its subscriber from
            // being called with a result.
            mDataSource.close();
            mDataSource = null;
        }
        // After this, a bitmap handed out earlier may be freed by Fresco.
        CloseableReference.closeSafely(mImageReference);
        mImageReference = null;
    }
}
