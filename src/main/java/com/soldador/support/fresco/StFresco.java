/*
 * Gathers static helpers around Fresco: a one-time start-up, a way to close a closeable without
 * throwing, and a blocking bitmap fetch that passes straight through to the given FrescoBitmap.
 */
package com.soldador.support.fresco;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.soldador.support.log.StLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * Static entry points for Fresco: start-up, null-safe closing and blocking fetches.
 */
public class StFresco {

    /**
     * Starts Fresco once for the app; a pipeline that the host has already set up is kept.
     */
    public static void init(Context context) {
        // Without this guard, a second call would initialize the pipeline again over the existing
        // one.
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        Fresco.initialize(context);
    }

    /**
     * Closes the given closeable if there is one; a failure to close is only logged.
     */
    public static void closableSafeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // The exception is swallowed, so callers can use this inside finally blocks without a
            // try of their own.
            StLog.logException(e);
        }
    }

    /**
     * Fetches the bitmap and waits for it; for background threads only. Null when the fetch fails
     * or the FrescoBitmap is closed meanwhile. The bitmap stays valid until the FrescoBitmap is
     * closed or fetches again.
     */
    public static Bitmap getFrescoBitmapSynchronous(FrescoBitmap frescoBitmap, FrescoBitmapOptions options) {
        // The calling thread blocks inside fetchBitmapSynchronous. Nothing here adds a timeout,
        // and the options go through unchanged.
        return frescoBitmap.fetchBitmapSynchronous(options);
    }
}
