package com.soldador.reader.canvas

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.util.SparseArray
import android.view.MotionEvent
import com.soldador.lib.sleek.SleekCanvas
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.contract.ISleekAnimRun
import com.soldador.pod.api.gson.issues.GSONissueForReader
import com.soldador.pod.issuedata.IssueDataDownload
import com.soldador.reader.activity.ZreaderActivity
import com.soldador.reader.clip.ClipActivateArea
import com.soldador.reader.draw.load.ZloadPage
import com.soldador.reader.draw.menu.ZreaderMenu
import com.soldador.reader.page.holder.PageHolder
import com.soldador.support.pillar.StPillar

class Zcanvas(theReaderActivity: ZreaderActivity): SleekCanvas(theReaderActivity, theReaderActivity.activityId) {

    private var canvasWidth = 0
    private var canvasHeight = 0

    // set to 2 on size change when in landscape two page mode, so page position gets reset when full page sizes arrive
    @Volatile
    private var hasResetPagePos = 0

    var isCanvasLoaded = false
    private var readerPagesLoaded = false

    @Volatile
    var isKilled: Boolean = false
        private set

    val canvasSettings: ZcanvasSettings = ZcanvasSettings()

    val readerActivity: ZreaderActivity
    val pageHolder: PageHolder
    val readerMenu: ZreaderMenu
    private var loadPage: ZloadPage? = null
    val clipActivateArea: ClipActivateArea

    private val mPageSizes: SparseArray<Point>
    private val mFullPageSizes: SparseArray<Point>

    val zscroller: Zscroller

    /** - CONSTRUCTOR */
    init {
        id = StPillar.generateAndroidViewId()
        readerActivity = theReaderActivity

        mPageSizes = SparseArray(100)
        mFullPageSizes = SparseArray(100)

        zscroller = Zscroller()
        sleekScroller = zscroller
        setBackgroundColor(Color.BLACK)

        pageHolder = PageHolder(this)
        readerMenu = ZreaderMenu(this)

        clipActivateArea = ClipActivateArea(this)
        addSleek(clipActivateArea)
    }

    /** - ON DRAW */
    override fun onDraw(canvas: Canvas) {
        // check if first draw, then get the max bitmap width and height
        if(!sHasSetMaxBitmap && canvas.maximumBitmapWidth > 0 && canvas.maximumBitmapHeight > 0) {
            sHasSetMaxBitmap = true
            bitmapMaxWidth = canvas.maximumBitmapWidth
            bitmapMaxHeight = canvas.maximumBitmapHeight
        }
        super.onDraw(canvas)
    }

    /** - ON TOUCH EVENT */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // reset 'hasResetPagePos' on every new touch event
        hasResetPagePos = 0
        return super.onTouchEvent(event)
    }

    /** - PUT FULL PAGE SIZE */
    fun putFullPageSize(page: Int, size: Point) {
        // Locking on the map itself, so reads and writes from loader threads and the draw thread
        // never interleave. The first size stored for a page is kept and later puts for that page
        // are ignored.
        synchronized(mFullPageSizes) {
            if(mFullPageSizes[page] == null) {
                mFullPageSizes.put(page, size)
            }

            // check if needing to adjust page position
            if(hasResetPagePos > 0 && pageHolder.isInitialized) {
                // Each call spends one of the two resets that onSizeChanged hands out, so the page
                // position is corrected at most twice per size change. A touch sets the count back
                // to zero, so a size that arrives late never yanks a page the user is already
                // moving.
                --hasResetPagePos
                // The scroll runs as a pre-draw run instead of in place, so it happens on the draw
                // pass rather than on whatever thread delivered the size.
                addPreDrawRun(object: ISleekAnimRun{
                    override fun run(info: SleekCanvasInfo) {
                        zscroller.goToPageNoAnim(pageHolder.pageCurrent, false)
                    }
                })
            }
        }
    }

    /** - GET FULL PAGE SIZE */
    fun getFullPageSize(page: Int): Point? {
        synchronized(mFullPageSizes) {
            return mFullPageSizes[page]
        }
    }

    /** - PUT PAGE SIZE */
    fun putPageSize(page: Int, size: Point) {
        synchronized(mPageSizes) {
            if(mPageSizes[page] == null) {
                mPageSizes.put(page, size)
            }
        }
    }

    /** - GET PAGE SIZE */
    fun getPageSize(page: Int): Point? {
        synchronized(mPageSizes) {
            return mPageSizes[page]
        }
    }

    /** - PAGE HOLDER UNLOAD TILE PAGES */
    fun pageHolderUnloadTilePages() {
        pageHolder.unloadTilePages()
    }

    /** - MENU TOC */
    fun menuToc() {
        readerActivity.createNewBottomMenuToc()
    }

    fun activityOnPause() {
    }

    /** - SET DOWNLOADING PROGRESS */
    fun setDlProgress(dlProgress: Float) {
        readerMenu.setDlProgress(dlProgress)
    }

    /** - MENU SPREAD SLIDER - toggle menu slider visibility */
    fun menuSpreadSlider() {
        // The toggle is queued as a pre-draw run, so the flag and the slider state change together
        // on the draw pass.
        addPreDrawRun(object: ISleekAnimRun{
            override fun run(info: SleekCanvasInfo) {
                canvasSettings.isSpreadSliderVisible = !canvasSettings.isSpreadSliderVisible
                readerMenu.refreshSpreadSliderState()
            }
        })
    }

    /** - MENU TWO PAGE */
    fun menuTwoPage() {
        // The spread mode flag is toggled even in portrait, so it takes effect the next time the
        // screen turns landscape; onSizeChanged then lays the pages out again.
        canvasSettings.isSpreadMode = !canvasSettings.isSpreadMode

        // if not landscape, then don't bother to set page positions
        if(!canvasSettings.isScreenLandscape) {
            return
        }

        // Any running animation is dropped first, so it cannot go on scrolling against the old
        // page layout after the mode flips.
        super.setAnimRun(null)

        addPreDrawRun(object: ISleekAnimRun{
            override fun run(info: SleekCanvasInfo) {
                forceUnloadAllSleek()
                zscroller.setContentSizeNonExplicit()
                zscroller.setScale(1f)

                // Before initPageHolder has run there are no pages to position, so only the
                // content size and scale are reset.
                if(pageHolder.isInitialized) {
                    // go back to reader page position
                    val pageHolderReaderPageCurr = pageHolder.readerPageCurr

                    pageHolder.positionPages(canvasWidth, canvasHeight)
                    pageHolder.updateScrollerMaxScale()
                    pageHolder.goToReaderPage(pageHolderReaderPageCurr, true)

                    readerMenu.bottomMenuRequestLayout()
                }
            }
        })
    }

    /** - SET MENU VISIBLITY */
    val isReaderMenuVisible: Boolean get() = readerMenu.isVisible()

    fun setReaderMenuVisibilityExcludingFullscreen(menuVisible: Boolean) {
        readerMenu.setVisible(menuVisible)
    }

    fun setReaderMenuVisibility(menuVisible: Boolean) {
        readerMenu.setVisible(menuVisible)
        // Unlike setReaderMenuVisibilityExcludingFullscreen, this also passes the menu state on to
        // the activity's full screen state.
        readerActivity.setFullScreenState(menuVisible)
    }

    /** - ON SIZE CHANGED */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        synchronized(canvasLockObj) {
            canvasWidth = w
            canvasHeight = h
            canvasSettings.isScreenLandscape = (w > h)

            // The load padding is set to one full screen in each direction, so content up to a
            // screen away from the visible area counts as loadable.
            widthLoadPadding = w
            heightLoadPadding = h

            // Loaded sleeks were laid out for the old width and height, so they are unloaded
            // before the base class takes the new size and the pages are loaded again.
            forceUnloadAllSleek()
            super.onSizeChanged(w, h, oldw, oldh)

            // size changed, so we must update page positions but only if on landscape and two page mode
            hasResetPagePos = if(canvasSettings.isScreenLandscapeAndSpreadMode) {
                2
            } else {
                0
            }

            // if the reader pages have not been loaded and the load page exists, then manually load the load page
            if(!readerPagesLoaded && loadPage != null) {
                // Before the reader pages exist, the loading page is the only thing on screen, so
                // it is loaded by hand to draw at the new size.
                loadPage!!.onSleekLoad(drawInfo)
            }
            pageHolder.loadPages()
        }
    }

    /** - SCROLLER GO TO PAGE - sets the scroller to goto a page with animation */
    fun setScrollerGoToPage(goToPage: Int) {
        zscroller.goToPage(goToPage, true)
    }

    /** - SCROLLER GO TO FIRST PAGE - sets to first page of reader on load */
    fun setScrollerToFirstPage() {
        zscroller.goToPage(1, true)
    }

    /** - SCROLLER GO TO PAGE NO ANIM - sets the scroller to goto a page without animation */
    fun setScrollerGoToPageNoAnim(goToPage: Int) {
        zscroller.goToPageNoAnim(goToPage, true)
    }

    /** - GET CURRENT SCROLLER PAGE */
    val scrollerCurrentPage: Int get() {
        return pageHolder.pageCurrent
    }

    /** - GET SCROLLER FIRST PAGE */
    val scrollerFirstPage: Int get() {
        return pageHolder.pageFirst
    }

    /** - GET SCROLLER LAST PAGE */
    val scrollerLastPage: Int get() {
        return pageHolder.pageLast
    }

    /** - SET SCROLLER SCALE START */
    fun setScrollerScaleStart() {
        zscroller.setScale(1f)
    }

    /** - INIT READER PAGES */
    fun initReaderPages(readerStartPage: Int, readerEndPage: Int, currentPage: Int, isPageLink: Boolean) {
        // Runs only once. Later calls are ignored even if their arguments differ, so the first
        // page range given is final.
        if(readerPagesLoaded) {
            return
        }
        readerPagesLoaded = true

        // create the list of pages
        pageHolder.initPageHolder(readerStartPage, readerEndPage, currentPage)

        // mark that the canvas was loaded
        isCanvasLoaded = true

        loadPage?.setCanvasLoaded(true)
        if(!isPageLink) {
            zscroller.goToCurrPage()
        } else {
            // if we have a page id link to goto, then first try to get the matching reader page
            val readerPageImage = pageHolder.getReaderPageImageFromId(currentPage)

            if(readerPageImage != null) {
                pageHolder.goToReaderPage(readerPageImage, false)
            } else {
                // if we could not find the matching reader page, then goto current page
                zscroller.goToCurrPage()
            }
        }
    }

    /** - REMOVE LOADING PAGE */
    fun removeLoadPage() {
        loadPage?.animDismiss(this)
        loadPage = null
    }

    /** - ADD LOAD PAGE - adds a temporary loading page */
    fun addLoadPage() {
        // Each call creates and adds a new loading page. Any earlier one that removeLoadPage has
        // not dismissed stays added, but is no longer referenced here.
        loadPage = ZloadPage(issueId)
        addSleek(loadPage!!)
    }

    /** - MENU BACK */
    fun menuBack() {
        readerActivity.onBackPressed()
    }

    /** - PAGE HOLDER LOAD CURRENT PAGE */
    fun pageHolderLoadCurrPage() {
        pageHolder.pageHolderLoadCurrPage()
    }

    /** - SET SCROLLER CONTENT SIZE */
    fun setScrollerContentSize(contentW: Int, contentH: Int) {
        zscroller.setContentSize(contentW, contentH)
    }

    /** - READER MENU SET SCROLL POS FROM CURRENT PAGE */
    fun readerMenuSetScrollPosFromCurrPage() {
        readerMenu.setScrollPosFromCurrPage()
    }

    /** - READER ACTIVITY SET DOWNLOAD PAGE ORDER */
    fun readerActivitySetDownloadPageOrder(pageCurrent: Int) {
        readerActivity.setDownloadPageOrder(pageCurrent)
    }

    /** - READER ACTIVITY TRACK PAGE READ */
    fun readerActivityTrackPageRead(strPageTrackId: String?, intPageTrackId: Int) {
        readerActivity.trackPageRead(strPageTrackId, intPageTrackId)
    }

    /** - GET MAGAZINE ID */
    val magazineId: Int get() = readerActivity.magazineId

    /** - GET ISSUE ID */
    val issueId: Int get() = readerActivity.issueId

    /** - GET FULL READING TITLE - gets the full title of the current issue, including publication name and title */
    fun getFullReadingTitle(): String {
        // The publisher name and the title are joined by one space.
        return "${readerActivity.readingPublisherName} ${readerActivity.readingTitle}"
    }

    /** - REFRESH MENU */
    fun refreshMenu() {
        readerMenu.refreshMenu()
    }

    /** - GET ARTICLES */
    val articles: List<GSONissueForReader.Article> get() = readerActivity.articles

    /** - GET ISSUE ARTICLES */
    fun getIssueArticles(): List<GSONissueForReader.IssueArticle> = readerActivity.issueArticles

    /** - IS KIDS ISSUE - checks if it is an issue for kids */
    val isKidsIssue: Boolean
        get() = readerActivity.isForKids

    /** - GET ISSUE DESCRIPTION - gets the issue description of the current issue */
    fun getIssueDescription(): String {
        return readerActivity.description
    }

    /** - GET ISSUE DATA DOWNLOAD */
    val issueDataDownload: IssueDataDownload get() {
        // Throws when the activity has no issue data download yet, so it may only be called after
        // that has been set.
        return readerActivity.issueDataDownload!!
    }

    /** - SET KILLED */
    fun setKilled() {
        isKilled = true
    }

    /** - IS KIDS MODE */
    val isKidsMode: Boolean get() {
        return readerActivity.isKidsMode
    }

    /** - STATIC MEMBERS */
    /** Max width and height of bitmap possible for this device */
    companion object {
        var bitmapMaxWidth = 0
            private set
        var bitmapMaxHeight = 0
            private set

        private var sHasSetMaxBitmap = false
    }
}
