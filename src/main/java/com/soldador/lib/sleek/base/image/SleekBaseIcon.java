/*
 * Draws a bitmap stretched into the sleek's rect. When a bitmap is given to the constructor, the
 * sleek's size is set from it, and any later bounds change scales the drawing. A missing or
 * recycled bitmap makes drawView draw nothing.
 */
package com.soldador.lib.sleek.base.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekParam;

/**
 * A bitmap drawn into the sleek's rect with its paint. The sleek takes the bitmap's size when the
 * bitmap is given; a later rect scales the drawing.
 */
public class SleekBaseIcon extends SleekBase {

    protected Bitmap bitmap;
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when the rect scales it.
     */
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();

    /**
     * @param bitmap may be null; nothing is drawn until one is set.
     */
    public SleekBaseIcon(Bitmap bitmap, SleekParam param) {
        super(param);
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Keeps the current x and y and takes the bitmap's size, so a 48x32 bitmap gives a
            // 48x32 sleek. With no bitmap, the bounds stay as the superclass set them.
            setSleekBounds(sleekX, sleekY, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo info) {
        // A recycled bitmap cannot be drawn, so it is skipped just like a null one.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mRect.set(sleekX, sleekY, sleekX + sleekW, sleekY + sleekH);
        // The null source rect draws the whole bitmap, stretched to fill mRect.
        canvas.drawBitmap(bitmap, null, mRect, paint);
    }
}
