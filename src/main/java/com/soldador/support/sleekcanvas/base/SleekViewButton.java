/*
 * A button sleek that picks one of two fixed bitmaps each frame, using the pressed flag kept by
 * the base class and its own selected flag. Both setters redraw at once, so a change of state
 * shows in the next frame.
 */
package com.soldador.support.sleekcanvas.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.support.sleekcanvas.sleekviews.SleekViewButtonBase;

/**
 * Bitmap button: the "on" bitmap while pressed or selected, the "off" bitmap otherwise. The
 * button takes the size of its bitmaps; the layout only places it.
 */
public class SleekViewButton extends SleekViewButtonBase {

    private final Bitmap mBitmapOn;
    private final Bitmap mBitmapOff;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mButtonSelected = false;

    public SleekViewButton(Bitmap bitmapOn, Bitmap bitmapOff, boolean fixedPosition, boolean touchable,
                           boolean loadable, int priority) {
        super(fixedPosition, touchable, loadable, priority);
        mBitmapOn = bitmapOn;
        mBitmapOff = bitmapOff;
        // The size comes from the off bitmap, so it must not be null; the on bitmap is drawn
        // scaled into the same rect whatever its own size.
        setSleekBounds(sleekX, sleekY, bitmapOff.getWidth(), bitmapOff.getHeight());
    }

    /**
     * A selected button shows its "on" bitmap until it is deselected, whatever the touches do.
     */
    public void setButtonSelected(boolean buttonSelected) {
        mButtonSelected = buttonSelected;
        invalidateSafe();
    }

    @Override
    public void setButtonPressed(boolean buttonPressed) {
        super.setButtonPressed(buttonPressed);
        invalidateSafe();
    }

    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {
        Bitmap bitmap = (buttonPressed || mButtonSelected) ? mBitmapOn : mBitmapOff;
        // A recycled bitmap is skipped, since drawing it would throw.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, bounds, mPaint);
    }
}
