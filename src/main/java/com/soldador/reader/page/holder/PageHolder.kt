/*
 * Builds one ReaderPage for each page number from pageFirst to pageLast, registers each with the
 * Zcanvas, and decides which pages keep their bitmaps and tiles loaded. The decision depends on
 * the current page, orientation, spread mode and an estimate of heap headroom. initPageHolder must
 * run first: it fixes the page range, rates memory, creates the thumb cache, builds the pages and
 * attaches the resize listener. On resize, pages are repositioned, the scroller zoom limit is
 * reset and the scroller is sent back to the current page. loadPages installs loadRun as the
 * canvas anim run, which loads a window of pages around the current one and unloads the rest.
 * Setting pageCurrent past pageLast opens the last-page dialog, or a separate activity for kids
 * issues.
 */
package com.soldador.reader.page.holder

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.contract.ISleekAnimRun
import com.soldador.lib.sleek.contract.ISleekResize
import com.soldador.lib.sleek.util.UtilSleekMath
import com.soldador.main.R
import com.soldador.pod.issuedata.IssueDataDownload
import com.soldador.reader.activity.ZreaderActivity
import com.soldador.reader.canvas.Zcanvas
import com.soldador.reader.canvas.Zscroller
import com.soldador.reader.kidslastpage.KidsLastPageActivity
import com.soldador.reader.lastpage.LastPageView
import com.soldador.reader.page.ReaderPage
import com.soldador.reader.page.ReaderPageImage
import com.soldador.reader.page.cache.ThumbCacheEagerLoad
import com.soldador.reader.page.crossword.CrosswordReaderTutorial
import com.soldador.segment.io.StSegment
import com.soldador.statik.constant.Constants
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.compat.CompatScreen
import com.soldador.support.pillar.PillarDialog
import kotlin.math.roundToInt

class PageHolder (val zCanvas: Zcanvas) {

    /**
     * List position i holds page number pageFirst + i, because initMagazinePages appends in
     * increasing order; every lookup below subtracts pageFirst and relies on this offset.
     */
    val pageList = ArrayList<ReaderPage>()

    var isInitialized = false
        private set
    /**
     * Written only by initMemoryStatus; when true, more neighbouring pages stay loaded and
     * portrait or spread zoom may reach 3x.
     */
    var isMemoryStatusGood = false
        private set

    /**
     * pageFirst and pageLast bound an inclusive range of page numbers, not list positions.
     */
    var pageFirst = 0
        private set
    var pageLast = 0
        private set
    /**
     * A page number in the same numbering as pageFirst..pageLast; the pageCurrent setter clamps it
     * into that range.
     */
    private var currPageIndex = 0

    private var thumbCache: ThumbCacheEagerLoad? = null

    private var issueIdString: String = ""

    /**
     * While true, loadPages does nothing; it is set and cleared by the runnables given to the
     * last-page dialog.
     */
    private var mLastPageShowing = false
    private var mLastPageDialog: PillarDialog? = null
    private var mLastPage: LastPageView? = null

    private var mKidsLastPageShowing = false

    /**
     * Spread-mode state as of the last init or resize, so the resize listener can tell that the
     * layout switched between single and double page.
     */
    internal var mTwoPageMode = false

    var layoutMode = MODE_PORTRAIT
        private set

    /**
     * Looser memory tier; in the single-page modes it allows only the next page to stay loaded as
     * well as the current one.
     */
    private var memoryStatusMedium = false
    /**
     * Screen size used by the last memory estimate; initMemoryStatus skips recomputing unless a
     * new size is larger in either dimension.
     */
    private var memoryStatusLastCanvasWidth = 0
    private var memoryStatusLastCanvasHeight = 0

    /**
     * Stays -1 until the first loadPages records the starting page. The tutorial fires only after
     * moving to a different page that has a crossword, so opening straight onto a crossword page
     * does not trigger it. The flag on the next line limits it to one showing per holder.
     */
    private var mCrosswordTutorialBlockIndex = -1
    private var mShowCrosswordTutorialTriggered = false

    /**
     * Stored by loadPages and exposed through shouldLoadTiles(); this class never reads it itself.
     */
    private var shouldLoadTiles = false

    /**
     * Linear search by pageId, which is a separate value from pageIndex; returns null when no page
     * matches.
     */
    fun getReaderPageImageFromId(readerPageId: Int) : ReaderPage? {
        return pageList.firstOrNull { it.pageId == readerPageId }
    }

    companion object {
        const val MODE_PORTRAIT = 0
        const val MODE_LANDSCAPE_SINGLE_PAGE = 1
        const val MODE_LANDSCAPE_DOUBLE_PAGE = 2
    }

    /**
     * The current page is captured before repositioning. If spread mode changed, page widths
     * change between full and half canvas, so the jump is deferred to a pre-draw run and made
     * without animation once the new bounds apply. Otherwise the scroller simply animates to
     * currPageIndex. mTwoPageMode is updated last so the comparison sees the old value.
     */
    private val canvasResizeListener = object : ISleekResize {
        override fun onResize(sleek: Sleek, info: SleekCanvasInfo) {

            val readerPageCurr = readerPageCurr

            positionPages(info.width, info.height)

            updateScrollerMaxScale()

            if (mTwoPageMode != zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode) {
                zCanvas.addPreDrawRun(object : ISleekAnimRun {
                    override fun run(info: SleekCanvasInfo?) {
                        info?.toString()

                        goToReaderPage(readerPageCurr, false)
                    }
                })
            } else {
                zCanvas.setScrollerGoToPage(currPageIndex)
            }

            mTwoPageMode = zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode
        }
    }

    /**
     * Order matters: memory status is rated before the listener is attached, because resize calls
     * updateScrollerMaxScale. isInitialized becomes true before the pages exist, and loadPages
     * checks that flag.
     */
    fun initPageHolder(readerStartPage: Int, readerEndPage: Int, readerCurrentPage: Int) {

        issueIdString = zCanvas.issueId.toString()

        pageFirst = readerStartPage
        pageLast = readerEndPage
        currPageIndex = readerCurrentPage

        initMemoryStatus()

        thumbCache = ThumbCacheEagerLoad(zCanvas, pageFirst, pageLast)

        isInitialized = true

        mTwoPageMode = zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode

        initMagazinePages()

        addCanvasListener()
    }

    /**
     * Only ReaderPageImage pages move the scroller; any other page type is ignored.
     */
    fun goToReaderPage(readerPage: ReaderPage, animate: Boolean) {
        if (readerPage is ReaderPageImage) {
            if (animate) {
                zCanvas.setScrollerGoToPage(readerPage.pageIndex)
            } else {
                zCanvas.setScrollerGoToPageNoAnim(readerPage.pageIndex)
            }
        }
    }

    /**
     * Appends in page-number order, which keeps pageList[i] equal to page pageFirst + i.
     */
    private fun initMagazinePages() {
        for (index in pageFirst .. pageLast){

            val newPage = ReaderPage.buildMagazinePage(this, issueIdString, index, index)

            pageList.add(newPage)
            zCanvas.addSleek(newPage)
        }
    }

    /**
     * Tries pageIndex, then pageIndex - 1, then pageIndex - 2, and returns the first one that is a
     * ReaderPageImage, or null if none is. Since getReaderPage clamps, numbers outside the range
     * resolve to the first or last page.
     */
    fun getPrevReaderPageImage(pageIndex: Int) : ReaderPageImage? {

        val currentReaderPage = getReaderPage(pageIndex)

        if (currentReaderPage is ReaderPageImage) {
            return currentReaderPage
        }

        val prevReaderPage = getReaderPage(pageIndex - 1)

        if (prevReaderPage is ReaderPageImage) {
            return prevReaderPage
        }

        val prevPlusOneReaderPage = getReaderPage(pageIndex - 2)

        return prevPlusOneReaderPage as? ReaderPageImage
    }

    /**
     * Clamps instead of failing. With pageFirst 1 and ten pages, page 0 maps to position 0 (page
     * 1) and page 15 maps to position 9. With an empty pageList the position becomes -1 and the
     * lookup throws.
     */
    fun getReaderPage(pageIndex: Int): ReaderPage {

        var pageListIndex = pageIndex - pageFirst

        if (pageListIndex < 0) {
            pageListIndex = 0
        } else if (pageListIndex > pageList.size - 1) {
            pageListIndex = pageList.size - 1
        }

        return pageList[pageListIndex]
    }

    val readerPageCurr: ReaderPage get() {
        return getReaderPage(currPageIndex)
    }

    /**
     * Clamped, so on the last page this returns the last page itself.
     */
    fun getReaderPageCurrPlusOne(): ReaderPage {
        return getReaderPage(currPageIndex + 1)
    }


    /**
     * Throws if pageList is empty.
     */
    val readerPageLast: ReaderPage get() {
        return pageList[pageList.size - 1]
    }

    val readerPageImageCount: Int get() {

        var count = 0

        for (page in pageList) {
            if (page is ReaderPageImage) {
                count++
            }
        }

        return count
    }

    /**
     * Spread mode is tested before plain landscape because it implies landscape.
     */
    fun positionPages(canvasWidth: Int, canvasHeight: Int) {

        layoutMode = if (zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode) {
            MODE_LANDSCAPE_DOUBLE_PAGE
        } else if (zCanvas.canvasSettings.isScreenLandscape) {
            MODE_LANDSCAPE_SINGLE_PAGE
        } else {
            MODE_PORTRAIT
        }

        when (layoutMode) {
            MODE_PORTRAIT -> positionPagesModePortrait(canvasWidth, canvasHeight)
            MODE_LANDSCAPE_SINGLE_PAGE -> positionPagesModeLandscapeSinglePage(canvasWidth, canvasHeight)
            MODE_LANDSCAPE_DOUBLE_PAGE -> positionPagesModeLandscapeDoublePage(canvasWidth, canvasHeight)
        }
    }

    /**
     * Image pages that are already loaded size themselves. Every other page gets a full-canvas
     * slot at list position × width: with a 1080 px canvas, the third page starts at x 2160.
     */
    private fun positionPagesModePortrait(canvasWidth: Int, canvasHeight: Int) {

        var pageIndex = 0

        for (page in pageList) {
            if (page.isSleekLoaded && page.isBitmapLoaded && page is ReaderPageImage) {
                page.setPagePositionImageScaled(canvasWidth, canvasHeight, false)
            } else {
                page.setSleekBounds(
                    pageIndex * canvasWidth.toFloat(),
                    0f,
                    canvasWidth,
                    canvasHeight)
            }
            pageIndex++
        }
    }

    /**
     * Same placement as portrait: one canvas-wide slot per list position.
     */
    private fun positionPagesModeLandscapeSinglePage(canvasWidth: Int, canvasHeight: Int) {

        var pageIndex = 0

        for (page in pageList) {
            if (page.isSleekLoaded && page.isBitmapLoaded && page is ReaderPageImage) {
                page.setPagePositionImageScaled(canvasWidth, canvasHeight, false)
            } else {
                page.setSleekBounds(
                    pageIndex * canvasWidth.toFloat(),
                    0f,
                    canvasWidth,
                    canvasHeight)
            }
            pageIndex++
        }
    }

    /**
     * Each slot is half the canvas, truncated, so a 1999 px canvas gives 999. x uses
     * page.pageIndex rather than list position, so the offset includes pageFirst: with a 2000 px
     * canvas, page 3 starts at 3000.
     */
    private fun positionPagesModeLandscapeDoublePage(canvasWidth: Int, canvasHeight: Int) {

        val pageWidth = (canvasWidth / 2.0f).toInt()

        for (page in pageList) {
            if (page.isSleekLoaded && page.isBitmapLoaded && page is ReaderPageImage) {
                page.setPagePositionImageScaled(canvasWidth, canvasHeight, false)
            } else {
                page.setSleekBounds(
                    page.pageIndex * pageWidth.toFloat(),
                    0f,
                    pageWidth,
                    canvasHeight)
            }
        }
    }


    /**
     * Loads are queued as pre-draw runs because onSleekLoad needs the canvas info. The following
     * page is loaded only with good memory or in spread mode, where both halves of a spread are
     * visible.
     */
    fun pageHolderLoadCurrPage() {

        val readerPageCurr = readerPageCurr
        val readerPageCurrPlusOne = getReaderPageCurrPlusOne()

        if (!readerPageCurr.isSleekLoaded) {
            zCanvas.addPreDrawRun(object : ISleekAnimRun {
                override fun run(info: SleekCanvasInfo) {
                    readerPageCurr.onSleekLoad(info)
                }
            })
        }

        if (!readerPageCurrPlusOne.isSleekLoaded &&
                (isMemoryStatusGood || zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode)) {
            zCanvas.addPreDrawRun(object : ISleekAnimRun {
                override fun run(info: SleekCanvasInfo) {
                    readerPageCurrPlusOne.onSleekLoad(info)
                }
            })
        }
    }

    private fun addCanvasListener() {
        val pageHolderCanvasListener = PageHolderCanvasListener(this, canvasResizeListener)
        zCanvas.addSleek(pageHolderCanvasListener)
    }

    /**
     * SCALE_MAX is a static on Zscroller and so applies to every scroller. Low memory or
     * single-page landscape gives 2x; spread landscape and portrait give 3x.
     */
    fun updateScrollerMaxScale() {

        // LowMemOverride
        if (!isMemoryStatusGood) {

            Zscroller.SCALE_MAX = 2.0f

        } else if (zCanvas.canvasSettings.isScreenLandscape) {

            if (zCanvas.canvasSettings.isSpreadMode) {
                Zscroller.SCALE_MAX = 3.0f
            } else {
                Zscroller.SCALE_MAX = 2.0f
            }

        } else {
            Zscroller.SCALE_MAX = 3.0f
        }
    }

    fun setScrollerContentSize(contentW: Int, contentH: Int) {
        zCanvas.setScrollerContentSize(contentW, contentH)
    }

    fun unloadTilePages() {
        for (page in pageList) {
            page.unloadTilePage()
        }
    }

    /**
     * In spread mode the page comes from the scroll position. Dividing by scale converts to
     * unscaled content units: scrollerPosLeft -4000 at scale 2 with a 2000 px canvas gives
     * scrollPosX 2000 and a visible width of 1000. Otherwise currPageIndex is used.
     */
    private val loadRun = object : ISleekAnimRun {
        override fun run(info: SleekCanvasInfo) {

            val pageNumberFromPos =
                    if (zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode) {

                        val scrollPosX = UtilSleekMath.roundFloat(-info.scrollerPosLeft / info.scrollerScaleX)

                        val imageWidth = (info.width / info.scrollerScaleX).roundToInt()

                        getPageNumberFromPos(scrollPosX, imageWidth)

                    } else {
                        currPageIndex
                    }

            val pageListCurrentIndex = pageNumberFromPos - pageFirst

            // Unload every page that lies outside the range around the current page
            for (pageIndex in pageList.indices) {
                // The kept window runs from 2 positions before to 3 after the current one: at
                // position 5, positions 3 to 8 survive.
                if (pageIndex - pageListCurrentIndex < -2 || pageIndex - pageListCurrentIndex > 3) {
                    pageList[pageIndex].onSleekUnload()
                }
            }

            val screenModePortrait: Boolean
            val screenModeLandscape: Boolean
            val screenModeSpread: Boolean

            if (zCanvas.canvasSettings.isScreenLandscape) {
                screenModePortrait = false
                screenModeLandscape = true
                screenModeSpread = zCanvas.canvasSettings.isSpreadMode
            } else {
                screenModePortrait = true
                screenModeLandscape = false
                screenModeSpread = false
            }

            // An even page number opens a spread with the next page, and an odd number with the
            // previous one. With good memory the neighbouring spread on each side is also loaded;
            // otherwise those four pages are unloaded.
            if (screenModeLandscape && screenModeSpread) {

                if (pageNumberFromPos % 2 == 0) {

                    loadReaderPageAggro(info, pageNumberFromPos)
                    loadReaderPageAggro(info, pageNumberFromPos + 1)

                    if (isMemoryStatusGood) {

                        loadReaderPageAggro(info, pageNumberFromPos - 2)
                        loadReaderPageAggro(info, pageNumberFromPos - 1)

                        loadReaderPageAggro(info, pageNumberFromPos + 2)
                        loadReaderPageAggro(info, pageNumberFromPos + 3)

                    } else {

                        unloadReaderPageAggro(pageNumberFromPos - 2)
                        unloadReaderPageAggro(pageNumberFromPos - 1)

                        unloadReaderPageAggro(pageNumberFromPos + 2)
                        unloadReaderPageAggro(pageNumberFromPos + 3)
                    }

                } else {

                    loadReaderPageAggro(info, pageNumberFromPos - 1)
                    loadReaderPageAggro(info, pageNumberFromPos)

                    if (isMemoryStatusGood) {

                        loadReaderPageAggro(info, pageNumberFromPos - 2)
                        loadReaderPageAggro(info, pageNumberFromPos + 3)

                        loadReaderPageAggro(info, pageNumberFromPos + 1)
                        loadReaderPageAggro(info, pageNumberFromPos + 2)

                    } else {

                        unloadReaderPageAggro(pageNumberFromPos - 2)
                        unloadReaderPageAggro(pageNumberFromPos + 3)

                        unloadReaderPageAggro(pageNumberFromPos + 1)
                        unloadReaderPageAggro(pageNumberFromPos + 2)
                    }
                }

            } else if (screenModePortrait) {

                // Pages two before and two or three after are always dropped. Good memory keeps
                // both neighbours, the medium tier keeps only the next page, and the low tier
                // keeps just the current page.
                unloadReaderPageAggro(pageNumberFromPos - 2)
                unloadReaderPageAggro(pageNumberFromPos + 2)
                unloadReaderPageAggro(pageNumberFromPos + 3)

                loadReaderPageAggro(info, pageNumberFromPos)

                if (isMemoryStatusGood) {

                    loadReaderPageAggro(info, pageNumberFromPos - 1)
                    loadReaderPageAggro(info, pageNumberFromPos + 1)

                } else if (memoryStatusMedium) {

                    unloadReaderPageAggro(pageNumberFromPos - 1)

                    loadReaderPageAggro(info, pageNumberFromPos + 1)

                } else {

                    unloadReaderPageAggro(pageNumberFromPos - 1)
                    unloadReaderPageAggro(pageNumberFromPos + 1)
                }

            } else if (screenModeLandscape) {

                // Same tiers as portrait, applied to single-page landscape.
                unloadReaderPageAggro(pageNumberFromPos - 2)
                unloadReaderPageAggro(pageNumberFromPos + 2)
                unloadReaderPageAggro(pageNumberFromPos + 3)

                loadReaderPageAggro(info, pageNumberFromPos)

                if (isMemoryStatusGood) {

                    loadReaderPageAggro(info, pageNumberFromPos - 1)
                    loadReaderPageAggro(info, pageNumberFromPos + 1)

                } else if (memoryStatusMedium) {

                    unloadReaderPageAggro(pageNumberFromPos - 1)

                    loadReaderPageAggro(info, pageNumberFromPos + 1)

                } else {

                    unloadReaderPageAggro(pageNumberFromPos - 1)
                    unloadReaderPageAggro(pageNumberFromPos + 1)
                }
            }

            // Requests a redraw so the new load state is shown.
            info.invalidate()
        }
    }

    /**
     * compareX is the centre of the visible width. The page chosen is the one whose left edge lies
     * left of centre and nearest to it, i.e. the page containing the centre. With edges at 0, 1000
     * and 2000, a position of 1000 and width 1000 give centre 1500, so the page at 1000 wins. If
     * no edge is left of centre, currPageIndex is returned.
     */
    fun getPageNumberFromPos(compareCoordX: Float, canvasWidth: Int): Int {

        var lowestDistance = 100000f

        var closestIndex: Int = currPageIndex

        val compareX = compareCoordX + (canvasWidth / 2f)

        for (page in pageList) {

            val currDistance = Math.abs(page.sleekX - compareX)

            if (page.sleekX < compareX && currDistance < lowestDistance) {

                lowestDistance = currDistance
                closestIndex = page.pageIndex
            }
        }
        return closestIndex
    }

    /**
     * Numbers outside pageFirst..pageLast are ignored, so callers may pass neighbours past either
     * end.
     */
    private fun unloadReaderPageAggro(unloadPageNumber: Int) {

        if (pageFirst <= unloadPageNumber &&
                pageLast >= unloadPageNumber) {

            pageList[unloadPageNumber - pageFirst].onSleekUnload()
        }
    }

    /**
     * Range-checked like the unload. A page that is already loaded gets its tiles loaded instead
     * of a second full load.
     */
    private fun loadReaderPageAggro(info: SleekCanvasInfo, loadPageNumber: Int) {

        if (pageFirst <= loadPageNumber &&
                pageLast >= loadPageNumber) {

            val readerPage = pageList[loadPageNumber - pageFirst]

            if (!readerPage.isSleekLoaded) {
                readerPage.onSleekLoad(info)
            } else {
                readerPage.loadTilePage(info)
            }
        }
    }

    /**
     * Skipped until the canvas is loaded and the holder initialized, and while the last page
     * shows. For an image page it records the read, prioritises its download and may show the
     * crossword tutorial. It then syncs the menu scroll position and installs loadRun.
     */
    fun loadPages(loadTiles: Boolean) {

        if (zCanvas.isCanvasLoaded && isInitialized && !mLastPageShowing) {

            val readerPage = readerPageCurr

            if (readerPage is ReaderPageImage) {

                zCanvas.readerActivityTrackPageRead(
                        null,
                        readerPage.pageId)


                zCanvas.readerActivitySetDownloadPageOrder(readerPage.pageId)

                if (!mShowCrosswordTutorialTriggered) {
                    if (mCrosswordTutorialBlockIndex == -1) {
                        mCrosswordTutorialBlockIndex = readerPage.pageIndex
                    } else if (mCrosswordTutorialBlockIndex != readerPage.pageIndex) {
                        if (readerPage.hasCrossword()) {
                            mShowCrosswordTutorialTriggered = true
                            CrosswordReaderTutorial.showTutorial(zCanvas)
                        }
                    }
                }
            }

            zCanvas.readerMenuSetScrollPosFromCurrPage()

            shouldLoadTiles = loadTiles
            zCanvas.setAnimRun(loadRun)
        }
    }

    fun loadPages() {
        loadPages(true)
    }

    fun shouldLoadTiles(): Boolean {
        return shouldLoadTiles
    }

    /**
     * In spread mode odd numbers round down first, so 5 becomes 4; clamping follows. A value above
     * pageLast is set to pageLast and also opens the last page.
     */
    var pageCurrent: Int get() {
        return currPageIndex
    }

    set(pageCurrent) {
        var pageSet = pageCurrent

        if (zCanvas.canvasSettings.isScreenLandscapeAndSpreadMode && pageSet % 2 != 0) {
            pageSet--
        }

        if (pageSet < pageFirst) {
            pageSet = pageFirst

        } else if (pageSet > pageLast) {
            pageSet = pageLast

            showLastPage()
        }
        currPageIndex = pageSet
    }

    /**
     * Kids issues launch an activity unless one is already showing. Otherwise the dialog and view
     * are built once and later reused after a refreshFollow. The first runnable marks the last
     * page as showing and unloads every page. The second, unless the activity is finishing, clears
     * the flag and reloads pages.
     */
    fun showLastPage() {
        if (zCanvas.isKidsIssue) {
            if (!mKidsLastPageShowing) {
                startKidsLastPageActivity()
            }

        } else {

            if (mLastPageDialog != null) {

                mLastPage?.refreshFollow(zCanvas)

            } else {
                mLastPage = LastPageView(AppActivity.get(), null, zCanvas)

                mLastPageDialog =
                        PillarDialog(
                                AppActivity.get(),
                                android.R.style.Theme_Translucent_NoTitleBar,
                                null,
                                object : Runnable {
                                    override fun run() {
                                        StSegment.track("Viewed Last Page")
                                        mLastPageShowing = true
                                        for (page in pageList) {
                                            page.onSleekUnload()
                                        }
                                    }
                                },
                                object : Runnable {
                                    override fun run() {
                                        if (mLastPage!!.activityFinishing) {
                                            return
                                        }
                                        StSegment.track("Back to Reading (viewing Last Page)")
                                        mLastPageShowing = false
                                        loadPages()
                                    }
                                })

                mLastPage?.loadRemoteData(mLastPageDialog as Dialog, zCanvas)

                mLastPageDialog?.setContentView(mLastPage as View)
            }

            // Slides in from one own width to the right over 200 ms; the vertical position stays
            // fixed.
            val slideIn = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    +1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.ABSOLUTE,
                    0.0f,
                    Animation.ABSOLUTE,
                    0.0f)
            slideIn.duration = 200

            mLastPage?.animation = slideIn

            mLastPageDialog?.show()
        }
    }

    /**
     * The flag set here is cleared only by hideKidsLastPage; until that is called, later requests
     * do not reopen the kids page.
     */
    private fun startKidsLastPageActivity() {

        val zreaderActivity = AppActivity.get() as ZreaderActivity
        val lastPageIntent = Intent(zreaderActivity, KidsLastPageActivity::class.java)
        zreaderActivity.startActivityForResult(lastPageIntent, Constants.REQUEST_CODE_ACTIVITY_KIDS_LAST_PAGE)
        zreaderActivity.overridePendingTransition(R.anim.slide_in, R.anim.stay)

        mKidsLastPageShowing = true
    }

    fun hideKidsLastPage() {
        mKidsLastPageShowing = false
    }

    fun getThumbFromCache(pageNumber: Int): Bitmap? {
        return thumbCache?.getThumbFromCache(pageNumber)
    }

    fun loadThumbCache() {
        loadThumbCache(-1)
    }

    /**
     * Throws if initPageHolder has not created the thumb cache yet.
     */
    fun loadThumbCache(pageNumber: Int) {
        thumbCache!!.loadThumbCache(this, pageNumber)
    }

    /**
     * The size is normalised so the long side counts as width, making rotation irrelevant. At
     * 1920x1080 a page bitmap estimates 8,294,400 bytes and a large tile 33,177,600. Good then
     * needs (5 pages + 3 tiles) × 1.9 = 267,909,120 bytes below maxMemory, and medium needs (3
     * pages + 1 tile) × 1.9 = 110,315,520.
     */
    private fun initMemoryStatus() {

        val screenSize = CompatScreen.getDeviceRealScreenSize(AppActivity.get())

        val screenWidth: Int
        val screenHeight: Int

        if (screenSize.x >= screenSize.y) {
            screenWidth = screenSize.x
            screenHeight = screenSize.y

        } else {
            screenWidth = screenSize.y
            screenHeight = screenSize.x
        }

        if (memoryStatusLastCanvasWidth >= screenWidth
                && memoryStatusLastCanvasHeight >= screenHeight) {
            return
        }

        memoryStatusLastCanvasWidth = screenWidth
        memoryStatusLastCanvasHeight = screenHeight

        // Estimated byte sizes of a screen-sized page bitmap and a double-resolution tile
        val sizePageBitmap =
                memoryStatusLastCanvasWidth * memoryStatusLastCanvasHeight * 4
        val sizeTileLarge =
                memoryStatusLastCanvasWidth * 2 * (memoryStatusLastCanvasHeight * 2) * 4

        isMemoryStatusGood = ((sizePageBitmap * 5f + sizeTileLarge * 3f) * 1.9f).toInt() <
                Runtime.getRuntime().maxMemory()

        memoryStatusMedium = ((sizePageBitmap * 3f + sizeTileLarge * 1f) * 1.9f).toInt() <
                Runtime.getRuntime().maxMemory()
    }

    fun getIssueDataDownload(): IssueDataDownload? {
        return zCanvas.issueDataDownload
    }

    /**
     * Returns null when no thumb cache exists.
     */
    fun unloadThumbCache(): Unit? {
        return thumbCache?.unload()
    }

}
