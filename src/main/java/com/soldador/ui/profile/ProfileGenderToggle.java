/*
 * Provides a two-half gender selector that keeps the choice as an Integer: 1 for the left (male)
 * half, 2 for the right (female) half, null for none. Each half fades its background while
 * pressed, and a click routes through setGender. setGender stores the value, then sets the pressed
 * state of both icons and the colour of both labels from it. getGender returns that stored value
 * to callers.
 */
package com.soldador.ui.profile;

import com.soldador.biz.SoldadorBizUtil;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

public class ProfileGenderToggle extends SleekBaseComposite {
	
	private static final int COLOR_BG 			= 0xffefefef;
	private static final int COLOR_ACTIVE 		= 0xff4ec48b;
	private static final int COLOR_PASSIVE 	= 0xff9b9b9b;
	
	/**
	 * Null means nothing is selected; setGender turns any value other than 1 or 2 into null.
	 */
	private Integer mGender = null;
	
	private SleekColorArea mWestArea;
	private SleekColorArea mEastArea;
	
	private SleekViewButton   maleButton;
	private SleekViewText     maleLabel;
	private SleekViewButton   femaleButton;
	private SleekViewText     femaleLabel;
	
	public ProfileGenderToggle() {
		super(false, 0);
		
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		mWestArea = new SleekColorArea(COLOR_BG, true, true, true, false, 0);
		mWestArea.getTouchHandler().setClickAction(
			() -> mWestArea.setSleekAnimView(new SAVfade(
				mWestArea.getPaint().getAlpha(), 150, StMainStyle.ANIM_ANDROID_SHORT,
				mWestArea.getPaint(), ISleekDrawView.NO_DRAW
			)),
			() -> mWestArea.setSleekAnimView(new SAVfade(
				mWestArea.getPaint().getAlpha(), 255, StMainStyle.ANIM_ANDROID_SHORT,
				mWestArea.getPaint(), ISleekDrawView.NO_DRAW
			)),
			() -> setGender(1)
		);
		// Each half takes 50% of the toggle's width; the east half starts 2 past the west half's
		// right edge.
		mWestArea.getLayout()
			.w(SL.W.PERCENT, 0, this, 0.5f)
			.h(SL.H.MATCH_PARENT, 1, this);
		addSleek(mWestArea);
		
		mEastArea = new SleekColorArea(COLOR_BG, true, true, true, false, 0);
		mEastArea.getTouchHandler().setClickAction(
			() -> mEastArea.setSleekAnimView(new SAVfade(
				mEastArea.getPaint().getAlpha(), 150, StMainStyle.ANIM_ANDROID_SHORT,
				mEastArea.getPaint(), ISleekDrawView.NO_DRAW
			)),
			() -> mEastArea.setSleekAnimView(new SAVfade(
				mEastArea.getPaint().getAlpha(), 255, StMainStyle.ANIM_ANDROID_SHORT,
				mEastArea.getPaint(), ISleekDrawView.NO_DRAW
			)),
			() -> setGender(2)
		);
		mEastArea.getLayout()
			.x(SL.X.EAST_OF, 2, mWestArea)
			.w(SL.W.PERCENT, 0, this, 0.5f)
			.h(SL.H.MATCH_PARENT, 1, this);
		addSleek(mEastArea);
		
		maleButton = new SleekViewButton(
			AppResources.getBitmap(R.drawable.male_ico_on),
			AppResources.getBitmap(R.drawable.male_ico),
			false, false, false, 0
		);
		maleButton.getLayout()
			.x(SL.X.ABSOLUTE, StMainStyle.DIP_10, null)
			.y(SL.Y.POS_CENTER, 0, mWestArea);
		addSleek(maleButton);
		
		maleLabel = new SleekViewText(true, false, false, 0);
		maleLabel.setTextString(AppResources.getString(R.string.profile_gender_male))
			.setTextColor(COLOR_PASSIVE)
			.setTextSize(StMainStyle.DIP_15)
			.setTextLineHeight(StMainStyle.DIP_15)
			.setTextTypeface(StMainStyle.ROBOTO)
			.initText();
		// The width offset reads maleButton's width once, while the layout is declared here, not
		// on each relayout.
		maleLabel.getLayout()
			.x(SL.X.EAST_OF, StMainStyle.DIP_10, maleButton)
			.y(SL.Y.POS_CENTER, 0, mWestArea)
			.w(SL.W.MATCH_PARENT, maleButton.getSleekW() + StMainStyle.DIP_20, mWestArea)
			.h(SL.H.MATCH_PARENT, 0, mWestArea);
		addSleek(maleLabel);
		
		femaleButton = new SleekViewButton(
			AppResources.getBitmap(R.drawable.female_ico_on),
			AppResources.getBitmap(R.drawable.female_ico),
			false, false, false, 0
		);
		femaleButton.getLayout()
			.x(SL.X.PARENT_LEFT, StMainStyle.DIP_10, mEastArea)
			.y(SL.Y.POS_CENTER, 0, mEastArea);
		addSleek(femaleButton);
		
		femaleLabel = new SleekViewText(true, false, false, 0);
		femaleLabel.setTextString(AppResources.getString(R.string.profile_gender_female))
			.setTextColor(COLOR_PASSIVE)
			.setTextSize(StMainStyle.DIP_15)
			.setTextLineHeight(StMainStyle.DIP_15)
			.setTextTypeface(StMainStyle.ROBOTO)
			.initText();
		femaleLabel.getLayout()
			.x(SL.X.EAST_OF, StMainStyle.DIP_10, femaleButton)
			.y(SL.Y.POS_CENTER, 0, mEastArea)
			.w(SL.W.MATCH_PARENT, femaleButton.getSleekW() + StMainStyle.DIP_20, mEastArea)
			.h(SL.H.MATCH_PARENT, 0, mEastArea);
		addSleek(femaleLabel);
		
	}
	
	public void setGender(final Integer pGender) {
		// Returns early when the value is unchanged, so clicking the already selected half redraws
		// nothing.
		if(SoldadorBizUtil.equals(mGender, pGender)) return;
		mGender = pGender;
		// Out-of-range input clears the selection: setGender(3) stores null and every icon and
		// label falls back to passive.
		if(mGender != null && (mGender < 1 || mGender > 2)) mGender = null;
		
		// Every branch sets all four widgets, so no earlier selection can linger. Each colour
		// change is followed by initText, as when the labels are built.
		if(mGender == null) {
			maleButton.setButtonPressed(false);
			maleLabel.setTextColor(COLOR_PASSIVE).initText();
			femaleButton.setButtonPressed(false);
			femaleLabel.setTextColor(COLOR_PASSIVE).initText();
		} else if(mGender == 1) {
			maleButton.setButtonPressed(true);
			maleLabel.setTextColor(COLOR_ACTIVE).initText();
			femaleButton.setButtonPressed(false);
			femaleLabel.setTextColor(COLOR_PASSIVE).initText();
		} else if(mGender == 2) {
			maleButton.setButtonPressed(false);
			maleLabel.setTextColor(COLOR_PASSIVE).initText();
			femaleButton.setButtonPressed(true);
			femaleLabel.setTextColor(COLOR_ACTIVE).initText();
		}
	}
	
	public Integer getGender() { return mGender; }
	
}
