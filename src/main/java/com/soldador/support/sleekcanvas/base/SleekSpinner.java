/*
 * Draws a bitmap that spins around a pivot and fades in when it first appears. Each draw raises
 * alpha by 3 until it reaches full opacity, turns by 4 degrees and requests another frame, so the
 * spinner keeps animating while it is drawn. On resize it centres itself inside a parent view when
 * one is set, or otherwise inside the canvas, and moves the pivot to the bitmap's centre.
 */
package com.soldador.support.sleekcanvas.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekResize;

public class SleekSpinner extends SleekBase {

    private float degreeRotation = 0;
    private float pivotX, pivotY;
    private final Paint paint;
    private final Bitmap bitmap;
    private boolean fadeAlpha = true;
    private int fadeAlphaValue = 0;
    private Sleek mParentView = null;
    private boolean mParentViewTranslatePosition = true;

    public SleekSpinner(Bitmap bitmap) {
        this(bitmap, false, 0);
    }

    public SleekSpinner(Bitmap bitmap, boolean cacheView, int zOrder) {
        super(cacheView, false, false, zOrder);
        this.bitmap = bitmap;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Starts fully transparent; drawView raises alpha from here.
        this.paint.setAlpha(this.fadeAlphaValue);
        setResizeListener(spinnerCanvasResize);
    }

    public void setSpinnerParentView(Sleek parentView, boolean translatePosition) {
        mParentView = parentView;
        mParentViewTranslatePosition = translatePosition;
    }

    /**
     * Centres the bitmap: a parent 200 wide with a 48-wide bitmap gives an offset of (200 - 48) /
     * 2 = 76.
     */
    private ISleekResize spinnerCanvasResize = new ISleekResize() {
        @Override
        public void onResize(Sleek caller, SleekCanvasInfo info) {
            if (mParentView != null) {
                // With translation, the parent's own position is added; without it, the centring
                // offsets are measured from the origin.
                if (mParentViewTranslatePosition) {
                    setSleekBounds(
                            mParentView.getSleekX() + ((mParentView.getSleekW() - bitmap.getWidth()) / 2f),
                            mParentView.getSleekY() + ((mParentView.getSleekH() - bitmap.getHeight()) / 2f),
                            bitmap.getWidth(), bitmap.getHeight()
                    );
                } else {
                    setSleekBounds(
                            ((mParentView.getSleekW() - bitmap.getWidth()) / 2f),
                            ((mParentView.getSleekH() - bitmap.getHeight()) / 2f),
                            bitmap.getWidth(), bitmap.getHeight()
                    );
                }

            } else {
                setSleekBounds(
                        ((info.width - bitmap.getWidth()) / 2f),
                        ((info.height - bitmap.getHeight()) / 2f),
                        bitmap.getWidth(), bitmap.getHeight()
                );
            }
            // Recomputed on every resize, so it replaces any pivot set earlier through setPivot.
            pivotX = sleekX + (sleekW / 2f);
            pivotY = sleekY + (sleekH / 2f);
        }
    };

    @Override
    public void drawView(Sleek caller, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
        // Fade in on creation
        if (fadeAlpha) {
            // At 3 per frame, full opacity is reached after 85 frames.
            fadeAlphaValue += 3;
            if (fadeAlphaValue >= 255) {
                fadeAlphaValue = 255;
                fadeAlpha = false;
            }
            paint.setAlpha(fadeAlphaValue);
        }
        canvas.save();
        // At 4 degrees per frame, one full turn takes 90 frames; subtracting 360 keeps the angle
        // between 0 and 360.
        degreeRotation += 4f;
        if (degreeRotation > 360f) {
            degreeRotation -= 360f;
        }
        canvas.rotate(degreeRotation, pivotX, pivotY);
        canvas.drawBitmap(bitmap, sleekX, sleekY, paint);
        canvas.restore();
        // Requests a redraw on every frame, so the spin never stops while this view is drawn.
        sleekCanvasInfo.invalidate();
    }

    public int getBitmapWidth() {
        return bitmap.getWidth();
    }

    public int getBitmapHeight() {
        return bitmap.getHeight();
    }

    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
}
