/*
 * Builds one row of the table-of-contents dialog from stacked pieces: a tinted touch area that
 * fills the row, a title, a page-number column at the right edge, an optional text-mode toggle,
 * and a 1-dip divider along the bottom. The touch area holds the press feedback and the
 * navigation, and the texts and divider are laid out against it. Tapping the row closes the dialog
 * and jumps to the given page. Tapping the toggle sends the article to the React side and closes
 * the reader.
 */
package com.soldador.reader.draw.menu.toc

import android.graphics.Paint
import com.facebook.react.bridge.Arguments
import com.soldador.lib.sleek.animation.SAVfade
import com.soldador.lib.sleek.base.SleekBaseComposite
import com.soldador.lib.sleek.base.SleekColorArea
import com.soldador.lib.sleek.base.text.SleekViewText
import com.soldador.lib.sleek.contract.ISleekDrawView
import com.soldador.lib.sleek.layout.SL
import com.soldador.main.R
import com.soldador.rn.RnTextmode
import com.soldador.support.app.resources.AppResources.getBitmap
import com.soldador.support.sleekcanvas.base.SleekViewButton
import com.soldador.ui.main.StMainStyle.DIP_1
import com.soldador.ui.main.StMainStyle.DIP_18
import com.soldador.ui.main.StMainStyle.DIP_20
import com.soldador.ui.main.StMainStyle.FONT_STORYTEL_EUCLID_REGULAR
import com.soldador.ui.main.StMainStyle.PADDING_LARGE

/**
 * page is both the number shown at the right and the id used to look up the reader page; articleId
 * decides whether the toggle is added.
 */
class MenuTocHeaderItem(
        tocDialog: MenuTocDialog,
        title: String?,
        page: Int,
        articleId: Int?
): SleekBaseComposite(false, 0) {

    init {
        setDimensionIgnoreBounds(true)
        setLoadOnAdd(true)

        // Starts at alpha 0, so the highlight is invisible until the row is pressed.
        val contentArea = SleekColorArea(0xFF2FB798.toInt(), false, false, true, false, 0).apply {
            paint.alpha = 0
            // The first action fades up to alpha 155 over 250, the second fades back to 0, and the
            // third performs the click. Both fades start from the current paint alpha rather than
            // a fixed value.
            touchHandler.setClickAction( Runnable {
                setSleekAnimView(SAVfade(paint.alpha, 155, 250, paint, ISleekDrawView.NO_DRAW))

            }, Runnable {
                setSleekAnimView(SAVfade(paint.alpha, 0, 250, paint, ISleekDrawView.NO_DRAW))

            }, Runnable {
                // The dialog is dismissed before the lookup, so it closes even when no page
                // matches.
                tocDialog.dismissDialog()

                // A null result means no reader page has this id; the row then only closes the
                // dialog.
                val readerPage = tocDialog.zcanvas.pageHolder.getReaderPageImageFromId(page)
                if (readerPage != null) {
                    tocDialog.zcanvas.pageHolder.goToReaderPage(readerPage, true)
                }
            })

            layout.w(SL.W.MATCH_PARENT, 0, this@MenuTocHeaderItem)
            layout.h(SL.H.MATCH_PARENT, 0, this@MenuTocHeaderItem)
        }
        addSleek(contentArea)


        val title = SleekViewText(true, false, false, 0).apply {
            // Passes PADDING_LARGE * 2, the same value the page-number column below uses as its
            // absolute width.
            layout.w(SL.W.MATCH_PARENT, PADDING_LARGE * 2, contentArea)
            layout.h(SL.H.MATCH_PARENT, 0, contentArea)

            setTextString(title)
            setTextColor(0xFFFFFFFF.toInt())
            setTextAlignInt(Paint.Align.LEFT.ordinal)
            setTextSize(DIP_18)
            setTextLineHeight(DIP_20)
            setTextTypeface(FONT_STORYTEL_EUCLID_REGULAR)
            initText()
        }
        addSleek(title)

        val articlePage = SleekViewText(true, false, false, 0).apply {
            layout.x(SL.X.PARENT_RIGHT, 0, contentArea)
            layout.w(SL.W.ABSOLUTE, PADDING_LARGE * 2, null)
            layout.h(SL.H.MATCH_PARENT, 0, contentArea)

            // Shows the raw page value, the same one used for navigation above.
            setTextString("" + page)
            setTextColor(0xFFFFFFFF.toInt())
            setTextAlignInt(Paint.Align.CENTER.ordinal)
            setTextSize(DIP_18)
            setTextLineHeight(DIP_20)
            setTextTypeface(FONT_STORYTEL_EUCLID_REGULAR)
            initText()
        }
        addSleek(articlePage)

        // An id of 0 is treated like null: no toggle is added.
        if (articleId != 0 && articleId != null) {
            val button = SleekViewButton(
                getBitmap(R.drawable.toggle_textmode_icon_on),
                getBitmap(R.drawable.toggle_textmode_icon_off),
                false,
                true,
                false,
                0
            ).apply {
                layout.x(SL.X.PARENT_RIGHT, 0, title)

                // Built once when the row is created, so every click sends the same map holding
                // this article's id and the canvas issueId.
                val eventObject = Arguments.createMap().apply {
                    putInt("textArticleId", articleId)
                    putInt("issueArticleId", tocDialog.zcanvas.issueId)
                }
                setClickActionRun( Runnable {
                    RnTextmode.sendEventToReact("ToggleTextmode", eventObject)
                    // The reader activity is finished right after the event is sent.
                    tocDialog.zcanvas.readerActivity.finish()
                })
            }
            addSleek(button)
        }

        val areaDivider = SleekColorArea(0xFF4E4F5F.toInt(), false, false, false, false, 0).apply {
            layout.y(SL.Y.PARENT_BOTTOM, 0, contentArea)
            layout.w(SL.W.MATCH_PARENT, 0, contentArea)
            // Fixed 1-dip height, pinned to the bottom edge of the touch area.
            layout.h(SL.H.ABSOLUTE, DIP_1, null)
        }
        addSleek(areaDivider)

    }
}
