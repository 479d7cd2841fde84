/*
 * Builds one row of the textmode menu: a background that fades in while pressed and out on
 * release, a title, a page-number column, an optional mode toggle and a thin bottom border.
 * Clicking the background closes the dialog and jumps the reader to this row's page. Every child
 * is sized from the background, so the background is added first.
 */
package com.soldador.reader.draw.menu.textmode

import android.graphics.Color

import com.facebook.react.bridge.Arguments
import com.soldador.lib.sleek.animation.SAVfade
import com.soldador.lib.sleek.base.SleekBaseComposite
import com.soldador.lib.sleek.base.SleekColorArea
import com.soldador.lib.sleek.base.text.SleekViewText
import com.soldador.lib.sleek.contract.ISleekDrawView
import com.soldador.lib.sleek.layout.SL
import com.soldador.main.R
import com.soldador.reader.page.ReaderPage
import com.soldador.rn.RnTextmode
import com.soldador.support.app.resources.AppResources
import com.soldador.support.sleekcanvas.base.SleekViewButton
import com.soldador.ui.main.StMainStyle

class MenuTextmodeHeaderItem(textmodeDialog: MenuTextmodeDialog?, title: String?, page: Int, articleId: Int?) : SleekBaseComposite(false, 0) {
	init {
		dimensionIgnoreBounds = true
		isLoadOnAdd = true
		
		// Alpha starts at 0 so the row is invisible until pressed.
		val bgArea = SleekColorArea(-0xd04868, false, false, true, false, 0)
		bgArea.paint.alpha = 0
		bgArea.touchHandler.setClickAction(Runnable {
			// Each fade starts from the current alpha, so a release during a press fade reverses
			// from wherever it reached.
			bgArea.sleekAnimView = SAVfade(bgArea.paint.alpha, 155, 250L, bgArea.paint, ISleekDrawView.NO_DRAW)
		}, Runnable {
			bgArea.sleekAnimView = SAVfade(bgArea.paint.alpha, 0, 250L, bgArea.paint, ISleekDrawView.NO_DRAW)
		}, Runnable {
			// The dialog is dismissed first. If the page holder finds no page for this id, there
			// is no navigation.
			if (textmodeDialog != null) textmodeDialog.dismissDialog()
			val rp: ReaderPage? = textmodeDialog?.zCanvas?.pageHolder?.getReaderPageImageFromId(page)
			if (rp != null) textmodeDialog!!.zCanvas.pageHolder.goToReaderPage(rp, true)
		})
		bgArea.layout.w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this)
		addSleek(bgArea)
		
		val titleText = SleekViewText(true, false, false, 0)
		// The offset is twice the large padding, which is exactly the fixed width of the
		// page-number column at 47.
		titleText.layout.w(SL.W.MATCH_PARENT, StMainStyle.PADDING_LARGE * 2, bgArea).h(SL.H.MATCH_PARENT, 0, bgArea)
		titleText.setTextString(title).setTextColor(Color.WHITE).setTextAlignInt(0)
				.setTextSize(StMainStyle.DIP_18).setTextLineHeight(StMainStyle.DIP_20).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
				.initText()
		addSleek(titleText)
		
		val pageText = SleekViewText(true, false, false, 0)
		pageText.layout.x(SL.X.PARENT_RIGHT, 0, bgArea).w(SL.W.ABSOLUTE, StMainStyle.PADDING_LARGE * 2, null).h(SL.H.MATCH_PARENT, 0, bgArea)
		pageText.setTextString("" + page).setTextColor(Color.WHITE).setTextAlignInt(1)
				.setTextSize(StMainStyle.DIP_18).setTextLineHeight(StMainStyle.DIP_20).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
				.initText()
		addSleek(pageText)
		
		// An article id of 0 is treated like null, so the toggle is shown only for a real id.
		if (articleId != 0 && articleId != null) {
			val toggle = SleekViewButton(AppResources.getBitmap(R.drawable.toggle_textmode_icon_on), AppResources.getBitmap(R.drawable.toggle_textmode_icon_off), false, true, false, 0)
			toggle.layout.x(SL.X.PARENT_RIGHT, 0, titleText)
			
			// The map is built once here and reused by every click. "issueArticleId" is only
			// included when the dialog has a canvas.
			val args = Arguments.createMap()
			args.putInt("textArticleId", articleId)
			val zCanvas = textmodeDialog?.zCanvas
			if (zCanvas != null) args.putInt("issueArticleId", zCanvas.issueId)
			
			toggle.setClickActionRun(Runnable {
				// The event is sent before the reader activity is finished.
				RnTextmode.sendEventToReact("ToggleTextmode", args)
				textmodeDialog?.zCanvas?.readerActivity?.finish()
			})
			
			addSleek(toggle)
		}
		
		val borderArea = SleekColorArea(-0xb1b0a1, false, false, false, false, 0)
		// The border is anchored to the bottom of the background and is DIP_1 tall, so it
		// separates stacked rows.
		borderArea.layout.y(SL.Y.PARENT_BOTTOM, 0, bgArea).w(SL.W.MATCH_PARENT, 0, bgArea).h(SL.H.ABSOLUTE, StMainStyle.DIP_1, null)
		addSleek(borderArea)
	}
}
