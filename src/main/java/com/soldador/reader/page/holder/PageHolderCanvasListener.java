package com.soldador.reader.page.holder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.soldador.lib.happening.HappeningLog;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.contract.ISleekResize;
import com.soldador.reader.page.ReaderPage;

public class PageHolderCanvasListener implements Sleek {
	
	private PageHolder pageHolder;
	private ISleekResize resizeListener;
	private Paint bitmapPaint;
	
	
	// construct
	
	PageHolderCanvasListener(PageHolder pageHolder, ISleekResize resizeListener) {
		this.pageHolder = pageHolder;
		this.resizeListener = resizeListener;
		
		// FILTER_BITMAP_FLAG gives filtered sampling, because each thumbnail is stretched to the
		// full content size whatever its own pixel size.
		bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	
	// canvas
	
	@Override
	public void onSleekCanvasResize(SleekCanvasInfo sleekCanvasInfo) {
		// Passes itself as the resized sleek, so the listener can tell this layer apart from
		// others.
		resizeListener.onResize(this, sleekCanvasInfo);
	}
	
	@Override
	public boolean isSleekReadyToDraw() {
		// Always reports ready, because onSleekDraw does its own early exit instead.
		return true;
	}
	
	
	// draw
	
	private Rect scrRect = new Rect();
	/**
	 * scrRect and dstRect are reused by drawThumbImage on every call, so no rectangles are
	 * allocated per frame.
	 */
	private RectF dstRect = new RectF();
	
	@Override
	public void onSleekDraw(Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
		// drawThumbImage sizes each thumbnail from the scroller's content width and height, so
		// nothing is drawn until that size has been set explicitly.
		if (!pageHolder.getZCanvas().getZscroller().isExplicitSetContentSize()) {
			return;
		}
		
		ReaderPage readerPageCurr = pageHolder.getReaderPageCurr();
		ReaderPage readerPageCurrPlusOne = pageHolder.getReaderPageCurrPlusOne();
		
		// With neither the current nor the next full bitmap loaded, every page gets a thumbnail
		// pass. Otherwise only pages pos-2 to pos+2 are tried, and drawThumbImage still skips any
		// of them whose bitmap is loaded.
		if (!readerPageCurr.isBitmapLoaded() && !readerPageCurrPlusOne.isBitmapLoaded()) {
			// draw empty canvas (avoid flicker), drawPage pages from cache
			
			// loop through pages & drawPage all cached images
			for(ReaderPage readerPage : pageHolder.getPageList()) {
				drawThumbImage(canvas, sleekCanvasInfo, readerPage);
			}
			
		} else {
			// draw current & next blurred
			
			int pos = readerPageCurr.getPageIndex();
			
			// current
			
			drawThumbImage(canvas, sleekCanvasInfo, readerPageCurr);
			
			// next
			
			drawThumbImage(canvas, sleekCanvasInfo, readerPageCurrPlusOne);
			
			// nextnext
			
			drawThumbImage(canvas, sleekCanvasInfo, pageHolder.getReaderPage(pos + 2));
			
			// prev
			
			drawThumbImage(canvas, sleekCanvasInfo, pageHolder.getReaderPage(pos - 1));
			
			// prevprev
			
			drawThumbImage(canvas, sleekCanvasInfo, pageHolder.getReaderPage(pos - 2));
		}
	}
	
	private void drawThumbImage(Canvas canvas, SleekCanvasInfo sleekCanvasInfo, ReaderPage readerPage) {
		// A page whose full bitmap is loaded gets no thumbnail, so the placeholder only shows
		// where the real page is absent.
		if (readerPage.isBitmapLoaded()) {
			return;
		}
		
		Bitmap cacheBitmap = pageHolder.getThumbFromCache(readerPage.getPageId());
		
		if (cacheBitmap == null) {
			return;
		}
		
		// Canvas.drawBitmap throws on a recycled bitmap, so it is logged and skipped.
		if (cacheBitmap.isRecycled()) {
			HappeningLog.log(PageHolderCanvasListener.class
					, "cacheBitmap.isRecycled()", cacheBitmap.isRecycled()
					, "drawPage", readerPage, "getPageId()", readerPage.getPageId());
			return;
		}
		
		int drawW = pageHolder.getZCanvas().getZscroller().getContentWidth();
		
		float posX = readerPage.getSleekX();
		float posY = readerPage.getSleekY();
		
		// In landscape spread mode, x comes from the page index and half the canvas width, and
		// even pages are pushed to the right edge of their half. Example: width 2000 gives half
		// 1000, with drawW 800. Index 2 lands at 2000+200=2200 and ends at 3000. Index 3 starts at
		// 3000, so the pair meets in the middle.
		if (pageHolder.getZCanvas().getCanvasSettings().isScreenLandscapeAndSpreadMode()) {
			int canvasSplitW = (int) (sleekCanvasInfo.width / 2f);
			posX = readerPage.getPageIndex() * canvasSplitW;
			
			if (readerPage.getPageIndex() % 2 == 0) {
				posX += canvasSplitW - drawW;
			}
		}
		
		// The whole thumbnail is the source, and dstRect scales it to the content width and height
		// at the page's position.
		scrRect.set(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
		dstRect.set(posX, posY, posX + drawW, posY + pageHolder.getZCanvas().getZscroller().getContentHeight());
		
		canvas.drawBitmap(cacheBitmap, scrRect, dstRect, bitmapPaint);
	}
	
	
	// touch
	
	@Override
	public boolean isSleekTouchable() {
		// Not touchable, and onSleekTouchEvent consumes nothing.
		return false;
	}
	
	@Override
	public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo sleekCanvasInfo) {
		return false;
	}
	
	
	// hierarchy
	
	@Override
	public SleekCanvas getSleekCanvas() {
		// No canvas or parent is reported, and parent add and remove are ignored.
		return null;
	}
	
	@Override
	public void onSleekParentAdd(SleekCanvas sleekCanvas, SleekParent sleekParent) {
	}
	
	@Override
	public void onSleekParentRemove(SleekCanvas sleekCanvas, SleekParent sleekParent) {
	}
	
	@Override
	public SleekParent getSleekParent() {
		return null;
	}
	
	
	// bounds
	
	@Override
	public float getSleekX() {
		// All bounds are zero and setSleekBounds is ignored, because positions come from each
		// ReaderPage while drawing.
		return 0;
	}
	
	@Override
	public float getSleekY() {
		return 0;
	}
	
	@Override
	public int getSleekW() {
		return 0;
	}
	
	@Override
	public int getSleekH() {
		return 0;
	}
	
	@Override
	public void setSleekBounds(float x, float y, int w, int h) {
	}
	
	@Override
	public boolean isSleekFixedPosition() {
		return false;
	}
	
	
	// priority
	
	@Override
	public int getSleekPriority() {
		return 0;
	}
	
	
	// loadable
	
	@Override
	public boolean isSleekLoadable() {
		// Not loadable, so onSleekLoad and onSleekUnload do nothing.
		return false;
	}
	
	@Override
	public boolean isSleekLoaded() {
		return false;
	}
	
	@Override
	public void onSleekLoad(SleekCanvasInfo sleekCanvasInfo) {
	}
	
	@Override
	public void onSleekUnload() {
	}
}
