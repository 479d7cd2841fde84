/*
 * Background job that lays out each tile's rectangle at the current zoom and queues one render
 * task per tile on the tile pool. initParams must run before r, supplying the position and scale
 * snapshot and the loadTimestamp of the load it belongs to. For the page in view, on-screen tiles
 * are queued first and off-screen tiles after; any other page's tiles go in array order. Every
 * step checks the timestamp, so work for an unloaded or reloaded page is abandoned.
 */
package com.soldador.reader.page.tile;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.soldador.lib.happening.RunObject;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.page.holder.PageHolder;
import com.soldador.statik.SoldadorBg;

import java.util.ArrayList;

public class ReaderTilePageLoadRun implements RunObject {
	private Zcanvas zCanvas;
	private PageHolder pageHolder;
	private ReaderTilePage readerTilePage;
	private ReaderTileBitmap[] tileArray;
	private int tileCols;
	private int tileRows;
	private int pageNumber;
	private float sleekX;
	private float sleekY;
	private long loadTimestamp;
	private int sleekViewWidth;
	private int sleekViewHeight;
	private float scale;
	private float scrollerPosX;
	private float scrollerPosY;
	private int canvasW;
	private int canvasH;
	
	public ReaderTilePageLoadRun(Zcanvas zCanvas, PageHolder pageHolder, ReaderTilePage readerTilePage
			, ReaderTileBitmap[] tileArray, int tileCols, int tileRows, int pageNumber) {
		this.zCanvas = zCanvas;
		this.pageHolder = pageHolder;
		this.readerTilePage = readerTilePage;
		this.tileArray = tileArray;
		this.tileCols = tileCols;
		this.tileRows = tileRows;
		this.pageNumber = pageNumber;
	}
	
	/**
	 * Must be called before the task executes; r reads only these fields.
	 */
	public void initParams(float sleekX, float sleekY, long loadTimestamp
			, int sleekViewWidth, int sleekViewHeight
			, float scale, float scrollerPosX, float scrollerPosY
			, int canvasW, int canvasH) {
		this.sleekX = sleekX;
		this.sleekY = sleekY;
		this.loadTimestamp = loadTimestamp;
		this.sleekViewWidth = sleekViewWidth;
		this.sleekViewHeight = sleekViewHeight;
		this.scale = scale;
		this.scrollerPosX = scrollerPosX;
		this.scrollerPosY = scrollerPosY;
		this.canvasW = canvasW;
		this.canvasH = canvasH;
	}
	
	@Override
	public Object r(Object obj) {
		loadTilesPosBg(sleekViewWidth, sleekViewHeight, scale, scrollerPosX, scrollerPosY, canvasW, canvasH);
		return null;
	}
	
	private void loadTilesPosBg(int sleekViewWidth, int sleekViewHeight, float scrollerScaleX
			, float scrollerPosLeft, float scrollerPosTop
			, int sleekCanvasW, int sleekCanvasH) {
		
		// The page was unloaded or reloaded after this job was queued, so no tiles are laid out.
		if (!readerTilePage.isSameLoadTimestamp(loadTimestamp)) {
			return;
		}
		
		// Page size in screen pixels; both sides use the x scale, matching ReaderTilePage's tile
		// count.
		int partialPageWidth = Math.round(sleekViewWidth * scrollerScaleX);
		int partialPageHeight = Math.round(sleekViewHeight * scrollerScaleX);
		
		int tileLoadWidth;
		int tileLoadHeight;
		// Remainder past the whole tiles, added to the last column and row. Example: 2000 px with
		// 3 columns gives 2000-1536=464, so the last column is 976 px wide.
		int tileLoadWidthEdge = partialPageWidth - (int) (tileCols * ReaderTilePage.TILE_PIXEL_WIDTH);
		int tileLoadHeightEdge = partialPageHeight - (int) (tileRows * ReaderTilePage.TILE_PIXEL_HEIGHT);
		
		int row = 0;
		int col = 0;
		int tileLoadX;
		int tileLoadY;
		Rect loadPos;
		ArrayList<RunObject> runObjectT;
		ArrayList<RunObject> runObjectF;
		ArrayList<RunObject> runObject;
		int currentPage = pageHolder.getPageCurrent();
		boolean insideView;
		if (zCanvas.getCanvasSettings().isScreenLandscapeAndSpreadMode()) {
			// The increment runs only when the first test fails, so in spread mode both the
			// current page and the one after count as in view.
			if (currentPage == pageNumber || ++currentPage == pageNumber) {
				insideView = true;
				runObjectT = new ArrayList<>(64);
				runObjectF = new ArrayList<>(64);
				runObject = null; // clear
			} else {
				insideView = false;
				runObjectT = null; // clear
				runObjectF = null; // clear
				runObject = new ArrayList<>(64);
			}
		} else {
			if (currentPage == pageNumber) {
				insideView = true;
				runObjectT = new ArrayList<>(64);
				runObjectF = new ArrayList<>(64);
				runObject = null; // clear
			} else {
				insideView = false;
				runObjectT = null; // clear
				runObjectF = null; // clear
				runObject = new ArrayList<>(64);
			}
		}
		// Top-left of the visible window inside the page, in screen pixels. Example: posLeft
		// -1700, sleekX 500, scale 2 gives 1700-1000=700.
		float canvasInsideX = Math.abs(scrollerPosLeft) - (sleekX * scrollerScaleX);
		float canvasInsideY = Math.abs(scrollerPosTop) - (sleekY * scrollerScaleX);
		
		// set tile array
		for(ReaderTileBitmap readerTileBitmap : tileArray) {
			// Only the last column and last row take the remainder; all other tiles are exactly
			// 512.
			tileLoadWidth = col == tileCols - 1 ?
					(int) ReaderTilePage.TILE_PIXEL_WIDTH + tileLoadWidthEdge
					: (int) ReaderTilePage.TILE_PIXEL_WIDTH;
			tileLoadHeight = row == tileRows - 1 ?
					(int) ReaderTilePage.TILE_PIXEL_HEIGHT + tileLoadHeightEdge
					: (int) ReaderTilePage.TILE_PIXEL_HEIGHT;
			tileLoadX = Math.round(col * ReaderTilePage.TILE_PIXEL_WIDTH);
			tileLoadY = Math.round(row * ReaderTilePage.TILE_PIXEL_HEIGHT);
			
			readerTileBitmap.setTileLoadPos(tileLoadX, tileLoadY, tileLoadWidth, tileLoadHeight);
			
			RunObject bgGetBitmapRun = spawnBgGetBitmap(readerTilePage, readerTileBitmap, loadTimestamp
					, partialPageWidth, partialPageHeight
					, tileLoadX, tileLoadY, tileLoadWidth, tileLoadHeight);
			
			if (insideView) {
				loadPos = readerTileBitmap.getTileLoadPos();
				// A tile counts as visible when its rectangle overlaps the window from
				// canvasInside to canvasInside plus the canvas size.
				if (
						loadPos.left < sleekCanvasW + canvasInsideX
								&& loadPos.right > canvasInsideX
								&& loadPos.top < sleekCanvasH + canvasInsideY
								&& loadPos.bottom > canvasInsideY
						) {
					runObjectT.add(bgGetBitmapRun);
				} else {
					// Off-screen tiles are inserted at the front, so they are queued in reverse
					// array order.
					runObjectF.add(0, bgGetBitmapRun);
				}
			} else {
				runObject.add(bgGetBitmapRun);
			}
			
			// Row advances first and wraps into the next column, giving column-major order to
			// match the array's cols*rows length.
			row++;
			if (row >= tileRows) {
				row = 0;
				col++;
			}
			
			// Rechecked per tile so a stale load stops before queueing anything.
			if (!readerTilePage.isSameLoadTimestamp(loadTimestamp)) {
				return;
			}
		}
		
		// execute run objects
		if (insideView) {
			// Visible tiles are submitted before the rest, so they start rendering first.
			for(RunObject bgGetBitmapRun : runObjectT) {
				SoldadorBg.get().poolTileLoad().execTask(bgGetBitmapRun);
			}
			
			for(RunObject bgGetBitmapRun : runObjectF) {
				SoldadorBg.get().poolTileLoad().execTask(bgGetBitmapRun);
			}
		} else {
			for(RunObject bgGetBitmapRun : runObject) {
				SoldadorBg.get().poolTileLoad().execTask(bgGetBitmapRun);
			}
		}
	}
	
	private static RunObject spawnBgGetBitmap(
			final ReaderTilePage readerTilePage
			, final ReaderTileBitmap readerTileBitmap, final long loadTimestamp
			, final int partialPageWidth, final int partialPageHeight
			, final int tileLoadX, final int tileLoadY, final int tileLoadWidth, final int tileLoadHeight) {
		return new RunObject() {
			@Override
			public Object r(Object obj0) {
				// Skips rendering entirely when the load is already stale.
				if (!readerTilePage.isSameLoadTimestamp(loadTimestamp)) {
					return null;
				}
				
				Bitmap bitmap = readerTilePage.getReaderPage().renderBitmap(
						partialPageWidth, partialPageHeight
						, tileLoadX, tileLoadY, tileLoadWidth, tileLoadHeight);
				
				// The page may have unloaded while rendering, so a stale result is recycled
				// instead of stored.
				if (!readerTilePage.isSameLoadTimestamp(loadTimestamp)) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					return null;
				}
				
				// Only a stored non-null bitmap counts toward tilesLoaded, so a failed render
				// keeps isAllTilesLoaded false.
				if (readerTileBitmap.setPdfBitmap(bitmap)) {
					readerTilePage.tileLoaded();
				}
				
				return null;
			}
		};
	}
}
