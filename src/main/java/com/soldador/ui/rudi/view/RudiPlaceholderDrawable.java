/*
 * Draws a rounded-rectangle placeholder with a shared icon centered inside it. The bitmap is
 * loaded once into a static field, so every instance reuses it. onBoundsChange works out where the
 * icon goes, and draw only paints, so the bounds must be set before drawing for the icon to be
 * centered.
 */
package com.soldador.ui.rudi.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.main.StMainStyle;

/**
 * Custom placeholder which loads its bitmap once and does not waste memory per instance.
 */
public class RudiPlaceholderDrawable extends Drawable {

	private RectF mBoundsF;
	private Paint mPaint;
	private Paint mBitmapPaint;
	private float mBitmapX;
	private float mBitmapY;
	/**
	 * Loaded when the class initializes and shared by all instances; onBoundsChange reads its
	 * size.
	 */
	private static Bitmap sBitmap = AppResources.getBitmap(R.drawable.magazine_read_ico);
	
	public RudiPlaceholderDrawable() {
		mBoundsF = new RectF();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF373742);
		mBitmapPaint = new Paint();
	}

	public Paint getPaint() {
		return mPaint;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		mBoundsF.set(bounds);
		// For bounds 100 wide starting at 0 and a 40-wide bitmap, x = 0 + (100 - 40) / 2 = 30; a
		// bitmap wider than the bounds gets a negative offset and spills over both sides.
		mBitmapX = mBoundsF.left + (mBoundsF.width() - sBitmap.getWidth()) / 2f;
		mBitmapY = mBoundsF.top + (mBoundsF.height() - sBitmap.getHeight()) / 2f;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mBoundsF, StMainStyle.DIP_2, StMainStyle.DIP_2, mPaint);
		canvas.drawBitmap(sBitmap, mBitmapX, mBitmapY, mBitmapPaint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
