/*
 * Displays one text article as a menu cell: a two-page thumbnail spread, a title with its page
 * range underneath, and a tappable overlay across the spread. Each page image loads asynchronously
 * from the page holder's thumbnail cache. It starts fully transparent and fades in once its bitmap
 * is present, and the fade's draw callback calls removePlaceholder. setSleekBounds sizes every
 * child from the cell width and the issue cover ratio. A click on the overlay hands control to
 * React text mode and finishes the reader activity.
 */
package com.soldador.reader.draw.menu.textmode

import android.graphics.Canvas
import com.facebook.react.bridge.Arguments
import com.soldador.lib.happening.RunObject
import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.animation.SAVfade
import com.soldador.lib.sleek.base.SleekBaseComposite
import com.soldador.lib.sleek.base.SleekColorArea
import com.soldador.lib.sleek.base.text.SleekText
import com.soldador.lib.sleek.contract.ISleekAnimRun
import com.soldador.lib.sleek.contract.ISleekDrawView
import com.soldador.main.R
import com.soldador.reader.canvas.Zcanvas
import com.soldador.reader.style.StZreaderStyle
import com.soldador.rn.RnTextmode
import com.soldador.statik.SoldadorBg
import com.soldador.support.app.resources.AppResources
import com.soldador.support.sleekcanvas.base.SleekViewDrawable
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage
import com.soldador.ui.main.StMainStyle
import com.soldador.ui.rudi.view.RudiPlaceholderDrawable

class MenuTextmodeCell(private val textArticle: TextArticle,
                       private val zCanvas: Zcanvas) : SleekBaseComposite(false, 0) {

    private val boundsArea: SleekColorArea
    private val placeholder: SleekViewDrawable
    /**
     * Set when the placeholder is detached, so that removePlaceholder, which both page fades call,
     * removes it at most once.
     */
    private var dismissedPlaceholder = false
    internal val leftPage: SleekAsyncImage
    internal val rightPage: SleekAsyncImage
    private val titleText: SleekText
    private val overlayButton: SleekColorArea

    init {
        // Its height is set in setSleekBounds to cover the spread plus the text area below it.
        boundsArea = SleekColorArea(0xFF0000, false, false, false, true, 0)
        addSleek(boundsArea)

        placeholder = SleekViewDrawable(RudiPlaceholderDrawable(), false, false, false, 0)
        addSleek(placeholder)

        // The loader returns the cached thumbnail for startPage; the right page uses startPage +
        // 1.
        leftPage = SleekAsyncImage(SoldadorBg.get().poolThumbImage(), object : RunObject {
            override fun r(o: Any?): Any? {
                return zCanvas.pageHolder.getThumbFromCache(textArticle.startPage)
            }
        }, false, 0, false, false, true, 0)
        // The bitmap comes from the page holder's cache, so this image does not recycle it on
        // unload.
        leftPage.setRecycleBitmapOnUnload(false)
        // Kept invisible until the fade in the done-load callback raises alpha.
        leftPage.paint.alpha = 0

        leftPage.setDoneLoadRun(object : ISleekAnimRun {
            override fun run(info: SleekCanvasInfo) {
                // If loading ended without a bitmap, the image is unloaded. Otherwise it fades
                // from 0 to 255 with a length of 250, but only while alpha is still 0, so an image
                // that is already visible does not fade again.
                if (!leftPage.isBitmapLoaded) {
                    leftPage.onSleekUnload()
                } else {
                    if (leftPage.paint.alpha == 0) {
                        leftPage.setSleekAnimView(SAVfade(0, 255, 250, leftPage.paint, object : ISleekDrawView {
                            override fun drawView(sleek: Sleek, canvas: Canvas, info: SleekCanvasInfo) {
                                removePlaceholder()
                            }
                        }))
                    }
                }
            }
        })

        leftPage.paint.isFilterBitmap = true
        leftPage.paint.isDither = true
        addSleek(leftPage)

        rightPage = SleekAsyncImage(SoldadorBg.get().poolThumbImage(), object : RunObject {
            override fun r(o: Any?): Any? {
                return zCanvas.pageHolder.getThumbFromCache(textArticle.startPage + 1)
            }
        }, false, 0, false, false, true, 0)
        rightPage.setRecycleBitmapOnUnload(false)
        rightPage.paint.alpha = 0

        rightPage.setDoneLoadRun(object : ISleekAnimRun {
            override fun run(info: SleekCanvasInfo) {
                if (!rightPage.isBitmapLoaded) {
                    rightPage.onSleekUnload()
                } else {
                    if (rightPage.paint.alpha == 0) {
                        rightPage.setSleekAnimView(SAVfade(0, 255, 250, rightPage.paint, object : ISleekDrawView {
                            override fun drawView(sleek: Sleek, canvas: Canvas, info: SleekCanvasInfo) {
                                removePlaceholder()
                            }
                        }))
                    }
                }
            }
        })

        rightPage.paint.isFilterBitmap = true
        rightPage.paint.isDither = true
        addSleek(rightPage)

        titleText = SleekText(true)
        addSleek(titleText)

        // Starts transparent. The first two runnables fade it to alpha 155 and back to 0, each
        // starting from the current alpha so that an interrupted fade carries on from where it is.
        // The third runnable opens text mode.
        overlayButton = SleekColorArea(-13290176, true, true, true, false, 0)
        overlayButton.paint.alpha = 0

        overlayButton.touchHandler.setClickAction(Runnable {
            overlayButton.setSleekAnimView(SAVfade(overlayButton.paint.alpha, 155, 250, overlayButton.paint, NO_DRAW))
        }, Runnable {
            overlayButton.setSleekAnimView(SAVfade(overlayButton.paint.alpha, 0, 250, overlayButton.paint, NO_DRAW))
        }, Runnable {
            openTextmode(textArticle.articleId, textArticle.issueId)
        })
        addSleek(overlayButton)
    }

    private fun openTextmode(textArticleId: Int, issueId: Int) {
        // The issue id goes under the key issueArticleId. Finishing the reader activity right
        // after the event leaves the React side in charge.
        val params = Arguments.createMap()
        params.putInt("textArticleId", textArticleId)
        params.putInt("issueArticleId", issueId)
        RnTextmode.sendEventToReact("ToggleTextmode", params)
        zCanvas.readerActivity.finish()
    }

    // Drops the placeholder once at least one page thumbnail has loaded
    internal fun removePlaceholder() {
        // The third operand is already covered by the first two, so the placeholder goes as soon
        // as either page has a bitmap.
        if (!dismissedPlaceholder && (leftPage.isBitmapLoaded || rightPage.isBitmapLoaded || leftPage.isBitmapLoaded && rightPage.isBitmapLoaded)) {
            dismissedPlaceholder = true
            placeholder.parentRemove(true)
        }
    }

    override fun isSleekLoaded(): Boolean {
        // The cell counts as loaded only when both page bitmaps are present, so a spread missing
        // one thumbnail stays not loaded.
        return loaded && (rightPage.isBitmapLoaded && leftPage.isBitmapLoaded)
    }

    override fun onSleekLoad(info: SleekCanvasInfo) {
        loaded = true
        shouldDraw = true
        // Marks the cell loaded and drawable, then forwards the load to every child view.
        views.forEach { sleek -> sleek.onSleekLoad(info) }
    }

    override fun setSleekBounds(x: Float, y: Float, w: Int, h: Int) {
        super.setSleekBounds(x, y, w, h)

        // Each page takes half the width, truncated. For example, a width of 401 gives 200, and
        // with a cover ratio of 0.75 the height is 266 (266.67 truncated).
        val singlePageWidth = (sleekW / 2f).toInt()
        val calculatedSingleHeight = (singlePageWidth / zCanvas.issueDataDownload.issue.coverRatio).toInt()

        overlayButton.setSleekBounds(0f, 0f, sleekW, calculatedSingleHeight)
        // The placeholder copies the overlay bounds, so it covers both pages.
        placeholder.setSleekBounds(overlayButton.sleekX, overlayButton.sleekY, overlayButton.sleekW, overlayButton.sleekH)

        boundsArea.setSleekBounds(0f, 0f, sleekW, calculatedSingleHeight + StZreaderStyle.MENU_TOC_SCROLL_CELL_TEXT_AREA_HEIGHT)

        leftPage.setSleekBounds(0f, 0f, singlePageWidth, calculatedSingleHeight)
        rightPage.setSleekBounds(singlePageWidth.toFloat(), 0f, singlePageWidth, calculatedSingleHeight)

        // Builds the title line, a newline, then the page label followed by the range
        // startPage-endPage.
        val titleTmp = textArticle.title + '\n' + AppResources.getString(R.string.general_page) + ' ' + textArticle.startPage + '-' + textArticle.endPage

        titleText.setText(titleTmp, -1, sleekW, -1, StMainStyle.DIP_14.toFloat(), StMainStyle.DIP_16.toFloat(), StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, 0, true, false)

        // Places the title below the left page, plus the style's top margin.
        val titleTextY = leftPage.sleekY + leftPage.sleekH + StZreaderStyle.MENU_TOC_SCROLL_CELL_TITLE_TEXT_MARGIN_TOP

        titleText.setSleekBounds(0f, titleTextY, 0, 0)

        // Called after every child has been positioned.
        calcBounds(null)
    }
}
