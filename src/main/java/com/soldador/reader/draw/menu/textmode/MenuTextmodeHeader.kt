/*
 * Builds a vertical stack of header items, one for each article on the canvas, and passes the
 * optional dialog to each item. Every item is placed south of the previous one and inset
 * horizontally by the large padding. A color-area line is added last, and its size is set again on
 * every resize.
 */
package com.soldador.reader.draw.menu.textmode

import com.soldador.lib.sleek.base.SleekBaseComposite
import com.soldador.lib.sleek.base.SleekColorArea
import com.soldador.lib.sleek.layout.SL
import com.soldador.reader.canvas.Zcanvas
import com.soldador.ui.main.StMainStyle

internal class MenuTextmodeHeader(theTextmodeDialog: MenuTextmodeDialog?, zCanvas: Zcanvas)
    : SleekBaseComposite(false, 0) {
    init {
        setLoadOnAdd(true)
        var lastCell: MenuTextmodeHeaderItem? = null

        // With no articles, no items are created and only the line is added.
        for (article in zCanvas.articles) {
            val cell = MenuTextmodeHeaderItem(
                    theTextmodeDialog,
                    article.title,
                    article.startPage,
                    article.articleId)

            cell.layout
                    .x(SL.X.ABSOLUTE, StMainStyle.PADDING_LARGE, null)
                    .w(SL.W.PERCENT_CANVAS, (StMainStyle.PADDING_LARGE * 2), null, 1f)
                    .h(SL.H.MATCH_PARENT, 0, null)
            // The first item has no anchor, so it is placed south of nothing; every later item is
            // chained to the one before it.
            if (lastCell == null) {
                cell.layout.y(SL.Y.SOUTH_OF, 0, null)
            } else {
                cell.layout.y(SL.Y.SOUTH_OF, 0, lastCell)
            }

            addSleek(cell)
            lastCell = cell
        }

        // LINE
        val line = SleekColorArea(0, false, false, false, false, 0)
        // The line is first collapsed to zero and the bounds are recomputed, so the composite's
        // height comes from the items alone. The line is then stretched to the canvas width and
        // that height, and the bounds are recomputed again.
        line.setResizeListener { view, info ->
            view.setSleekBounds(0F, 0F, 0, 0)
            calcBounds(null)
            view.setSleekBounds(0F, 0F, info.width, sleekH)
            calcBounds(null)
        }
        addSleek(line)
    }
}
