/*
 * Turns raw touch events on the reader canvas into scrolling, pinch zoom, page turns, taps, double
 * taps, long presses and crossword box touches. It keeps the resulting translation (posLeft,
 * posTop) and a single uniform scale, which the canvas reads through the getters.
 * onSleekTouchEvent is the entry point: ACTION_DOWN resets the gesture state, ACTION_MOVE drags or
 * pinches, and ACTION_UP or ACTION_CANCEL hands off to determineGoalTranslate, which picks a page
 * or a bounded position. Goal positions come from loadGoalTranslateX and loadGoalTranslateY and
 * are reached through a ZscrollerAnimPos installed on the canvas, whose completion runnables
 * update the current page and load pages. Touch handling stays blocked until setContentSize runs
 * after a size change, and the paths that dereference sleekCanvas with !! need setSleekCanvas to
 * have run first.
 */
package com.soldador.reader.canvas

import android.graphics.Point
import android.util.Log
import android.view.MotionEvent
import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvas
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.SleekCanvasScroller
import com.soldador.lib.sleek.contract.ISleekAnimView
import com.soldador.lib.sleek.util.UtilSleekMath
import com.soldador.lib.sleek.util.UtilSleekTouch
import com.soldador.reader.page.ReaderPage
import com.soldador.reader.page.ReaderPageImage
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.log.StLog
import com.soldador.support.time.StTimestamp
import com.soldador.ui.main.StMainStyle
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Scroller for the reader canvas, handles touch events for both scroll and scale.
 * Is also hooked to the [ZscrollerAnimPos] to set animations. Custom scale logic and translate
 * bound logic as well.
 */
class Zscroller: SleekCanvasScroller {

    // Instance properties.

    internal var sleekCanvas: Zcanvas? = null

    /**
     * Stores the offset from the current translation to a touch point, so setPos can later move
     * the content by exactly the distance the pointer travels. Example: posLeft -100 and a touch
     * at x 300 give startPosX 400; a later setPos(350, …) gives posLeft -50.
     */
    fun setStartPos(
        newPosX: Float,
        newPosY:Float) {
        startPosX = newPosX - posLeft
        startPosY = newPosY - posTop
    }

    fun setPos(
        newPosX: Float,
        newPosY: Float) { setPosAbsolute(newPosX - startPosX, newPosY - startPosY) }

    /**
     * Sets the translation directly in canvas pixels, passing both values through
     * UtilSleekMath.roundFloat. Negative values mean the content is scrolled left or up.
     */
    fun setPosAbsolute(
        newPosLeft: Float,
        newPosTop: Float) {
        posLeft = UtilSleekMath.roundFloat(newPosLeft)
        posTop = UtilSleekMath.roundFloat(newPosTop)
    }
    private var posLeft = 0f
    private var posTop = 0f

    var startPosX = 0f
        private set
    var startPosY = 0f
        private set

    /**
     * Drag direction locks for the current single-finger gesture. Free allows both axes, dragLockX
     * keeps only horizontal movement because Y is pinned to the start, and dragLockY keeps only
     * vertical movement. All three are cleared on ACTION_DOWN.
     */
    private var dragLockFree = false
    private var dragLockX = false
    private var dragLockY = false

    /**
     * Size of the laid-out content at scale one. setContentSize sets it, and a canvas size change
     * resets it to the canvas size.
     */
    var contentWidth = 0
        private set
    var contentHeight = 0
        private set

    /**
     * isZooming is true from the second pointer going down until the next ACTION_DOWN. isScaled
     * records whether setScale was last given a value other than SCALE_ONE.
     */
    private var isZooming = false
    private var isScaled = false

    private var scalePivotX = 0f
    private var scalePivotY = 0f

    /**
     * Current uniform scale and the scale at the start of the gesture. Pinch scaling multiplies
     * scaleStart by a spacing ratio, so scaleStart must be fixed at ACTION_DOWN.
     */
    private var scale = SCALE_ONE
    private var scaleStart = SCALE_ONE

    var canvasWidth = 0
        private set
    var canvasHeight = 0
        private set

    /**
     * Page that was current when the finger went down. Edge taps step from it, and
     * loadGoalTranslateY compares against it to decide whether to jump to the top of a newly
     * reached page.
     */
    private var touchDownCurrPage = -1
    /**
     * touchEventActive is true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL. delayClickRun
     * checks it, so a finger coming down again before the delay ends stops the menu toggle.
     */
    private var touchEventActive = false
    /**
     * Once a double tap fires, the rest of that gesture is consumed without action.
     */
    private var dblClickFired = false
    /**
     * Set on every event while no explicit content size exists, and cleared again on each
     * ACTION_DOWN before that check runs.
     */
    private var blockTouchEvent = false

    /**
     * Used to remember start position of single tap event.
     */
    private var startEventX = 0f
    private var startEventY = 0f

    /**
     * If drag has gone more than threshold.
     */
    private var hasMoved = false

    /**
     * Used to calculate position change. Depends on whether dragging is free, horizontal or vertical.
     */
    private var calcEventX = 0f
    private var calcEventY = 0f

    /**
     * Start distance between two touch points.
     */
    private var pinchStartSpacing = 0f

    /**
     * canceledScroller records that this gesture began by interrupting a running scroll animation;
     * such a touch is never taken as a double tap. goalScale holds the scale of the animation in
     * flight, and -1 means a translate-only animation.
     */
    private var canceledScroller = false
    private var goalScale = 0f

    /**
     * singleTouchPointEvent stays true only if no second pointer went down during the gesture.
     * touchStartTS is the time of the last finger-down that did not fire a double tap; the
     * double-tap, tap and fast-swipe time windows are measured from it.
     */
    private var singleTouchPointEvent = false
    private var touchStartTS: Long = 0

    /**
     * These getters throw if setSleekCanvas has not been called, because sleekCanvas is
     * dereferenced with !!.
     */
    val canvasSettings: ZcanvasSettings
        get() = sleekCanvas !!.canvasSettings

    val leftPosOfCurrPage: Float
        get() = sleekCanvas !!.pageHolder.readerPageCurr.sleekX

    val currPage: ReaderPage?
        get() = sleekCanvas !!.pageHolder.readerPageCurr

    /**
     * Set the scale pivot to the midpoint between the first two pointers.
     *
     * @param the_event touch event with at least two pointers
     */
    private fun setScalePivotValues(the_event: MotionEvent) {
        // Summing the two coordinates and halving gives the midpoint; for example, pointers at x
        // 100 and 300 give a pivot x of 200.
        val x = the_event.getX(0) + the_event.getX(1)
        val y = the_event.getY(0) + the_event.getY(1)
        scalePivotX = x / 2
        scalePivotY = y / 2
    }

    /**
     * Set scale pivot values
     *
     * @param the_scale_pivot_x horizontal scale pivot
     * @param the_scale_pivot_y vertical scale pivot
     */
    fun setScalePivotXY(
        the_scale_pivot_x: Float,
        the_scale_pivot_y: Float) {
        scalePivotX = the_scale_pivot_x
        scalePivotY = the_scale_pivot_y
    }

    /**
     * Stops any scroller animation by clearing the global active flag and installing NO_ANIMATION
     * on the canvas.
     */
    private fun setCanvasScrollerAnimView() {
        ZscrollerAnimPos.setScrollerAnimActive(false)
        if (sleekCanvas != null) {
            sleekCanvas !!.setScrollerAnimView(ISleekAnimView.NO_ANIMATION)
        }
    }

    /**
     * Translate-only variant; passing -1 as the goal scale marks that no scale change is wanted.
     */
    private fun setCanvasScrollerAnimView(
        theCheckOOB: Boolean,
        theGoalTranslateX: Float,
        theGoalTranslateY: Float,
        theTodoWhenDone: Runnable?) {
        setCanvasScrollerAnimView(
            theCheckOOB,
            theGoalTranslateX,
            theGoalTranslateY,
            -1f,
            theTodoWhenDone
        )
    }

    private fun setCanvasScrollerAnimView(
        theCheckOOB: Boolean,
        theGoalTranslateX: Float,
        theGoalTranslateY: Float,
        theGoalScale: Float,
        theTodoWhenDone: Runnable?) {
        // goalScale is stored before the animation starts, so a finger-down during the animation
        // can snap the scale to where it was heading.
        goalScale = theGoalScale
        ZscrollerAnimPos.setScrollerAnimActive(true)

        // Set scale pivot.
        setScalePivotXY(startEventX, startEventY)
        // The pivot was just set to the last touch-down point, so a double-tap zoom centres on
        // where the user tapped.
        val anim = ZscrollerAnimPos(
            this, false, theCheckOOB,
            theGoalTranslateX, theGoalTranslateY, theGoalScale, theTodoWhenDone
        )

        // When ZscrollerAnimPos reports nothing to animate, the animation state is cleared and the
        // canvas is only invalidated; this branch does not invoke theTodoWhenDone.
        if (anim.shouldAnimate()) {
            if (sleekCanvas != null) {
                sleekCanvas !!.setScrollerAnimView(anim as ISleekAnimView?)
            }
        } else { // No animation/translations needed.
            setCanvasScrollerAnimView()
            if (sleekCanvas != null) {
                sleekCanvas !!.invalidateSafe()
            }
        }
    }

    /**
     * Runs DBL_CLICK_TIME after a plain tap and toggles the reader menu. It does nothing if by
     * then a finger is down again, a pinch or drag has started, or the tap has become a double
     * tap.
     */
    private val delayClickRun = Runnable {
        if (!touchEventActive && !isZooming && !hasMoved && ! dblClickFired) {
            sleekCanvas !!.setReaderMenuVisibility(! sleekCanvas !!.isReaderMenuVisible)
        }
    }

    /**
     * Posted LONG_CLICK_TIME after finger-down. It is removed when the finger passes the drag
     * threshold, a pinch starts, or the gesture ends. If it still runs, it ends crossword editing
     * and activates the clip area at the touch-down point, and from then on onSleekTouchEvent
     * routes every event to that area.
     */
    private val longClickClipActivate = Runnable {
        if (!isZooming && ! hasMoved && ! dblClickFired) {
            if (prevTouchedPage != null) {
                prevTouchedPage !!.clearCrosswordEditMode()
            }
            sleekCanvas !!.clipActivateArea.setActive(true, startEventX, startEventY)
        }
    }

    /**
     * A double tap toggles zoom. From any zoomed state it animates back to SCALE_ONE; otherwise it
     * zooms towards the page's full resolution around the tapped point.
     */
    private fun fireDblClickAction() {
        if (prevTouchedPage != null) {
            prevTouchedPage !!.clearCrosswordEditMode()
        }

        sleekCanvas !!.pageHolderUnloadTilePages()

        if (scale != SCALE_ONE) { // Zoomed in.
            setCanvasScrollerAnimView(
                false,
                startEventX,
                startEventY,
                SCALE_ONE,
                unscaledDoneRunnable
            )
        } else { // Not zoomed.
            // Full page size of the current page, falling back to page 1 when none is returned.
            var sizeOfPageAsRect: Point? = sleekCanvas !!.getFullPageSize(
                sleekCanvas !!.scrollerCurrentPage
            )

            if (sizeOfPageAsRect == null) { // Try with page number 1.
                sizeOfPageAsRect = sleekCanvas !!.getFullPageSize(1)
            }

            var zoomScale = 0f // 0 => no zoom.

            if (sizeOfPageAsRect != null) {
                var canvasW: Int
                var canvasH: Int

                val currPage = sleekCanvas !!.pageHolder.readerPageCurr

                // Displayed page size: the page's own drawn size when its bitmap is loaded,
                // otherwise half the canvas width in landscape spread mode, otherwise the whole
                // canvas.
                if (currPage.isBitmapLoaded) { // Only if page is loaded (invalid otherwise).
                    canvasW = currPage.sleekW
                    canvasH = currPage.sleekH
                } else if (sleekCanvas !!.canvasSettings.isScreenLandscapeAndSpreadMode) {
                    canvasW = (canvasWidth / 2f).toInt()
                    canvasH = canvasHeight
                } else {
                    canvasW = canvasWidth
                    canvasH = canvasHeight
                }

                // The zoom factor is full size over displayed size along one axis: height in
                // landscape spread mode, width otherwise. For example, a page 2400 px wide shown
                // 1080 px wide gives about 2.22.
                zoomScale = if (sleekCanvas !!.canvasSettings.isScreenLandscapeAndSpreadMode) {
                    sizeOfPageAsRect.y.toFloat() / canvasH
                } else {
                    sizeOfPageAsRect.x.toFloat() / canvasW
                }
            }

            if (StLog.LOG_ENABLED) StLog.log(
                Zscroller::class.java, "zoomScale", zoomScale, "width",
                canvasWidth, "height", canvasHeight, "pageSize", sizeOfPageAsRect
            )

            // A ratio of one or less, including the 0 left when no size was found, would not zoom
            // in, so SCALE_DBL_TAP is used instead.
            if (zoomScale <= SCALE_ONE) {
                // Apply default zoom scale.
                zoomScale = SCALE_DBL_TAP
            }

            if (StLog.LOG_ENABLED) StLog.log(
                Zscroller::class.java, "zoomScale", zoomScale, "canvasWidth",
                canvasWidth, "startEventX", startEventX, "startEventX / zoomScale",
                startEventX / zoomScale, "startEventY", startEventY,
                "startEventY / zoomScale", startEventY / zoomScale
            )

            // When this animation ends, scaledDoneRunnable updates the current page and clamps the
            // view to bounds without snapping to a page.
            setCanvasScrollerAnimView(false, startEventX, startEventY, zoomScale, scaledDoneRunnable)
        }
    }

    override fun setSleekCanvas(parentSleekCanvas: SleekCanvas) {
        // The cast throws if the parent canvas is not a Zcanvas.
        sleekCanvas = parentSleekCanvas as Zcanvas?
    }

    /**
     * Converts the translation to content coordinates. -posLeft / scale is the content x at the
     * left edge, and canvasWidth / scale is the visible content width. For example, posLeft -2160
     * at scale 2 on a 1080 px canvas gives x 1080 and width 540, and the page holder picks the
     * page from these.
     */
    internal fun setCurrPageFromPos() {
        sleekCanvas !!.pageHolder.pageCurrent = sleekCanvas !!.pageHolder.getPageNumberFromPos(
            UtilSleekMath.roundFloat(- posLeft / scale), (canvasWidth / scale).roundToInt()
        )
    }

    /**
     * Completion action for bounds animations; it loads pages for the new position.
     */
    private val uiThreadPageLoadRun = Runnable {
        sleekCanvas !!.pageHolder.loadPages()
    }

    /**
     * Euclidean distance between the first two pointers; the event must carry at least two.
     */
    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = (event.getY(0) - event.getY(1)).toDouble()
        return sqrt(x * x + y * y).toFloat()
    }

    /**
     * All four fields shift on every ACTION_DOWN, so each tap can see whether the previous tap
     * selected a crossword box, and on which page.
     */
    private var prevTouchedPage: ReaderPageImage? = null
    private var touchedPage: ReaderPageImage? = null
    private var touchedCrosswordBox = false
    private var hadSelectedCrosswordBox = false

    private fun checkCrosswordBoxTouch(
        eventX: Float,
        eventY: Float): Boolean {
        var retBool = false
        val touchX: Float
        val touchY: Float

        // Screen to content coordinates: (eventX - posLeft) / scale. For example, posLeft -500,
        // scale 2 and eventX 100 give content x 300.
        touchX = - posLeft / scale + eventX / scale
        touchY = - posTop / scale + eventY / scale

        // Takes the first ReaderPageImage that contains the point. touchedPage stays null when
        // none does, since ACTION_DOWN cleared it.
        for (page in sleekCanvas !!.pageHolder.pageList) {
            if (page is ReaderPageImage &&
                UtilSleekTouch.isTouchInside(touchX, touchY, page as Sleek)
            ) {
                touchedPage = page as ReaderPageImage?
                break
            }
        }

        // Tapping a different page, or outside every page, ends crossword editing on the
        // previously touched page.
        if (prevTouchedPage != null) {
            if (touchedPage == null) {
                prevTouchedPage !!.clearCrosswordEditMode()
            } else if (prevTouchedPage !!.pageId != touchedPage !!.pageId) {
                prevTouchedPage !!.clearCrosswordEditMode()
            }
        }

        // Returns true only when the touched page has a crossword and accepts the touch as the
        // start of a box selection.
        if (touchedPage != null && touchedPage !!.hasCrossword()) {
            if (touchedPage !!.handleCrosswordTouchStart(touchX, touchY)) {
                retBool = true
            }
        }

        return retBool
    }

    fun setTouchedCrosswordBoxFalse() {
        touchedCrosswordBox = false
        touchedPage = null
    }

    /**
     * Returns true to consume the event. For ACTION_MOVE, ACTION_UP and ACTION_CANCEL the normal
     * result is whether the gesture became a drag, while pinch steps and a double tap return
     * false.
     */
    override fun onSleekTouchEvent(
        event: MotionEvent,
        info: SleekCanvasInfo): Boolean {
        // While the clip area is active it receives every event, and the scroller does nothing.
        if (sleekCanvas !!.clipActivateArea.isActive) {
            sleekCanvas !!.clipActivateArea.forceStartDragging(event, info)
            return true
        } else if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // The crossword state moves into the prev fields here, before the block check, so it
            // shifts even for blocked gestures.
            blockTouchEvent = false
            hadSelectedCrosswordBox = touchedCrosswordBox
            prevTouchedPage = touchedPage
            touchedCrosswordBox = false
            touchedPage = null
            if (hadSelectedCrosswordBox) {
                sleekCanvas !!.setBlockRequestFocus()
            }
        } else if (dblClickFired) {
            // After a double tap has fired, the remaining events of that gesture are swallowed
            // until the next ACTION_DOWN.
            return true
        }

        // No touch handling happens until setContentSize has given an explicit content size;
        // blockTouchEvent then stays set for the rest of the gesture.
        if ( !isExplicitSetContentSize) {
            blockTouchEvent = true
        }

        if (blockTouchEvent) {
            return true
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchEventActive = true
                touchDownCurrPage = sleekCanvas !!.pageHolder.pageCurrent
                // Read before setCanvasScrollerAnimView clears the animation, so this touch knows
                // it stopped a running scroll.
                canceledScroller = ZscrollerAnimPos.isScrollerAnimActive()
                setCanvasScrollerAnimView()

                // Check if goalScale is active. If it is, set the scale.
                if (goalScale != -1f) {
                    // Snaps an interrupted zoom animation to its goal scale while keeping the
                    // content point under the pivot fixed, using the same formula as the pinch
                    // step in ACTION_MOVE.
                    if (scale != goalScale) {
                        setScale(goalScale)
                        setPosAbsolute(
                            scalePivotX - startPosX * scale / scaleStart,
                            scalePivotY - startPosY * scale / scaleStart
                        )
                    }
                    goalScale = -1f
                }

                dblClickFired = false
                scaleStart = scale
                isZooming = false

                singleTouchPointEvent = true

                dragLockFree = false
                dragLockX = false
                dragLockY = false
                startEventX = event.x
                startEventY = event.y
                hasMoved = false

                // A touch that stops an animation picks the page from where the motion stopped and
                // reloads pages. Because the time check sits in the else branch, such a touch
                // never counts as the second tap of a double tap.
                if (canceledScroller) { // Determine curr page based on canceled movement.
                    setCurrPageFromPos()
                    sleekCanvas !!.pageHolder.loadPages(false)
                } else if (StTimestamp.isDiffLessThan(touchStartTS, DBL_CLICK_TIME.toLong())) {
                    // A finger-down within DBL_CLICK_TIME of the previous one fires the double tap
                    // and returns false before touchStartTS is updated.
                    fireDblClickAction()
                    dblClickFired = true
                    return false
                }

                touchStartTS = System.currentTimeMillis()

                // Anchors the drag at the touch point, and drops any menu toggle still pending
                // from the previous tap, since this may be its second tap.
                setStartPos(event.x, event.y)
                AppActivity.getUiHandler().removeCallbacks(delayClickRun)

                AppActivity.getUiHandler().postDelayed(longClickClipActivate, LONG_CLICK_TIME.toLong())
            }
            MotionEvent.ACTION_POINTER_DOWN -> { // used for zooming
                singleTouchPointEvent = false

                // Only the first two pointers drive a pinch; any further pointer going down is
                // ignored.
                if (isZooming) { return false } // Ignore further pointers while zooming.

                // Marking the gesture as moved keeps the tap and menu paths from firing, and the
                // starting spacing becomes the base of the scale ratio.
                sleekCanvas !!.pageHolderUnloadTilePages()
                hasMoved = true
                isZooming = true
                pinchStartSpacing = spacing(event)

                // Set position.
                setScalePivotValues(event)
                // Anchoring at the pivot and then setting the position to the same pivot leaves
                // posLeft and posTop unchanged, while startPosX/startPosY now hold the pivot minus
                // the translation.
                setStartPos(scalePivotX, scalePivotY)
                setPos(scalePivotX, scalePivotY)
            }
            MotionEvent.ACTION_MOVE -> {
                // On the last page, a leftward drag of more than 50 px at scale one asks the page
                // holder to show its last page; this is checked on every move event.
                if (shouldShowLastPage(event)) {
                    sleekCanvas?.pageHolder?.showLastPage();
                }

                if (isZooming) {
                    AppActivity.getUiHandler().removeCallbacks(longClickClipActivate)
                    if (event.pointerCount > 1) {
                        setScale(event)
                        setScalePivotValues(event)
                        // Keeps the content point under the pivot fixed: new pos = pivot -
                        // startPos * scale / scaleStart. Example: posLeft -100 and pivot 300 give
                        // startPosX 400. Going from scale 1 to 2 gives posLeft 300 - 800 = -500,
                        // and (300 + 500) / 2 = 400 is the same content x as (300 + 100) / 1.
                        setPosAbsolute(
                            scalePivotX - startPosX * scale / scaleStart,
                            scalePivotY - startPosY * scale / scaleStart
                        )
                    }
                    return false
                } else {
                    val diffX = abs(startEventX - event.x)
                    val diffY = abs(startEventY - event.y)

                    // Free to set either Y or X value depending on how user drags screen.
                    calcEventX = event.x
                    calcEventY = event.y

                    // The lock is picked on the first move that meets one rule, in this order.
                    // Content that fits vertically moves only horizontally. A scaled view whose
                    // scroll was just stopped moves freely. Movement beyond LOCK_THRESHOLD_LOW on
                    // both axes moves freely. Vertical movement beyond LOCK_THRESHOLD_HIGH moves
                    // only vertically. Until a rule applies, both axes follow the finger, and once
                    // a lock is set it is not re-evaluated, apart from the landscape case below.
                    if ( !dragLockFree) {
                        if ( !dragLockX && !dragLockY) {
                            if ((contentHeight * scale).roundToInt() <= canvasHeight) {
                                dragLockX = true
                            } else if (scale != SCALE_ONE && canceledScroller) {
                                dragLockFree = true
                            } else if (diffX > LOCK_THRESHOLD_LOW
                                && diffY > LOCK_THRESHOLD_LOW
                            ) {
                                dragLockFree = true
                            } else if (diffY > LOCK_THRESHOLD_HIGH) {
                                dragLockY = true
                            }
                        }
                    }

                    // Special case for landscape screen on vertical movement into free movement.
                    if (dragLockFree && scale == SCALE_ONE) {// No zoom active.
                        // In single-page landscape at scale one, a free drag that is more vertical
                        // than horizontal becomes a vertical lock; this is rechecked on each move
                        // while dragLockFree is set.
                        if (
                            sleekCanvas !!.canvasSettings.isScreenLandscape
                            && ! sleekCanvas !!.canvasSettings.isSpreadMode
                            && diffY > diffX
                        ) { // It wants dragLockY as well!
                            dragLockFree = false
                            dragLockY = true
                        }
                    }

                    // Pins the locked axis to its start coordinate, so setPos leaves that axis
                    // unchanged.
                    if (dragLockX) {calcEventY = startEventY} else if (dragLockY) {calcEventX = startEventX}

                    if (hasMoved) { // Already dragging, follow the pointer.
                        setPos(calcEventX, calcEventY)
                    } else if (diffX > DRAG_THRESHOLD || diffY > DRAG_THRESHOLD) {
                        // Passing DRAG_THRESHOLD on either axis starts the drag and cancels the
                        // long press. Re-anchoring at the current point avoids a jump: with a
                        // threshold of 16 px, a finger reaching x 120 after starting at 100 leaves
                        // the content in place, and only later movement scrolls it.
                        AppActivity.getUiHandler().removeCallbacks(longClickClipActivate)
                        hasMoved = true

                        // This is a new start.
                        setStartPos(calcEventX, calcEventY)
                        setPos(calcEventX, calcEventY)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // A quick tap (one finger, not moved, no double tap, released within
                // CHANGE_PAGE_TIME_LIMIT) is tried in this order: left edge strip turns back,
                // right edge strip turns forward, then crossword box selection, otherwise the menu
                // toggle is scheduled. Edge turns apply only at scale one and only when the
                // previous tap had not selected a crossword box.
                if ( !dblClickFired
                    && singleTouchPointEvent
                    && !hasMoved
                    && StTimestamp.isDiffLessThan(
                        touchStartTS,
                        CHANGE_PAGE_TIME_LIMIT.toLong()
                    )
                ) {
                    if ( !hadSelectedCrosswordBox && scale == SCALE_ONE && event.x <= PAGE_CHANGER_WIDTH_WEST) {
                        // Steps back from the page that was current at touch-down, by two in
                        // landscape spread mode and by one otherwise, animates there and returns
                        // at once.
                        sleekCanvas !!.pageHolder.pageCurrent = touchDownCurrPage -
                                    (if (canvasSettings.isScreenLandscapeAndSpreadMode) 2 else 1)
                        goToCurrPage()
                        touchEventActive = false

                        if (prevTouchedPage != null) {
                            prevTouchedPage !!.clearCrosswordEditMode()
                        }
                        AppActivity.getUiHandler().removeCallbacks(longClickClipActivate)
                        return true
                    } else if (! hadSelectedCrosswordBox && scale == SCALE_ONE && event.x >= canvasWidth - PAGE_CHANGER_WIDTH_EAST) {
                        sleekCanvas !!.pageHolder.pageCurrent = touchDownCurrPage +
                                    (if (canvasSettings.isScreenLandscapeAndSpreadMode) 2 else 1)
                        goToCurrPage()

                        touchEventActive = false
                        if (prevTouchedPage != null) {
                            prevTouchedPage !!.clearCrosswordEditMode()
                        }
                        AppActivity.getUiHandler().removeCallbacks(longClickClipActivate)
                        return true
                    } else if (checkCrosswordBoxTouch(event.x, event.y)) { /* Handled */
                        // touchedCrosswordBox carries over to the next ACTION_DOWN, and it also
                        // skips the bounds animation at the end of this event.
                        touchedCrosswordBox = true
                        touchedPage !!.handleCrosswordTouchEnd(event.x, event.y)
                    } else if ( !canceledScroller && !hadSelectedCrosswordBox) {
                        // Delayed so that a second tap within DBL_CLICK_TIME can suppress the
                        // toggle. It is not scheduled when this touch stopped an animation or when
                        // the previous tap had a box selected.
                        AppActivity.getUiHandler().postDelayed(delayClickRun, DBL_CLICK_TIME.toLong())
                    }
                }

                // Any release that did not select a box ends crossword editing on the previous
                // page and clears native focus.
                if ( !touchedCrosswordBox && prevTouchedPage != null) {
                    prevTouchedPage !!.clearCrosswordEditMode()
                    sleekCanvas !!.clearNativeFocusView()
                }

                // Releasing away from a previously selected box calls
                // setReaderMenuVisibility(false) when the menu is already hidden.
                if (hadSelectedCrosswordBox && ! touchedCrosswordBox) {
                    if ( !sleekCanvas !!.isReaderMenuVisible) {
                        sleekCanvas !!.setReaderMenuVisibility(false)
                    }
                }

                AppActivity.getUiHandler().removeCallbacks(longClickClipActivate)
                touchEventActive = false

                // Free to set either Y or X value depending on how user drags screen.
                calcEventX = event.x
                calcEventY = event.y

                // Applies the same axis pinning as during moves, so the final setPos and
                // determineGoalTranslate see locked coordinates.
                if (dragLockX) {calcEventY = startEventY} else if (dragLockY) {calcEventX = startEventX}

                // A pinch ends by settling to bounds at the current scale. setPos is skipped
                // because startPos holds the pivot offset, not a drag anchor.
                if (isZooming) {
                    determineGoalTranslate()
                    return false
                }

                if (hasMoved) {setPos(calcEventX, calcEventY)}

                if ( !touchedCrosswordBox) {determineGoalTranslate()}
            }
            // Cancel follows the same ending as release, without any tap handling.
            MotionEvent.ACTION_CANCEL -> { // Gesture canceled.
                AppActivity.getUiHandler().removeCallbacks(longClickClipActivate)

                touchEventActive = false

                // Free to set either Y or X value depending on how user drags screen.
                calcEventX = event.x
                calcEventY = event.y

                if (dragLockX) {calcEventY = startEventY} else if (dragLockY) {calcEventX = startEventX}

                if (isZooming) {
                    determineGoalTranslate()
                    return false
                }

                if (hasMoved) {setPos(calcEventX, calcEventY)}

                if ( !touchedCrosswordBox) {determineGoalTranslate()}
            }
        }
        return hasMoved
    }

    private fun shouldShowLastPage(event: MotionEvent): Boolean {
        val pageHolder = sleekCanvas?.pageHolder;
        // startEventX - event.x > 50 means the finger is now more than 50 px left of where it went
        // down.
        return pageHolder?.pageCurrent == pageHolder?.pageLast && startEventX - event.x > 50 && !isZooming && scale == SCALE_ONE
    }

    /**
     * Chooses where the view settles after a gesture. A pinch settles to bounds; a scaled view
     * either flings or settles to bounds; an unscaled drag turns a page, flings vertically or
     * snaps to the page under the view; an unmoved touch snaps to the current page.
     */
    private fun determineGoalTranslate() {
        // Captured before setCurrPageFromPos recomputes the page from the dragged position, so
        // swipe turns count from the page that was current before.
        val pageOnTouch = sleekCanvas !!.pageHolder.pageCurrent
        setCurrPageFromPos()
        // A positive diffX means the finger moved left, and a positive diffY means it moved up.
        val diffX = startEventX - calcEventX
        val diffY = startEventY - calcEventY
        Log.d("Zscroller", "x: $diffX y: $diffY")

        val moveDelay = 6f
        // A fast move is a drag that ends within CHANGE_PAGE_TIME_LIMIT of finger-down.
        val canDoFastScrollMove = StTimestamp.isDiffLessThan(
            touchStartTS,
            CHANGE_PAGE_TIME_LIMIT.toLong()
        ) && hasMoved

        if ( ! singleTouchPointEvent) { animBoundsTranslate(scale == SCALE_ONE) }
        else if (scale != SCALE_ONE) {
            if (canDoFastScrollMove) {
                // Scaled fling: travels four times the drag distance past the current position,
                // with the out-of-bounds check flag set on the animation.
                setCanvasScrollerAnimView(
                    true, posLeft - diffX * 4f,
                    posTop - diffY * 4f, scaledDoneRunnable
                )
            } else { animBoundsTranslate(false) }
        } else if (hasMoved) {
            // Example: on a 1080 px canvas, a fast swipe 200 px to the left (diffX 200) is under
            // 540 and above 30, so the page advances by one, or two in spread mode. Swipes of 30
            // px or less stay on pageOnTouch. Longer or slower drags fall through to goToCurrPage,
            // which snaps to the page setCurrPageFromPos found.
            if (canDoFastScrollMove && abs(diffX) < canvasWidth / 2f) { // Quick swipe shorter than half the canvas width.
                if (abs(diffX) > abs(diffY)) { // Mostly horizontal: change page by swipe direction.
                    val numPages = (if (sleekCanvas !!.canvasSettings.isScreenLandscapeAndSpreadMode) 2 else 1)

                    if (diffX > 30) {
                        sleekCanvas !!.pageHolder.pageCurrent = pageOnTouch + numPages
                    } else if (diffX < - 30) {
                        sleekCanvas !!.pageHolder.pageCurrent = pageOnTouch - numPages
                    }
                    goToCurrPage()
                } else {
                    // Unscaled vertical fling: moves six times the vertical drag distance, then
                    // snaps to the current page when done.
                    setCanvasScrollerAnimView(
                        true, posLeft, posTop - (diffY * moveDelay),
                        unscaledDoneRunnable
                    )
                }
            } else { goToCurrPage() }
        } else { animBoundsTranslate(true) }
    }

    /**
     * Resets to scale one, optionally unloads tile pages, sets the page and animates to it.
     */
    fun goToPage(
        goToPage: Int,
        unloadTilePages: Boolean) {
        setScale(SCALE_ONE)
        if (unloadTilePages) { sleekCanvas !!.pageHolder.unloadTilePages() }
        sleekCanvas !!.pageHolder.pageCurrent = goToPage
        goToCurrPage()
    }

    /**
     * Like goToPage, but places the view at the goal position at once and loads pages on the
     * calling thread.
     */
    fun goToPageNoAnim(
        goToPage: Int,
        unloadTilePages: Boolean) {
        setScale(SCALE_ONE)
        if (unloadTilePages) { sleekCanvas !!.pageHolder.unloadTilePages() }
        sleekCanvas !!.pageHolder.pageCurrent = goToPage
        loadGoalTranslateX(true)
        loadGoalTranslateY(true)
        setPosAbsolute(goalTranslateX, goalTranslateY)
        uiThreadPageLoadRun.run()
    }

    fun goToCurrPage() { animBoundsTranslate(true) }

    /**
     * Horizontal translation the scroller animates towards.
     */
    var goalTranslateX = 0f
        private set

    /**
     * With goToCurrPage set, aligns the current page to the left edge, centred when the canvas is
     * wider than the content. Otherwise it only clamps the current position between content x 0
     * and the last page's right edge. Returns true when it computed a new goal; false means
     * posLeft is kept.
     */
    fun loadGoalTranslateX(
        goToCurrPage: Boolean): Boolean {
        val pageWidth = (canvasWidth / scale).roundToInt()
        var retBool = false

        if (goToCurrPage) {
            val pagePos: Float
            var additPos = 0f
            val currPage = sleekCanvas !!.pageHolder.readerPageCurr

            if (canvasSettings.isScreenLandscapeAndSpreadMode) {
                // In spread mode the first page sits at 0. Otherwise, once the content size is
                // explicit, the view starts contentWidth before the right edge of the current
                // page.
                pagePos = if (currPage.pageIndex == 1) {
                    0f
                } else if (isExplicitSetContentSize) {
                    currPage.sleekX + currPage.sleekW - contentWidth
                } else {
                    currPage.sleekX
                }

                // Centres a two-page spread when the canvas is wider than twice the content width;
                // for example, canvas 2000 and content 900 give an offset of 100.
                val spreadWidth = (contentWidth * 2f).toInt()
                if (canvasWidth > spreadWidth) {
                    additPos = (canvasWidth - spreadWidth).toFloat()
                    additPos /= 2f
                }
            } else if (canvasSettings.isScreenLandscape) {
                pagePos = currPage.sleekX
            } else {
                pagePos = currPage.sleekX
                // Portrait example: canvas 1080, content 1000 and page sleekX 2000 give additPos
                // 40 and goalTranslateX (-2000 + 40) * 1 = -1960 at scale one.
                if (canvasWidth > contentWidth) {
                    additPos = (canvasWidth - contentWidth).toFloat()
                    additPos /= 2f
                }
            }
            goalTranslateX = (- pagePos + additPos) * scale
            retBool = true
        } else {
            // Clamp mode works in content coordinates. maxPosX is the last page's right edge minus
            // the visible width, so the view stops at content x 0 on the left and at the last
            // page's right edge.
            val currentPosX = UtilSleekMath.roundFloat(- posLeft / scale)
            val lastPage = sleekCanvas !!.pageHolder.readerPageLast
            var maxPosX = (lastPage.sleekX + lastPage.sleekW - pageWidth).toFloat()

            if (currentPosX < 0) {
                goalTranslateX = - 0f * scale
                retBool = true
            } else if (currentPosX > maxPosX) {
                goalTranslateX = - maxPosX * scale
                retBool = true
            } else {
                goalTranslateX = posLeft
            }
        }

        return retBool
    }

    var goalTranslateY = 0f
        private set

    fun loadGoalTranslateY(
        goToCurrPage: Boolean): Boolean {
        // Content shorter than the canvas is centred. Otherwise the view jumps to the top of a
        // page reached by a page change at scale one, or is clamped between minPosY and maxPosY.
        // Returns true when a new goal was set.
        val totalHeight = (contentHeight * scale).toInt()
        var retBool = false

        // Example: a canvas 1920 tall and scaled content 1500 tall give goalTranslateY 210.
        if (canvasHeight > totalHeight) {
            goalTranslateY = (canvasHeight - totalHeight).toFloat()
            goalTranslateY /= 2f
            retBool = true
        } else {
            var goToTopCurrPage = false

            // Only at scale one, with content taller than the canvas, and with a current page
            // different from the one at touch-down.
            if (goToCurrPage && canvasHeight < contentHeight &&
                scale == SCALE_ONE && touchDownCurrPage !=
                sleekCanvas !!.pageHolder.pageCurrent
            ) {
                goToTopCurrPage = true
            }

            if (goToTopCurrPage) {
                goalTranslateY = 0f
                retBool = true
            } else {
                val pageHeight = (canvasHeight / scale).roundToInt()
                val currentPosY = UtilSleekMath.roundFloat(- posTop / scale)
                var minPosY = 0f

                // OOB_Y_PADDING is negative, so subtracting it divided by scale extends the bottom
                // limit, and when scaled, minPosY becomes negative to leave room above the top. At
                // scale 2, minPosY is -DIP_80 / 2 content units, so the top limit gives
                // goalTranslateY of DIP_80 screen pixels at any scale.
                var maxPosY = if (scale == SCALE_ONE) { // Bottom padding only in single-page landscape.
                    if (canvasSettings.isScreenLandscape && ! canvasSettings.isSpreadMode) {
                        (contentHeight - pageHeight).toFloat() - OOB_Y_PADDING.toFloat() / scale
                    } else {
                        contentHeight.toFloat() - pageHeight
                    }
                } else {
                    minPosY = (OOB_Y_PADDING / scale)
                    (contentHeight - pageHeight).toFloat() - OOB_Y_PADDING.toFloat() / scale
                }

                if (currentPosY < minPosY) {
                    goalTranslateY = - minPosY * scale
                    retBool = true
                } else if (currentPosY > maxPosY) {
                    goalTranslateY = - maxPosY * scale
                    retBool = true
                } else {
                    goalTranslateY = posTop
                }
            }
        }

        return retBool
    }

    /**
     * Both goals are loaded first because their fields are passed into the animation, which
     * changes no scale and loads pages through uiThreadPageLoadRun when it ends.
     */
    fun animBoundsTranslate(goToCurrentPage: Boolean) {
        loadGoalTranslateX(goToCurrentPage) // Update goalTranslateX.
        loadGoalTranslateY(goToCurrentPage) // Update goalTranslateY.
        setCanvasScrollerAnimView(
            false, goalTranslateX, goalTranslateY,
            uiThreadPageLoadRun
        )
    }

    /**
     * A size change resets the scale to one and the content size to the canvas size. It also marks
     * the content size non-explicit, which blocks touch handling until setContentSize is called
     * again.
     */
    override fun onSleekCanvasSizeChanged(drawInfo: SleekCanvasInfo) {
        scale = SCALE_ONE
        setContentSizeNonExplicit()
        canvasWidth = drawInfo.width
        canvasHeight = drawInfo.height
        contentWidth = canvasWidth
        contentHeight = canvasHeight
    }

    /**
     * Completion for zooms and scaled flings. The work is deferred to the canvas pre-draw step,
     * where the current page is updated from the position and the view is clamped to bounds
     * without page snapping.
     */
    private val scaledDoneRunnable = Runnable {
        sleekCanvas !!.addPreDrawRun(Runnable {
            setCurrPageFromPos()
            animBoundsTranslate(false)
        })
    }

    /**
     * Completion for unzooming and unscaled vertical flings; it snaps to the current page before
     * the next draw.
     */
    private val unscaledDoneRunnable = Runnable {
        sleekCanvas !!.addPreDrawRun(Runnable { goToCurrPage() })
    }

    /**
     * The scroller has no padding or margins: each getter returns 0, and each setter, like the
     * scroll edge setters, ignores its value.
     */
    override fun getPaddingLeft(): Int {
        return 0
    }

    override fun setPaddingLeft(left: Int) { }

    override fun getPaddingRight(): Int {
        return 0
    }

    override fun setPaddingRight(right: Int) { }

    override fun getPaddingTop(): Int {
        return 0
    }

    override fun setPaddingTop(top: Int) { }

    override fun getPaddingBottom(): Int {
        return 0
    }

    override fun setPaddingBottom(bottom: Int) { }

    override fun getMarginLeft(): Int {
        return 0
    }

    override fun setMarginLeft(left: Int) { }

    override fun getMarginRight(): Int {
        return 0
    }

    override fun setMarginRight(right: Int) { }

    override fun getMarginTop(): Int {
        return 0
    }

    override fun setMarginTop(top: Int) { }

    override fun getMarginBottom(): Int {
        return 0
    }

    override fun setMarginBottom(bottom: Int) { }

    override fun setRightScrollEdge(theRightScrollEdge: Float) { }

    override fun setBottomScrollEdge(theBottomScrollEdge: Float) { }

    override fun isAutoLoading(): Boolean {
        return false
    }

    override fun isScaled(): Boolean {
        return isScaled
    }

    override fun getScaleX(): Float {
        return scale
    }

    override fun getScaleY(): Float {
        return scale
    }

    override fun getScalePivotX(): Float {
        return scalePivotX
    }

    override fun getScalePivotY(): Float {
        return scalePivotY
    }

    override fun getPosLeft(): Float {
        return posLeft
    }

    override fun getPosTop(): Float {
        return posTop
    }

    /**
     * Pinch scale is the start scale times the ratio of the current pointer spacing to the initial
     * one. For example, scale 1.5 with spacing growing from 200 to 300 px gives 2.25.
     */
    private fun setScale(event: MotionEvent) {
        val dpiFill = spacing(event) / pinchStartSpacing
        setScale(scaleStart * dpiFill)
    }

    /**
     * Values other than SCALE_ONE are clamped to SCALE_MIN..SCALE_MAX. SCALE_MAX is read on every
     * call, so changes to it take effect at the next scale step.
     */
    fun setScale(newExplicitScale: Float) {
        scale = newExplicitScale
        if (scale != SCALE_ONE) {
            isScaled = true

            // cap min scale to be scale_minimum
            if (scale < SCALE_MIN) {
                scale = SCALE_MIN
            }

            // cap max scale to be scaleMax
            if (scale > SCALE_MAX) {
                scale = SCALE_MAX
            }
        } else {
            isScaled = false
        }
    }

    fun setContentSizeNonExplicit() {
        isExplicitSetContentSize = false
    }

    /**
     * The first call after a size change jumps to the current page at scale one with tile pages
     * unloaded; later calls only store the size. The flag is set only after that jump, so the
     * first goToPage still uses the non-explicit spread position in loadGoalTranslateX.
     */
    fun setContentSize(
        theContentWidth: Int,
        theContentHeight: Int) {
        contentWidth = theContentWidth
        contentHeight = theContentHeight

        if ( ! isExplicitSetContentSize) {
            goToPage(sleekCanvas !!.pageHolder.pageCurrent, true)
        }

        isExplicitSetContentSize = true
    }

    var isExplicitSetContentSize = false
        private set

    companion object {
        /**
         * Durations in milliseconds, used for postDelayed delays and for comparisons against
         * currentTimeMillis stamps.
         */
        const val LONG_CLICK_TIME = 500
        private const val DBL_CLICK_TIME = 300
        private const val CHANGE_PAGE_TIME_LIMIT = 300
        /**
         * Mutable field, so it can be changed at runtime; setScale reads it on each call.
         */
        @JvmField
        var SCALE_MAX = 3.0f
        const val SCALE_MIN = 1.0f
        const val SCALE_ONE = 1.0f
        const val SCALE_DBL_TAP = 1.5f
        /**
         * Negative, so it widens the vertical scroll limits in loadGoalTranslateY.
         */
        private val OOB_Y_PADDING = -StMainStyle.DIP_80
        /**
         * Widths of the left and right tap strips that turn pages at scale one.
         */
        private val PAGE_CHANGER_WIDTH_WEST = StMainStyle.DIP_30
        private val PAGE_CHANGER_WIDTH_EAST = StMainStyle.DIP_30
        /**
         * Determines when single touch event actually starts to drag/move screen:
         */
        private val DRAG_THRESHOLD = StMainStyle.DIP_16
        /**
         * Free diagonal movement needs LOCK_THRESHOLD_LOW on both axes, while a vertical lock
         * needs LOCK_THRESHOLD_HIGH on Y alone.
         */
        private val LOCK_THRESHOLD_HIGH = StMainStyle.DIP_16
        private val LOCK_THRESHOLD_LOW = StMainStyle.DIP_12
    }
}
