/*
 * Provides one rounded button that shows centred text, dims while pressed and runs the given
 * action when clicked. The selector that owns it marks it as chosen or not through setSelected,
 * which swaps the background colour.
 */
package com.soldador.ui.profile;

import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.ui.main.StMainStyle;

public class ProfileKidsAgeButton extends SleekBaseComposite {

	private SleekColorArea mBgArea;
	
	public ProfileKidsAgeButton(final String iAgeText, final Runnable iAction) {
		super(false, 0);
		
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		mBgArea = new SleekColorArea(-1052689, true, true, true, false, 0);
		// The first two runnables fade the background alpha down to 150 and back up to 255; the
		// third, iAction, is the click action.
		mBgArea.getTouchHandler().setClickAction(
				() -> {
					mBgArea.setSleekAnimView(new SAVfade(
							mBgArea.getPaint().getAlpha(),
							150,
							StMainStyle.ANIM_ANDROID_SHORT,
							mBgArea.getPaint(),
							ISleekDrawView.NO_DRAW
					));
				},
				() -> {
					mBgArea.setSleekAnimView(new SAVfade(
							mBgArea.getPaint().getAlpha(),
							255,
							StMainStyle.ANIM_ANDROID_SHORT,
							mBgArea.getPaint(),
							ISleekDrawView.NO_DRAW
					));
				},
				iAction
		);
		mBgArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this)
				.setPostApplyRun(sic -> {
					// The corner radius is half the laid-out height, so the ends are fully round.
					// For example, a height of 60 gives a radius of 30.
					mBgArea.setRounded(true, (int) (mBgArea.getSleekH() / 2f));
				});
		addSleek(mBgArea);
		
		final SleekViewText lblText = new SleekViewText(true, false, false, 0);
		lblText
				.setTextString(iAgeText)
				.setTextColor(-13158590)
				.setTextSize(StMainStyle.DIP_17)
				.setTextLineHeight(StMainStyle.DIP_17)
				.setTextTypeface(StMainStyle.ROBOTO)
				.setTextAlignInt(2)
				.setWrapHeight(true)
				.initText();
		lblText.getLayout()
				.x(SL.X.POS_CENTER, 0, mBgArea)
				.y(SL.Y.POS_CENTER, 0, mBgArea)
				.w(SL.W.MATCH_PARENT, 0, mBgArea)
				.h(SL.H.MATCH_PARENT, 0, mBgArea);
		addSleek(lblText);
	}
	
	/**
	 * Only the colour changes here, and nothing records whether the button is selected.
	 */
	public void setSelected(final boolean iSelected) {
		if (iSelected) {
			mBgArea.setColor(0xFF4EC48B);
		} else {
			mBgArea.setColor(0xFFEFEFEF);
		}
	}
}
