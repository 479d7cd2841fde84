/*
 * Holds one lazily loaded value, taken from dataRun.r(null), and guards against concurrent and
 * superseded loads. Only one caller runs loadData at a time, and it stamps the attempt with
 * loadTs. If prepareLoadData restamps the attempt or unloadData cancels it meanwhile, the result
 * is dropped, and a Bitmap result is recycled. A restamp also starts another load. unloadData
 * clears the value and marks any load in progress as cancelled.
 */
package com.soldador.support.app.async.pojo;

import android.graphics.Bitmap;

import com.soldador.lib.happening.RunObject;

import java.util.concurrent.atomic.AtomicInteger;

public class AsyncData {
    
    private volatile RunObject dataRun = null;
    public volatile long loadTs;
    public volatile boolean cancelLoad = false;
    private AtomicInteger atomInt = new AtomicInteger(0);
    public volatile boolean dataLoaded = false;
    public volatile Object data = null;

    public AsyncData(final RunObject dataRun) {
        this.dataRun = dataRun;
    }
    
    public void setDataRun(final RunObject dataRun) {
        this.dataRun = dataRun;
    }

    public void prepareLoadData() {
        cancelLoad = false;
        loadTs = System.currentTimeMillis();
    }

    public void loadData() {
        if (dataLoaded) return;
        // A count above zero means another thread is already loading, so this call undoes its
        // increment and returns instead of loading twice.
        if (atomInt.getAndIncrement() > 0) {
            atomInt.decrementAndGet();
            return;
        }

        final long getTs = loadTs;
        try {
            final Object result = dataRun.r(null);
            if (cancelLoad || getTs != loadTs) {
                if (result != null && result instanceof Bitmap) {
                    ((Bitmap)result).recycle();
                }
            } else {
                data = result;
                dataLoaded = true;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        atomInt.decrementAndGet();
        // The stamp moved while loading, so load again for the newer request.
        if (getTs != loadTs) loadData();
    }

    public void unloadData(final boolean unloadBitmap) {
        cancelLoad = true;
        dataLoaded = false;
        final Object obj = data;
        data = null;
        if (unloadBitmap && obj != null && obj instanceof Bitmap) {
            ((Bitmap)obj).recycle();
        }
    }
}
