/*
 * Holds one rendered tile of a page, its pixel rectangle within the page, and draws it offset by
 * the page's screen position with a short fade-in. setPdfBitmap is called from background tile
 * tasks, while drawBitmap runs on the draw side; this is why the fields are volatile. Storing a
 * new bitmap recycles the previous one and restarts the fade timer. Drawing skips tiles lying
 * fully outside the canvas and sets the shared paint's alpha before every draw.
 */
package com.soldador.reader.page.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soldador.support.time.StTimestamp;

public class ReaderTileBitmap {
	private static final long ANIM_DURATION = 200;
	
	private volatile boolean hasBitmap;
	private volatile boolean hasAnimated;
	private volatile long loadTimestamp;
	private volatile Bitmap pdfBitmap;
	private volatile Bitmap drawBitmap;
	private volatile Rect tileLoadPos = new Rect(); // keep int to maintain sharpness, no modifier
	private volatile int bitmapW;
	private volatile int bitmapH;
	
	
	// construct
	
	public ReaderTileBitmap() {
	}
	
	
	// validate
	
	public void drawBitmap(boolean allTilesLoaded, Canvas canvas, Paint bitmapPaint
			, float drawModifierX, float drawModifierY, int canvasW, int canvasH) {
		if (!hasBitmap) {
			return;
		}
		
		// drawPage
		
		drawBitmap = pdfBitmap;
		
		// pdfBitmap is read once into drawBitmap, and that field is cleared after drawing.
		if (drawBitmap == null) {
			return;
		}
		// clip
		float drawX = tileLoadPos.left + drawModifierX;
		float drawY = tileLoadPos.top + drawModifierY;
		// right
		if (drawX > canvasW) {
			// Tiles are culled with the stored bitmap size: skipped when entirely right of, left
			// of, below or above the canvas.
			return;
		}
		// left
		if (drawX + bitmapW < 0) {
			return;
		}
		// bottom
		if (drawY > canvasH) {
			return;
		}
		// top
		if (drawY + bitmapH < 0) {
			return;
		}
		
		// Alpha rises linearly over ANIM_DURATION from the load time. For example, 50 ms after
		// load gives t=0.25 and alpha 63. Once every tile of the page is loaded, or the fade has
		// finished once, tiles draw fully opaque.
		if (!allTilesLoaded && !hasAnimated) {
			long deltaTimestamp = StTimestamp.elapsedTime(System.currentTimeMillis(), loadTimestamp);
			
			if (deltaTimestamp < ANIM_DURATION) {
				// fade in
				float t = deltaTimestamp / (float) ANIM_DURATION;
				bitmapPaint.setAlpha((int) (t * 255));
			} else {
				hasAnimated = true;
				bitmapPaint.setAlpha(255);
			}
		} else {
			// The paint is shared by all tiles of the page, so alpha is set on every draw and one
			// tile's fade never carries over to the next.
			bitmapPaint.setAlpha(255);
		}
		
		canvas.drawBitmap(drawBitmap, drawX, drawY, bitmapPaint);
		
		drawBitmap = null;
	}
	
	
	// load pos
	
	public void setTileLoadPos(int left, int top, int width, int height) {
		tileLoadPos.set(left, top, left + width, top + height);
	}
	
	
	// bitmap
	
	public Rect getTileLoadPos() {
		return tileLoadPos;
	}
	
	/**
	 * Returns true only when a non-null bitmap was stored. Passing null just recycles and clears
	 * the current one.
	 */
	public boolean setPdfBitmap(Bitmap bitmap) {
		
		// clear previous
		if (hasBitmap) {
			hasBitmap = false;
			pdfBitmap.recycle();
		}
		
		int newW = 0;
		int newH = 0;
		
		// hasBitmap stays false while pdfBitmap is swapped, so a concurrent drawBitmap returns
		// early.
		hasBitmap = false;
		
		if (bitmap != null) {
			newW = bitmap.getWidth();
			newH = bitmap.getHeight();
		}
		
		pdfBitmap = bitmap;
		hasBitmap = pdfBitmap != null;
		
		if (hasBitmap) {
			loadTimestamp = System.currentTimeMillis();
			hasAnimated = false;
			bitmapW = newW;
			bitmapH = newH;
		}
		
		return hasBitmap;
	}
}
