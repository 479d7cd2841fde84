/*
 * Lays out nine age buttons in two rows and stores the age that was last chosen. The buttons are
 * labelled 0 to 8, and the last one reads "8+". Buttons 4 to 8 form the bottom row with 8 on the
 * right, and buttons 0 to 3 form a top row shifted left by half a button. Clicking a button calls
 * setAge, which updates mAge and highlights only that button.
 */
package com.soldador.ui.profile;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.ui.main.StMainStyle;

public class ProfileKidsAgeSelector extends SleekBaseComposite {
	
	public static final int BUTTON_SPACING = StMainStyle.DIP_10;
	
	/**
	 * mAge stays null, with no button highlighted, until setAge is called.
	 */
	private Integer mAge = null;
	private ProfileKidsAgeButton[] ageButtonArray = new ProfileKidsAgeButton[9];
	
	public ProfileKidsAgeSelector() {
		super(false, 0);
		
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		final SleekColorArea bgArea = new SleekColorArea(0, true, true, false, false, 0);
		bgArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(bgArea);
		
		// The loop runs from the last button down, because every layout rule except button 8's
		// refers to a button with a higher index, which must already exist.
		for (int i = ageButtonArray.length-1; i >= 0; i--) {
			String ageText = i + "";
			if (i == ageButtonArray.length-1) {
				ageText = i + "+";
			}
			final int listIndex = i;
			ageButtonArray[i] = new ProfileKidsAgeButton(
					ageText,
					() -> setAge(listIndex)
			);
			if (i == ageButtonArray.length-1) {
				final int listIndex2 = i;
				ageButtonArray[i].getLayout()
						.setPostApplyRun(sic -> {
							// Five buttons and four gaps fill the width. For example, a width of
							// 500 with a spacing of 10 gives (500-40)/5 = 92.
							final int btnSize = (int) ((bgArea.getSleekW() - (BUTTON_SPACING * 4f)) / 5f);
							// In both branches topPos3 works out to btnSize + BUTTON_SPACING. For
							// example, a height of 300 gives 106, then 102, then 102, which leaves
							// exactly one row plus one gap above button 8.
							final float topPos0 = bgArea.getSleekH() - btnSize - btnSize - BUTTON_SPACING;
							final float topPosFixed = (topPos0 < 0
									? 0
									: topPos0);
							final float topPos2 = bgArea.getSleekH() - btnSize - topPosFixed;
							final float topPos3 = (topPos2 < btnSize + BUTTON_SPACING
									? BUTTON_SPACING + btnSize
									: topPos2);
							ageButtonArray[listIndex2].setSleekBounds(
									bgArea.getSleekW() - btnSize,
									topPos3,
									btnSize,
									btnSize
							);
						});
			} else if (i > 3) {
				ageButtonArray[i].getLayout()
						.x(SL.X.WEST_OF, BUTTON_SPACING, ageButtonArray[i+1])
						.y(SL.Y.PARENT_TOP, 0, ageButtonArray[i+1])
						.w(SL.W.MATCH_PARENT, 0, ageButtonArray[i+1])
						.h(SL.H.MATCH_PARENT, 0, ageButtonArray[i+1]);
			} else if (i == 3) {
				final int listIndex2 = i;
				ageButtonArray[i].getLayout()
						.y(SL.Y.NORTH_OF, BUTTON_SPACING, ageButtonArray[ageButtonArray.length-1])
						.w(SL.W.MATCH_PARENT, 0, ageButtonArray[i+1])
						.h(SL.H.MATCH_PARENT, 0, ageButtonArray[i+1])
						.setPostApplyRun(sic -> {
							// Button 3 is moved left by half a button and a gap from the right
							// edge. With a width of 500 and a button width of 92 it lands at 357,
							// while button 8 sits at 408.
							final int newX = bgArea.getSleekW() - ageButtonArray[listIndex2].getSleekW() - (int) ((ageButtonArray[listIndex2].getSleekW()
									+ BUTTON_SPACING) / 2f);
							ageButtonArray[listIndex2].setSleekBounds(
									newX,
									ageButtonArray[listIndex2].getSleekY(),
									ageButtonArray[listIndex2].getSleekW(),
									ageButtonArray[listIndex2].getSleekH()
							);
						});
			} else {
				ageButtonArray[i].getLayout()
						.x(SL.X.WEST_OF, BUTTON_SPACING, ageButtonArray[i+1])
						.y(SL.Y.PARENT_TOP, 0, ageButtonArray[i+1])
						.w(SL.W.MATCH_PARENT, 0, ageButtonArray[i+1])
						.h(SL.H.MATCH_PARENT, 0, ageButtonArray[i+1]);
			}
			addSleek(ageButtonArray[i]);
		}
	}
	
	private void setSelectedButton(final int iIndex) {
		for (int i = 0; i < ageButtonArray.length; i++) {
			ageButtonArray[i].setSelected(i == iIndex);
		}
	}
	
	/**
	 * A null age clears every highlight, because no index equals -1. A number outside 0 to 8 is
	 * still stored but highlights nothing.
	 */
	public void setAge(final Integer iAge) {
		mAge = iAge;
		if (mAge != null) {
			setSelectedButton(iAge);
		} else {
			setSelectedButton(-1);
		}
	}
	
	public Integer getAge() {
		return mAge;
	}
}
