/*
 * Scrolls a header followed by a grid of cells, loading only the children near the visible area.
 * layoutContent pulls the header out of the child list and grids the remaining views starting at
 * the header's height. It then appends the header again, recomputes bounds and optionally sets the
 * scroll. Finally it unloads everything and reloads only when the content is inside the scroll
 * bounds. A canvas resize reruns this layout without changing the scroll.
 */
package com.soldador.reader.draw.menu.textmode

import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.reader.canvas.Zcanvas
import com.soldador.reader.style.StZreaderStyle
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView
import com.soldador.support.sleekcanvas.statik.StSleekPosition

class MenuTextmodeScrollView(tocDialog: MenuTextmodeDialog?, zCanvas: Zcanvas): SleekNativeScrollView(AppActivity.get(), true, 2147473647) {
	private val mMenuTextmodeHeader: MenuTextmodeHeader
	
	init {
		mMenuTextmodeHeader = MenuTextmodeHeader(tocDialog, zCanvas)
		addSleek(mMenuTextmodeHeader)
	}
	
	// Loads children inside the visible area plus load padding, unloads the rest
	override fun loadAndUnloadChildViews(info: SleekCanvasInfo) {
		// These values record the scroll position that this load pass used.
		reloadOnDraw = false
		mLastScrollLoadPosY = scrollY
		mLastScrollLoadPosX = scrollX
		
		val cW = info.width; val cH = info.height
		val pW = loadPaddingWidth; val pH = loadPaddingHeight
		// Example: scrollY -300, height 800, padding 200 gives cY 300. A view loads if its bottom
		// is at least 100 and its top is at most 1300.
		val cX = -scrollX.toFloat(); val cY = -scrollY.toFloat()
		for (sv in views) {
			if (!sv.isSleekLoadable) continue
			if ((sv.sleekX + sv.sleekW) < cX - pW || sv.sleekX > cX + cW + pW || (sv.sleekY + sv.sleekH) < cY - pH || sv.sleekY > cY + cH + pH) {
				// Unload runs only on loaded views, but load is called on every view in range,
				// even ones that are already loaded.
				if (sv.isSleekLoaded) sv.onSleekUnload()
			} else {
				sv.onSleekLoad(info)
			}
		}
	}
	
	override fun onSleekCanvasResize(info: SleekCanvasInfo) {
		super.onSleekCanvasResize(info)
		// An empty view list skips the layout.
		if (views.size > 0) layoutContent(info, false, 0f)
	}
	
	fun layoutContent(info: SleekCanvasInfo?, setScrollTopPos: Boolean, scrollTopPos: Float) {
		// The header is removed so the grid positioning moves only the cells. The header's height
		// becomes the grid's starting y.
		views.remove(mMenuTextmodeHeader)
		// With null info the positions are kept, but bounds are still recalculated.
		if (info != null) loadGridPosition(views, info.width, info.height, mMenuTextmodeHeader.sleekH)
		views.add(mMenuTextmodeHeader)
		calcBounds(null)
		if (setScrollTopPos) setScrollValues(0f, scrollTopPos)
		// Unloading first ensures that only views in range of the new layout are loaded again.
		onSleekUnload()
		if (!isOutsideOfScrollBounds(true)) onSleekLoad(info)
	}
	
	companion object {
		private fun loadGridPosition(sleekViewList: ArrayList<Sleek>, canvasWidth: Int, canvasHeight: Int, posY: Int) = StSleekPosition.setGridPosition(sleekViewList, 0f, posY.toFloat(), canvasWidth, true, resizeCells(sleekViewList, canvasWidth, canvasHeight), 0)
		/**
		 * The Int that this returns is passed straight to setGridPosition in loadGridPosition.
		 */
		private fun resizeCells(sleekViewList: ArrayList<Sleek>, canvasWidth: Int, canvasHeight: Int): Int = StSleekPosition.resizeCells(sleekViewList, canvasWidth, canvasHeight, StZreaderStyle.MENU_TOC_SCROLL_CELL_WIDTH, StZreaderStyle.MENU_TOC_SCROLL_CELL_SPACING, StZreaderStyle.MENU_TOC_SCROLL_CELL_SPACING_LARGE_SCREEN, 0.5f)
	}
}
