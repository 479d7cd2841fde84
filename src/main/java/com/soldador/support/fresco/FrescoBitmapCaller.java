package com.soldador.support.fresco;

import android.graphics.Bitmap;

/**
 * Receives the result of a {@link FrescoBitmap} fetch.
 */
public interface FrescoBitmapCaller {
    /**
     * Called once per fetch with the decoded bitmap, or with null when the fetch failed (or was
     * closed through {@link FrescoBitmap#closeWithCallback()}).
     */
    void frescoReturn(Bitmap bmp);
}
