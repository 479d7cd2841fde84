/*
 * Builds a round outlined "i" button from two children: a stroked area inset by 4dp that holds the
 * click action, and a text label centred on that area.
 */
package com.soldador.ui.kids.view;

import android.graphics.Paint;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.ui.main.StMainStyle;

/**
 * 
 * KidsInfoButton.
 * 
 */

public class KidsInfoButton extends SleekBaseComposite {
	
	public KidsInfoButton(
			SleekParam sleekParam, 
			final Runnable clickAction) {
		
		super(sleekParam);
		
		setDimensionIgnoreBounds(true);
		
		// Outline
		final int offset = StMainStyle.DIP_4;
		// Only this area gets the click action, so it is the touch target.
		final SleekColorArea area = new SleekColorArea(
				0xFF747779, 
				true, 
				SleekParam.DEFAULT_TOUCHABLE);
		area.getPaint().setStyle(Paint.Style.STROKE);
		area.getPaint().setStrokeWidth(StMainStyle.DIP_1);
		area.getTouchHandler().setClickAction(null, null, clickAction);
		// Both inset position and size margin use offset, so the outline sits offset inside the
		// composite's bounds.
		area.getLayout()
			.x(SL.X.ABSOLUTE, offset, null)
			.y(SL.Y.ABSOLUTE, offset, null)
			.w(SL.W.MATCH_PARENT, offset+offset, this)
			.h(SL.H.MATCH_PARENT, offset+offset, this)
			.setPostApplyRun(info -> {
				
				// Keep fully rounded
				area.setRounded(true, (int) (area.getSleekH() / 2f));
				
			});
		addSleek(area);
		
		// Text
		SleekViewText text = new SleekViewText(SleekParam.DEFAULT);
		text
			.setTextString("i")
			.setTextColor(0xFF747779)
			.setTextSize(StMainStyle.TITLE_INFO_DESC_TEXT_SIZE)
			.setTextLineHeight(StMainStyle.TITLE_INFO_DESC_TEXT_LINE_HEIGHT)
			.setTextTypeface(StMainStyle.FONT_LATO_LIGHT)
			.setTextAlignInt(2)
			.setTextAlignVertInt(2)
			.initText();
		// The text takes the outline's bounds rather than the composite's, so it stays centred
		// inside the inset ring.
		text.getLayout()
			.x(SL.X.POS_CENTER, 0, area)
			.y(SL.Y.POS_CENTER, 0, area)
			.w(SL.W.MATCH_PARENT, 0, area)
			.h(SL.H.MATCH_PARENT, 0, area);
		addSleek(text);
		
	}
	
}
