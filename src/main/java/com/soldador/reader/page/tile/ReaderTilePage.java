/*
 * A page layer that, when loaded at the current zoom, cuts the page into 512-pixel tiles. It
 * creates a ReaderTileBitmap for each tile and hands them to a ReaderTilePageLoadRun on a single
 * background pool, which queues the per-tile renders. Drawing queues a pass that paints the tiles
 * at the page's screen offset. loadTimestamp marks the current load; background tasks compare
 * against it, so work from an unloaded or older load is dropped. tilesLoaded against tilesTotal
 * tells the tiles when to stop fading in.
 */
package com.soldador.reader.page.tile;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.util.UtilSleekMath;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.ReaderPage;
import com.soldador.reader.page.holder.PageHolder;
import com.soldador.statik.SoldadorBg;

public class ReaderTilePage extends SleekBase {
	public static final float TILE_PIXEL_WIDTH = 512;
	public static final float TILE_PIXEL_HEIGHT = 512;
	
	private Paint bitmapPaint;
	private PageHolder pageHolder;
	private Zcanvas zCanvas;
	private ReaderPage readerPage;
	private String issueIdString;
	private int pageNumber;
	private ReaderTileBitmap[] tileArray;
	private int tileCols;
	private int tileRows;
	private volatile int tilesLoaded = 0;
	private volatile int tilesTotal = -1;
	private float drawModifierX;
	private float drawModifierY;
	private volatile long loadTimestamp;
	private ReaderTilePageLoadRun loadRun;
	
	
	// construct
	
	public ReaderTilePage(PageHolder pageHolder, ReaderPage readerPage, String issueIdString, int pageNumber) {
		super(false, false, true, 0);
		
		this.pageHolder = pageHolder;
		zCanvas = pageHolder.getZCanvas();
		this.readerPage = readerPage;
		this.issueIdString = issueIdString;
		this.pageNumber = pageNumber;
		
		bitmapPaint = new Paint();
	}
	
	
	// draw
	
	private ISleekDrawView drawUnscaledTiles = new ISleekDrawView() {
		@Override
		public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
			// Page origin in screen pixels: scroller offset plus the scaled page position, rounded
			// to whole pixels. Example: posLeft -300, sleekX 1000, scale 2 gives 1700.
			drawModifierX = UtilSleekMath.roundFloat(sleekCanvasInfo.scrollerPosLeft + (sleekX * sleekCanvasInfo.scrollerScaleX));
			drawModifierY = UtilSleekMath.roundFloat(sleekCanvasInfo.scrollerPosTop + (sleekY * sleekCanvasInfo.scrollerScaleY));
			
			for(ReaderTileBitmap readerTileBitmap : tileArray) {
				readerTileBitmap.drawBitmap(tilesLoaded == tilesTotal, canvas, bitmapPaint
						, drawModifierX, drawModifierY, sleekCanvasInfo.width, sleekCanvasInfo.height);
			}
		}
	};
	
	@Override
	public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo sleekCanvasInfo) {
		// Before a load there is no tile array, so nothing is queued.
		if (!loaded) {
			return;
		}
		
		// Tiles are not drawn here; a draw task is queued on the canvas info, and it recomputes
		// the offset when it runs.
		sleekCanvasInfo.addDrawTask(drawUnscaledTiles);
	}
	
	
	// tiles
	
	public boolean isAllTilesLoaded() {
		// Also true for a loaded page with zero tiles, since 0 == 0.
		return tilesLoaded == tilesTotal;
	}
	
	void tileLoaded() {
		tilesLoaded++;
		// Invalidates the page so the newly stored tile gets drawn.
		readerPage.invalidateSafe();
	}
	
	
	// load
	
	private void loadTilesData(float scrollerScaleX) {
		// set tile array
		tileCols = (int) (Math.round(sleekW * scrollerScaleX) / TILE_PIXEL_WIDTH);
		// Counts are truncated, and rows also use the x scale. Example: width 1000 at scale 2
		// gives 2000/512=3.9, so 3 columns; the load run adds the leftover 464 px to the last
		// column.
		tileRows = (int) (Math.round(sleekH * scrollerScaleX) / TILE_PIXEL_HEIGHT);
		tilesTotal = tileCols * tileRows;
		// The load run fills this array column by column.
		tileArray = new ReaderTileBitmap[tilesTotal];
		
		// create
		for(int i = 0; i < tileArray.length; i++) {
			tileArray[i] = new ReaderTileBitmap();
		}
		
		// A new load run is built for each load and bound to this array and these counts.
		loadRun = new ReaderTilePageLoadRun(zCanvas, pageHolder, this, tileArray, tileCols, tileRows, pageNumber);
	}
	
	private void loadTilesPos(float scrollerScaleX, float scrollerPosLeft, float scrollerPosTop
			, int sleekCanvasW, int sleekCanvasH) {
		// Passes a snapshot of position, size, scroll and this load's timestamp, then runs the
		// layout on the single-thread pool.
		loadRun.initParams(sleekX, sleekY, loadTimestamp, sleekW, sleekH, scrollerScaleX
				, scrollerPosLeft, scrollerPosTop, sleekCanvasW, sleekCanvasH);
		SoldadorBg.get().poolSingleAlpha().execTask(loadRun);
	}
	
	@Override
	public void onSleekLoad(SleekCanvasInfo sleekCanvasInfo) {
		// Loads only when the holder allows tiles, and the loaded check stops a second load from
		// replacing live tiles.
		if (!pageHolder.shouldLoadTiles()) {
			return;
		}
		
		if (loaded) {
			return;
		}
		super.onSleekLoad(sleekCanvasInfo);
		
		// The timestamp is set before the load run exists, so every task it spawns carries this
		// load's value.
		setLoadTimestamp(true);
		
		loadTilesData(sleekCanvasInfo.scrollerScaleX);
		
		loadTilesPos(sleekCanvasInfo.scrollerScaleX, sleekCanvasInfo.scrollerPosLeft, sleekCanvasInfo.scrollerPosTop
				, sleekCanvasInfo.width, sleekCanvasInfo.height);
	}
	
	
	// unload
	
	@Override
	public void onSleekUnload() {
		if (!loaded) {
			return;
		}
		
		super.onSleekUnload();
		
		// The timestamp is zeroed first, so in-flight tasks see a mismatch and recycle their
		// output instead of storing it. The bitmaps are then recycled and the counters reset.
		setLoadTimestamp(false);
		
		recycleAllPdfBitmap();
		
		unloadTilesData();
	}
	
	private void recycleAllPdfBitmap() {
		for(ReaderTileBitmap readerTileBitmap : tileArray) {
			readerTileBitmap.setPdfBitmap(null);
		}
	}
	
	private void unloadTilesData() {
		tileCols = 0;
		tileRows = 0;
		tilesLoaded = 0;
		tilesTotal = -1;
		tileArray = null;
		loadRun = null;
	}
	
	
	// load timestamp
	
	boolean isSameLoadTimestamp(long loadTimestamp) {
		// Background tasks call this before and after rendering to tell whether their load is
		// still current.
		return this.loadTimestamp == loadTimestamp;
	}
	
	private void setLoadTimestamp(boolean load) {
		if (load) {
			loadTimestamp = System.currentTimeMillis();
		} else {
			loadTimestamp = 0;
		}
	}
	
	
	// bitmap
	
	public ReaderPage getReaderPage() {
		return readerPage;
	}
}
