/*
 * Draws a row of page dots for a NativeSleekPageScroller, with one circle per page, filled for the
 * current page and outlined for the rest. Dots are spread around this view's x and drawn at its y,
 * and a canvas resize moves them to the horizontal middle near the bottom.
 */
package com.soldador.reader.clip.control.save;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeSleekPageScroller;

public class ClipControlPageIndicator extends SleekBase {
	
	
	
	
	private NativeSleekPageScroller accountSleekScroller;
	private Paint whitePaint;
	private Paint whitePaintStroke;
	
	public static final int INDICATOR_SPACING = AppPx.fromDip(20);
	public static final int RADIUS_ROUNDED = AppPx.fromDip(4);
	
	
	
	
	public ClipControlPageIndicator(NativeSleekPageScroller pAccountSleekScroller, int pSleekId) {
		super(true, false, false, pSleekId);
		
		accountSleekScroller = pAccountSleekScroller;
		
		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(0xffaaaaaa);
		
		whitePaintStroke = new Paint();
		whitePaintStroke.setAntiAlias(true);
		whitePaintStroke.setColor(0xffaaaaaa);
		whitePaintStroke.setStyle(Paint.Style.STROKE);
	}
	
	
	private float getCircleXpos(int pPos, int pNumPages) {
		// Starts at x minus half the row width (all diameters plus the gaps) and steps 2R+S per
		// position; with R=4, S=20, n=3, x=100 this gives 68, 96 and 124.
		return sleekX - ((float)(RADIUS_ROUNDED * 2 * pNumPages) + ((float) (pNumPages - 1) * INDICATOR_SPACING)) / 2f + (float) (RADIUS_ROUNDED * 2 + INDICATOR_SPACING) * pPos;
	}

	@Override
	public void drawView(Sleek pView, Canvas pCanvas, SleekCanvasInfo pCanvasInfo) {
		int numPages = accountSleekScroller.getNumPages();
		for (int i = 0; i < numPages; i++) {
			pCanvas.drawCircle(getCircleXpos(i, numPages), sleekY, RADIUS_ROUNDED, getDrawPaint(i));
		}
	}
	
	private Paint getDrawPaint(int pPos) {
		if (pPos == accountSleekScroller.getCurrentPage()) {
			return whitePaint;
		} else {
			return whitePaintStroke;
		}
	}

	@Override
	public void onSleekCanvasResize(SleekCanvasInfo pCanvas) {
		super.onSleekCanvasResize(pCanvas);
		// Width and height are zero because only the x and y anchor are used when drawing.
		setSleekBounds(pCanvas.width / 2f, pCanvas.height - ClipControlUI.PADDING - RADIUS_ROUNDED / 2f, 0, 0);
	}
	
	
}
