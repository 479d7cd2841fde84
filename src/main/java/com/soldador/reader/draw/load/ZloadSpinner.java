/*
 * Draws a spinner bitmap that is centred on the canvas and rotates a little on every frame while
 * it is being drawn. A resize listener re-centres the bounds and resets the pivot to their middle.
 * Each drawView advances the angle and asks the canvas for another frame, so the animation keeps
 * running only while the view is being drawn.
 */
package com.soldador.reader.draw.load;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;

// Spinner that shows when a page is loading
public class ZloadSpinner extends SleekBase {

    // ============================================
    // Fields
    // ============================================
    private float degreeRotation = 0;
    private Bitmap bitmap = AppResources.getBitmap(R.drawable.spinner);
    /**
     * Filtering and anti-aliasing keep the rotated bitmap smooth rather than jagged.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private float pivotX;
    private float pivotY;

    // ============================================
    // Constructor
    // ============================================
    ZloadSpinner() {
        super(false, false, false, 0);
        setResizeListener((sleek, canvasInfo) -> {
            // Center on canvas
            setSleekBounds((canvasInfo.width - bitmap.getWidth()) / 2.0F,
                    (canvasInfo.height - bitmap.getHeight()) / 2.0F,
                    bitmap.getWidth(), bitmap.getHeight());
            // The pivot uses the bounds set just above, which matches the bitmap centre because
            // the bounds are exactly the bitmap size.
            pivotX = sleekX + (sleekW / 2.0F);
            pivotY = sleekY + (sleekH / 2.0F);
        });
    }

    // ============================================
    // Override methods
    // ============================================
    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {
        // Save and restore keep the rotation from affecting anything drawn after the spinner.
        canvas.save();
        // The angle grows by 4 degrees per frame and wraps only once it passes 360. For example,
        // 360 stays 360 and 364 becomes 4.
        degreeRotation = degreeRotation + 4;
        if(degreeRotation > 360) degreeRotation = degreeRotation - 360;
        canvas.rotate(degreeRotation, pivotX, pivotY);
        canvas.drawBitmap(bitmap, sleekX, sleekY, paint);
        canvas.restore();
        // Asking for another frame from inside drawView is what keeps the spinner turning.
        canvasInfo.invalidate();
    }

    // ============================================
    // Public methods
    // ============================================
    public int getBitmapWidth() {
        return bitmap.getWidth();
    }

    public int getBitmapHeight() {
        return bitmap.getHeight();
    }

    /**
     * The pivot set here holds until the next resize, which centres it again on the bitmap.
     */
    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
}
