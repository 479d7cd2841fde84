/*
 * Draws and drives a page scrubber inside the reader's bottom menu, where a handle fraction from 0
 * to 1 maps onto the pages between scrollerFirstPage and scrollerLastPage. Touch events go through
 * setSliderPosEvent into setSliderPosPercent, which moves the handle and, for user input, jumps
 * either the reader canvas or the spread slider to the matching page. Reader-side page changes
 * flow back through setScrollPosFromCurrPage, which moves only the handle. onSleekCanvasResize
 * must set the bounds before positions mean anything, since width starts at 0. A thin download
 * progress strip is also drawn along the bottom edge of the menu.
 */
package com.soldador.reader.draw.menu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.soldador.global.stpo.Ton
import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvas
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.SleekParent
import com.soldador.main.R
import com.soldador.reader.canvas.Zcanvas
import com.soldador.reader.style.StZreaderStyle
import com.soldador.support.app.resources.AppResources
import com.soldador.ui.main.StMainStyle

class BottomProgressBar constructor(
    private val zCanvas: Zcanvas,
    private val zReaderBottomMenu: ZreaderBottomMenu,
    private val mSpreadSlider: SpreadSlider
): Sleek {

    // Private variables
    private var isButtonPressed: Boolean = false
    private var posX: Float = 0f
    private var posY: Float = 0f
    private var width: Int = 0
    private var height: Int = 0
    private val scrubberBgPaint = Paint()
    private val scrubberPaint = Paint()
    private val imgPaint = Paint()
    private val sliderHandle: Bitmap
    private val sliderHalfWidth: Float
    private var sliderHandlePosX: Float = 0f
    private var sliderHandlePercent: Float = 0f
    /**
     * Starts at -1 so the first drag always counts as a page change.
     */
    private var mLastCurrPage: Int = -1
    private var lastLoadPage = -1
    private val boundsScrubberBg = RectF()
    private val boundsScrubberPink = RectF()
    /**
     * Set when a gesture begins outside the bar, so the rest of that gesture is passed on until
     * the next ACTION_DOWN.
     */
    private var ignoreEvents: Boolean = false

    // Public variables
    var isOngoingTouchEvent: Boolean = false
        private set

    // Download progress
    var dlProgress: Float = 0f
    private val progressPaint = Paint()
    private val progressBgPaint = Paint()

    companion object {
        private const val BACK_BUTTON_SPACING = 0
    }

    init {
        scrubberBgPaint.isAntiAlias = true
        scrubberBgPaint.color = 0x61ffffff
        scrubberBgPaint.style = Paint.Style.STROKE
        scrubberBgPaint.strokeWidth = StMainStyle.DIP_1.toFloat()
        scrubberPaint.isAntiAlias = true
        scrubberPaint.color = -0xf84083
        // The strip colour is chosen once, at construction, from the online state at that moment.
        if (Ton.get().isOnline) {
            progressPaint.color = -0xf84083
        } else {
            progressPaint.color = -0xbfbfb3
        }
        progressPaint.isAntiAlias = true
        progressBgPaint.color = -0xb1b0a1
        progressBgPaint.isAntiAlias = true
        imgPaint.isAntiAlias = true
        sliderHandle = AppResources.getBitmap(R.drawable.reader_slider_thumb)
        sliderHalfWidth = sliderHandle.width / 2f

        // Width is still 0 here, so the handle sits at x 0, and passing false keeps the reader
        // canvas untouched during construction.
        setSliderPosPercent(0f, false)
    }

    override fun onSleekDraw(canvas: Canvas, info: SleekCanvasInfo) {
        val barTop = posY+StZreaderStyle.MENU_PROGRESS_EXTRA_TOP_PADDING+StZreaderStyle.MENU_PROGRESS_VERTI_PADDING
        val scrubberOffset = StMainStyle.DIP_3
        val scrubberX = posX+StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING+sliderHandlePosX
        // The outline is inset by DIP_1 on every side so its stroke lines up with the edge of the
        // filled part drawn next.
        boundsScrubberBg.set(
            posX+StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING+StMainStyle.DIP_1, barTop-scrubberOffset+StMainStyle.DIP_1,
            posX+width-StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING-StMainStyle.DIP_1, barTop-scrubberOffset+StMainStyle.DIP_8-StMainStyle.DIP_1
        )
        canvas.drawRoundRect(boundsScrubberBg, StMainStyle.DIP_4.toFloat(), StMainStyle.DIP_4.toFloat(), scrubberBgPaint)
        // The filled part runs from the left padding to the handle's x, so its length shows the
        // current fraction.
        boundsScrubberPink.set(
            posX+StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING, barTop-scrubberOffset, scrubberX, barTop-scrubberOffset+StMainStyle.DIP_8
        )
        canvas.drawRoundRect(boundsScrubberPink, StMainStyle.DIP_4.toFloat(), StMainStyle.DIP_4.toFloat(), scrubberPaint)
        // Half the bitmap width is subtracted on both axes to centre the handle on the bar.
        canvas.drawBitmap(sliderHandle, scrubberX-sliderHalfWidth, barTop + StMainStyle.DIP_1-sliderHalfWidth, imgPaint)

        if (dlProgress < 1) {
            // For example, dlProgress 0.25 on a 1080 px wide canvas fills 270 px of the DIP_2-high
            // strip.
            canvas.drawRect(0f, (zReaderBottomMenu.getSleekH()-StMainStyle.DIP_2).toFloat(), info.width.toFloat(), (zReaderBottomMenu.getSleekH()-StMainStyle.DIP_2+StMainStyle.DIP_2).toFloat(), progressBgPaint)
            canvas.drawRect(0f, (zReaderBottomMenu.getSleekH()-StMainStyle.DIP_2).toFloat(), info.width*dlProgress, (zReaderBottomMenu.getSleekH()-StMainStyle.DIP_2+StMainStyle.DIP_2).toFloat(), progressPaint)
        }
    }

    /**
     * Example with padding 16, posX 16 and width 1000: eventX 532 gives valNew 516, which is in
     * range, so the fraction is (516-16)/(1000-16), about 0.508.
     */
    private fun setSliderPosEvent(eventX: Float) {
        val valNew = eventX-StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING
        if (valNew < posX) {
            setSliderPosPercent(0f, true)
        } else if (valNew > posX+width) {
            setSliderPosPercent(1f, true)
        } else {
            setSliderPosPercent((valNew-posX)/(width-StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING), true)
        }
    }

    private fun setSliderPosPercent(pos: Float, setReaderPos: Boolean) {
        var posCalc = pos
        if (posCalc < 0f) {
            posCalc = 0f
        } else if (posCalc > 1f) {
            posCalc = 1f
        }
        // The usable track is the width minus padding on both sides, so with width 1000, padding
        // 16 and pos 0.5 the handle lands at 484.
        sliderHandlePosX = (width- StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING- StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING)*posCalc
        sliderHandlePercent = posCalc

        if (setReaderPos) {
            val currPage = getCurrPageFromPercent()
            // With the spread slider shown, every call updates the page text and scrolls the
            // slider, even when the page is unchanged.
            if (zCanvas.canvasSettings.isSpreadSliderVisible) {
                mLastCurrPage = currPage
                zReaderBottomMenu.loadPageText(currPage)
                mSpreadSlider.scrollToPage(currPage)
            } else if (mLastCurrPage != currPage) {
                mLastCurrPage = currPage
                zCanvas.setScrollerScaleStart()
                zCanvas.setScrollerGoToPage(currPage)
                zReaderBottomMenu.loadPageText(currPage)
                // lastLoadPage is not reset on resize, so pages load only for a target other than
                // the one last loaded.
                if (lastLoadPage != currPage) {
                    lastLoadPage = currPage
                    zCanvas.pageHolder.loadPages()
                }
                // Snaps the handle to the chosen page's exact position, so it moves in page steps.
                // This passes false, so it does not recurse.
                setScrollPosFromCurrPage(currPage)
            }
        }
    }

    private fun getCurrPageFromPercent(): Int {
        // Example with first 0, last 99 and fraction 0.508: 99*0.508 = 50.3, which truncates to
        // 50. With first 1, last 100 and fraction 1 the sum is 101, which is clamped to 100.
        var currentPage = (zCanvas.scrollerLastPage * sliderHandlePercent).toInt()+zCanvas.scrollerFirstPage
        if (currentPage < zCanvas.scrollerFirstPage) {
            currentPage = zCanvas.scrollerFirstPage
        } else if (currentPage > zCanvas.scrollerLastPage) {
            currentPage = zCanvas.scrollerLastPage
        }
        return currentPage
    }

    fun setScrollPosFromCurrPage() {
        // Skipped while a finger is down, so reader updates don't fight the user's drag.
        if (isOngoingTouchEvent) return

        val currPage = zCanvas.scrollerCurrentPage
        setScrollPosFromCurrPage(currPage)
        mSpreadSlider.scrollToCurrReaderPageImage()
    }

    private fun setScrollPosFromCurrPage(currPage: Int) {
        // For example, first 0, last 99 and page 50 give about 0.505. A single-page range gives 0,
        // which also avoids dividing by zero.
        val posTemp = if (zCanvas.scrollerLastPage > zCanvas.scrollerFirstPage) {
            (currPage-zCanvas.scrollerFirstPage).toFloat() / (zCanvas.scrollerLastPage-zCanvas.scrollerFirstPage)
        } else {
            0f
        }
        setSliderPosPercent(posTemp, false)
    }

    override fun onSleekTouchEvent(event: MotionEvent, drawInfo: SleekCanvasInfo): Boolean {
        // Nothing pressed if this is not visible
        if (! ZreaderMenu.menuVisible) return false

        // Each new gesture starts with the flag cleared.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // Unset ignore flag
            ignoreEvents = false
        }

        // Ignore building touch motion event on menu UI not dependant on this object
        // until touch up
        if (ignoreEvents) return false

        // Nothing pressed if this is outside of the specified dimensions
        // Set last input event to be ignored
        if (event.x < 0 || event.x > drawInfo.width ||
            event.y < posY || event.y > posY+height) {

            // Only a press that starts outside marks the gesture as ignored. A drag that leaves
            // the bar keeps being consumed.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // Check if to set ignore flag
                ignoreEvents = true
            }
            // Out of bounds during a drag, isButtonPressed is false, so MOVE and UP below do not
            // move the handle.
            isButtonPressed = false
            if (!isOngoingTouchEvent) {
                return false
            }
        } else {
            isButtonPressed = true
        }

        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isButtonPressed = true
                isOngoingTouchEvent = true
                setSliderPosEvent(event.x)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {}
            MotionEvent.ACTION_MOVE -> {
                if (isOngoingTouchEvent && isButtonPressed) {
                    setSliderPosEvent(event.x)
                }
            }
            // An UP inside the bar applies the final position. Both flags are cleared either way.
            MotionEvent.ACTION_UP -> {
                if (isOngoingTouchEvent && isButtonPressed) {
                    isButtonPressed = false
                    isOngoingTouchEvent = false
                    setSliderPosEvent(event.x)
                }
                isButtonPressed = false
                isOngoingTouchEvent = false
            }
            MotionEvent.ACTION_POINTER_UP -> {}
            MotionEvent.ACTION_CANCEL -> {
                isButtonPressed = false
                isOngoingTouchEvent = false
            }
            else -> {}
        }

        // Every event that reaches this point is consumed.
        return true
    }

    override fun onSleekCanvasResize(drawInfo: SleekCanvasInfo) {
        // Forces the next drag to jump the reader even if it lands on the same page as before.
        mLastCurrPage = -1
        // The bar is offset by the padding and shrunk by padding on both sides of the menu width,
        // and it takes the full menu height.
        setSleekBounds(
            0f+StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING+BACK_BUTTON_SPACING,
            0f,
            zReaderBottomMenu.getSleekW()-StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING-StZreaderStyle.MENU_PROGRESS_HORIZ_PADDING-BACK_BUTTON_SPACING,
            StZreaderStyle.MENU_HEIGHT
        )
        // Reapplies the stored fraction so the handle's pixel position fits the new width.
        setSliderPosPercent(sliderHandlePercent, false)
    }

    override
    fun setSleekBounds(x: Float, y: Float, w: Int, h: Int) {
        posX = x
        posY = y
        width = w
        height = h
    }

    override
    fun getSleekCanvas(): SleekCanvas? {
        // Returns no canvas or parent; the bar is positioned only through setSleekBounds.
        return null
    }

    override
    fun getSleekParent(): SleekParent? {
        return null
    }

    override
    fun getSleekX(): Float {
        return posX
    }

    override
    fun getSleekY(): Float {
        return posY
    }

    override
    fun getSleekW(): Int {
        return width
    }

    override
    fun getSleekH(): Int {
        return height
    }

    override
    fun getSleekPriority(): Int {
        return 4
    }

    override
    fun isSleekFixedPosition(): Boolean {
        return true
    }

    override
    /**
     * Not loadable, so the load and unload hooks below stay empty.
     */
    fun isSleekLoadable(): Boolean {
        return false
    }

    override
    fun isSleekLoaded(): Boolean {
        return false
    }

    override
    fun isSleekReadyToDraw(): Boolean {
        return true
    }

    override
    fun isSleekTouchable(): Boolean {
        return true
    }

    override
    fun onSleekLoad(canvasInfo: SleekCanvasInfo) {

    }

    override
    fun onSleekParentAdd(sCanvas: SleekCanvas, sViewCollection: SleekParent) {

    }

    override
    fun onSleekParentRemove(sCanvas: SleekCanvas, sViewCollection: SleekParent) {

    }

    override
    fun onSleekUnload() {

    }

}
