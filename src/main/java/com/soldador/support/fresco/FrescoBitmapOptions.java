/*
 * Holds an optional target size for a bitmap fetch and turns it into the pipeline's ResizeOptions.
 */
package com.soldador.support.fresco;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Options for a {@link FrescoBitmap} fetch; a size asks the pipeline to decode the image down to
 * about that size.
 */
public class FrescoBitmapOptions {

    private int mWidth;
    private int mHeight;

    public FrescoBitmapOptions setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    /**
     * Null when no size was set.
     */
    ResizeOptions getResizeOptions() {
        // Either side zero or negative, which includes never having called setSize, means no
        // resize; e.g. setSize(200, 0) gives null.
        if (mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        return new ResizeOptions(mWidth, mHeight);
    }
}
