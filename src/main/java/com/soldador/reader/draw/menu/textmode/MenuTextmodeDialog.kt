/*
 * Builds and shows a full-screen text-mode table of contents for one issue: a background, a top
 * bar with a title and a close icon, and a scroll view filled with one cell per section fetched
 * from the API. The constructor adds the dialog to the canvas itself and starts the fetch, so
 * creating an instance is enough to open it. Adding the dialog to a parent registers a back-press
 * listener and slides it up from the bottom; removing it unregisters that listener. The companion
 * object keeps the scroll offset between instances so reopening the same issue restores it.
 */
package com.soldador.reader.draw.menu.textmode

import com.soldador.lib.happening.Happening
import com.soldador.lib.happening.HappeningListener
import com.soldador.lib.happening.RunObject
import com.soldador.lib.happening.deed.Deed
import com.soldador.lib.happening.deed.DeedCallback
import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.animation.SAVtransY
import com.soldador.lib.sleek.base.SleekBaseComposite
import com.soldador.lib.sleek.base.SleekColorArea
import com.soldador.lib.sleek.base.text.SleekViewText
import com.soldador.lib.sleek.layout.SL
import com.soldador.main.R
import com.soldador.pod.api.ApiPod
import com.soldador.reader.canvas.Zcanvas
import com.soldador.segment.io.StSegment
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.app.resources.AppResources
import com.soldador.support.compat.CompatScreen
import com.soldador.support.log.StLog
import com.soldador.support.pillar.IPillarBackPressed
import com.soldador.support.pillar.StIPillarBackPressed
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon
import com.soldador.pod.api.gson.issues.GSONissueForReaderResponse
import com.soldador.support.pod.http.HttpData
import com.soldador.ui.main.StMainStyle

/**
 * Dialog that lists the sections of an issue in text-mode.
 */
class MenuTextmodeDialog(
        val zCanvas: Zcanvas,
        theIssueId: Int) : SleekBaseComposite(true, 2147473647) {

    /**
     * Kept so removeHappeningListeners can unregister the exact listener that addBackListener
     * started; null while the dialog is not attached.
     */
    private var mBackListener: HappeningListener<*>? = null
    val scrollView: MenuTextmodeScrollView

    companion object {
        /**
         * Shared by every instance: dismissDialog writes the scroll view's offset here and
         * fetchTocItems lays out the cells at this offset.
         */
        internal var scrollPosTop = 0F

        /**
         * Issue whose scroll offset scrollPosTop holds; -1 before any dialog has been opened.
         */
        private var scrollIssueId = -1F
    }



    init {
        // Restores the saved offset only for the same issue. For example, closing issue 7 at
        // scrollY 300 and reopening issue 7 starts at 300, but opening issue 8 resets it to 0.
        if (scrollIssueId != theIssueId.toFloat()) {
            scrollIssueId = theIssueId.toFloat()
            scrollPosTop = 0F
        }

        onSleekLoad(null)

        // BACKGROUND
        val background = SleekColorArea(-14932169, false, false, true, false, 0)
        // Fills the whole canvas on every resize, then recomputes this composite's bounds from its
        // children.
        background.setResizeListener {
            mView: Sleek,
            mSlkInfo: SleekCanvasInfo ->
                mView.setSleekBounds(0F, 0F, mSlkInfo.width, mSlkInfo.height)
                calcBounds(null)
        }
        // When background is clicked we do nothing.
        background.touchHandler.setClickActionNone()
        addSleek(background)

        // TOP BACKGROUND
        val topBackground = SleekColorArea(-14932169, false, false, false, false, 0)
        // The top bar spans the canvas width and is as tall as the screen's top menu height; the
        // title, close icon and scroll view are all placed relative to it.
        topBackground.setResizeListener {
            mView: Sleek,
            mSlkInfo: SleekCanvasInfo ->
                mView.setSleekBounds(0F, 0F, mSlkInfo.width, CompatScreen.getTopMenuHeight().toInt())
        }
        addSleek(topBackground)

        // TITLE
        val textTitle = SleekViewText(true, false, false, 0)
        textTitle.layout
                .w(SL.W.MATCH_PARENT, 0, topBackground)
                .h(SL.H.MATCH_PARENT, 0, topBackground)
        // After layout, the title is given the exact bounds of the top bar, so the centred text
        // fills the bar.
        textTitle.layout.setPostApplyRun {
            mInfo ->
                textTitle.setSleekBounds(
                        0F,
                        0F,
                        topBackground.sleekW,
                        topBackground.sleekH)
        }
        textTitle.setTextString(AppResources.getString(R.string.reader_textmode_title))
                .setTextColor(-1)
                .setTextAlignInt(2)
                .setTextSize(StMainStyle.DIP_20)
                .setTextLineHeight(StMainStyle.DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText()
        addSleek(textTitle)

        // CLOSE BUTTON
        val closeIcon = SleekImageIcon(
                AppResources.getBitmap(R.drawable.menu_close_ico),
                false,
                true,
                false,
                0)
        // Tapping the icon closes the dialog the same way a back press does.
        closeIcon.touchHandler.setClickAction(
                null,null, {
            dismissDialog()
        })
        closeIcon.layout
                .x(SL.X.ABSOLUTE, StMainStyle.PADDING_SMALL.toInt(), null)
                .y(SL.Y.POS_CENTER, 0, topBackground)
        addSleek(closeIcon)

        scrollView = MenuTextmodeScrollView(this, zCanvas)
        // The scroll view sits directly under the top bar and takes the remaining height. For
        // example, a canvas height of 1920 with a bar of 168 gives y = 168 and a height of 1752.
        scrollView.setResizeListener {
            mView: Sleek,
            mSlkInfo: SleekCanvasInfo ->
                scrollView.setSleekBounds(
                        0F,
                        topBackground.sleekH.toFloat(),
                        topBackground.sleekW,
                        mSlkInfo.height - topBackground.sleekH
                )
        }
        addSleek(scrollView)

        // Runs when a parent adds the dialog. It registers the back handler, then before the next
        // draw starts a vertical slide from the canvas height to the dialog's own y, with a
        // duration argument of 200.
        setParentDidAddListener {
            parent,
            child ->
                addBackListener()
                parent.addPreDrawRun {
                    info ->
                        setSleekAnimView(
                                SAVtransY(
                                        info.height.toFloat(),
                                        sleekY,
                                        200,
                                        NO_DRAW))
                }
        }

        // Unregisters the back listener once the dialog leaves its parent.
        setParentDidRemoveListener {
            parent,
            child ->
                removeHappeningListeners()
        }

        // The dialog adds itself to the canvas, so callers must not add it again.
        zCanvas.addSleek(this)

        fetchTocItems()

        StSegment.track("Tapped Table of Contents")
    }

    /**
     * Reloads the scroll view with the new canvas info as well, so its contents follow the resize.
     */
    override fun onSleekCanvasResize(info: SleekCanvasInfo) {
        super.onSleekCanvasResize(info)
        scrollView.onSleekLoad(info)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // BACK
    ////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun addBackListener() {
        // The handler's priority is taken from getNextBackPriority when the back event asks for
        // it.
        val onBackPressed = object : IPillarBackPressed {
            override fun backPriority(): Int {
                return StIPillarBackPressed.getNextBackPriority()
            }

            override fun onBackPressed(): Boolean {
                return false
            }
        }

        // Listens for back-press events scoped to this canvas's activity and UI parent. Each event
        // dismisses the dialog and returns the handler object above to the event source.
        mBackListener = HappeningListener(
                object : RunObject {
                    override fun r(obj: Any?): Any? {
                        dismissDialog()
                        return onBackPressed
                    }
                },
                IPillarBackPressed.ON_BACK_PRESSED,
                mSlkCanvas.activityId,
                mSlkCanvas.activityId,
                mSlkCanvas.uiParentId).startListening()
    }

    private fun removeHappeningListeners() {
        StLog.log(MenuTextmodeDialog::class.java, "removeMagazineListener", "CALLED")
        Happening.removeListener(mBackListener)
        mBackListener = null
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // API
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun fetchTocItems() {
        // The callback runs on the UI handler, so it can change the views directly.
        ApiPod.get().GETissuesForReader(true, zCanvas.issueId)
                .addListener(object : DeedCallback<Deed<HttpData, GSONissueForReaderResponse>> {
                    override fun callback(deed: Deed<HttpData, GSONissueForReaderResponse>) {
                        if (deed.isSuccessful) {
                            // Any null link in this chain leaves sections null, so no cells are
                            // added and the dialog stays open with an empty list.
                            val sections = deed.payload?.data()?.issueForReader?.issueArticles

                            sections?.forEach {
                                val textArticle = TextArticle(
                                        startPage = it.startPage,
                                        endPage = it.endPage,
                                        title = it.name,
                                        articleId = it.textArticle.id,
                                        issueId = it.issueId)

                                scrollView.addSleek(MenuTextmodeCell(textArticle, zCanvas), false)

                                // One pre-draw run is queued per section. Each run lays out all
                                // current cells at the saved offset, so N sections cause N layouts
                                // before drawing.
                                zCanvas.addPreDrawRun { mInfo ->
                                    scrollView.layoutContent(mInfo, true, MenuTextmodeDialog.scrollPosTop)
                                    scrollView.onSleekLoad(mInfo)
                                }
                            }
                        } else {
                            // A failed request closes the dialog instead of leaving it empty.
                            dismissDialog()
                        }
                    }
                }, AppActivity.getUiHandler())
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Dismiss this dialog by removing it from the canvas.
     */
    fun dismissDialog() {
        // The offset must be saved before the view is removed so that the next dialog for the same
        // issue can restore it.
        MenuTextmodeDialog.scrollPosTop = scrollView.scrollY.toFloat()
        zCanvas.addPreDrawRun(Runnable { zCanvas.removeSleek(this) })
    }
}
