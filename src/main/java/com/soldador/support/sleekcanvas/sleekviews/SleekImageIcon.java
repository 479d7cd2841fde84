/*
 * Icon sleek whose bitmap is given at construction or later: initBitmap swaps the bitmap, can
 * resize the sleek to it, and always requests a redraw.
 */
package com.soldador.support.sleekcanvas.sleekviews;

import android.graphics.Bitmap;

import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.image.SleekBaseIcon;

/**
 * Bitmap icon built from the four sleek flags; the bitmap can also come later through
 * {@link #initBitmap(Bitmap, boolean)}.
 */
public class SleekImageIcon extends SleekBaseIcon {

    public SleekImageIcon(Bitmap bitmap, boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        super(bitmap, new SleekParam(fixedPosition, touchable, loadable, priority));
    }

    /**
     * Without a bitmap; the size comes from the layout or from initBitmap.
     */
    public SleekImageIcon(boolean fixedPosition, boolean touchable, boolean loadable, int priority) {
        this(null, fixedPosition, touchable, loadable, priority);
    }

    /**
     * @param sizeFromBitmap also give the sleek the bitmap's size; otherwise the bitmap is scaled
     *                       into the current rect.
     */
    public void initBitmap(Bitmap bitmap, boolean sizeFromBitmap) {
        this.bitmap = bitmap;
        // A null bitmap never resizes. With a bitmap, the position stays and only the width and
        // height take the bitmap's pixel size.
        if (sizeFromBitmap && bitmap != null) {
            setSleekBounds(sleekX, sleekY, bitmap.getWidth(), bitmap.getHeight());
        }
        // Redraws even when the size is left alone, because the bitmap itself has changed.
        invalidateSafe();
    }
}
