/*
 * Builds a rounded button from three children stacked in the order they are added: a fill area
 * that takes the touches, a stroked outline sized to the fill, and a centred label drawn in the
 * outline colour. The fill rests fully transparent, fades toward a semi-opaque tint on the first
 * touch action and back on the second. On the third it flashes to the given colour, then fades
 * back to transparent, while the supplied runnable runs at once.
 */
package com.soldador.ui.profile;

import android.graphics.Color;
import android.graphics.Paint;

import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.ui.main.StMainStyle;

public class BorderTextButton extends SleekBaseComposite {
	// Draw
	private final SleekColorArea mBorderArea;
	private final SleekColorArea mBgArea;
	private final SleekViewText mLabel;
	
	public BorderTextButton(boolean pAttached, int pParentId, String pLabelText, int pBgColor, int pBgColorPressed, int pBorderColor, int pLabelTextSize, int pCorners, Runnable pRunnable) {
		super(pAttached, pParentId);
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		// Alpha 0 keeps the resting fill invisible while keeping the RGB channels, so colour fades
		// into and out of it shift only opacity, e.g. white becomes transparent white rather than
		// transparent black.
		int lBgColor = Color.argb(0, Color.red(pBgColor), Color.green(pBgColor), Color.blue(pBgColor));
		// Alpha 200 of 255 gives a tint about 78% opaque.
		int lBgColorPressed = Color.argb(200, Color.red(pBgColorPressed), Color.green(pBgColorPressed), Color.blue(pBgColorPressed));
		
		// Bg button
		mBgArea = new SleekColorArea(lBgColor, true, true, true, false, 0);
		mBgArea.setRounded(true, pCorners);
		// Each animation starts from the paint's current colour, not a fixed one, so a fade
		// interrupted by the next touch continues from where it stopped.
		mBgArea.getTouchHandler().setClickAction(
				() -> mBgArea.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, System.currentTimeMillis(), 
						SAVpercent.getAnimColors(mBgArea.getPaint(), mBgArea.getPaint().getColor(), lBgColorPressed), 
						ISleekDrawView.NO_DRAW)),
				() -> mBgArea.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, System.currentTimeMillis(), 
						SAVpercent.getAnimColors(mBgArea.getPaint(), mBgArea.getPaint().getColor(), lBgColor), 
						ISleekDrawView.NO_DRAW)),
				() -> {
					// The draw view passed instead of NO_DRAW replaces this flash with a second
					// fade back to the transparent resting colour.
					mBgArea.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, System.currentTimeMillis(),
							SAVpercent.getAnimColors(mBgArea.getPaint(), mBgArea.getPaint().getColor(), pBgColor),
							(pSleek, pCanvas, pCanvasInfo) -> mBgArea.setSleekAnimView(new SAVpercent(StMainStyle.ANIM_ANDROID_SHORT, false, System.currentTimeMillis(),
									SAVpercent.getAnimColors(mBgArea.getPaint(), mBgArea.getPaint().getColor(), lBgColor),
									ISleekDrawView.NO_DRAW))));
					// Runs right after the flash is started, so the action does not wait for any
					// animation.
					pRunnable.run();
				});
		mBgArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(mBgArea);
		
		// Border
		mBorderArea = new SleekColorArea(pBorderColor, true, true, false, false, 0);
		mBorderArea.setRounded(true, pCorners);
		// STROKE turns this area into an outline of DIP_1 width over the fill, with the same
		// corner radius.
		mBorderArea.getPaint().setStyle(Paint.Style.STROKE);
		mBorderArea.getPaint().setStrokeWidth(StMainStyle.DIP_1);
		// Sized against mBgArea rather than this, so the outline and label follow the fill.
		mBorderArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.MATCH_PARENT, 0, mBgArea);
		addSleek(mBorderArea);
		
		// Text
		mLabel = new SleekViewText(true, false, false, 0);
		mLabel
			.setTextString(pLabelText)
			.setTextColor(pBorderColor)
			.setTextSize(pLabelTextSize)
			.setTextLineHeight(pLabelTextSize)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.setTextAlignVertInt(2)
			.initText();
		mLabel.getLayout()
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.MATCH_PARENT, 0, mBgArea);
		addSleek(mLabel);
	}
}
