/*
 * Builds the panel in which the user picks one of two profile types for a new profile, and hands
 * the choice back to the ProfileDialog it receives. Two outlined cards sit side by side, each with
 * an icon, a title and a description under it. The left card's outline is the anchor for the whole
 * layout: it is placed at fixed offsets, its width is taken from pSleek, and once layout runs its
 * height is set equal to its width. Every other element is sized or positioned relative to that
 * card, its twin, or the text below them. A transparent touch area over each card fades the card
 * while pressed and, on click, calls the dialog's regular or kids details mode.
 */
package com.soldador.ui.profile;

import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

public class ProfileCreateTypeUI extends SleekBaseComposite {
	
	public ProfileCreateTypeUI(final ProfileDialog pProfileDialog, final Sleek pSleek) {
		super(false, 0);
		
		setLoadOnAdd(true);
		setCalcBoundsOnResize(true);
		
		SleekColorArea lContourRect1 = new SleekColorArea(0xffe5e5e5, true, true, false, false, 0);
		lContourRect1.setRounded(true, StMainStyle.DIP_4);
		lContourRect1.getPaint().setStyle(Paint.Style.STROKE);
		lContourRect1.getPaint().setStrokeWidth(StMainStyle.DIP_1);
		// The layout sets no height, so the post-apply step copies the computed width into the
		// height and makes the card square; every element below inherits its size from this.
		lContourRect1.getLayout()
			.x(SL.X.ABSOLUTE, StMainStyle.DIP_40, null)
			.y(SL.Y.ABSOLUTE, StMainStyle.DIP_40, null)
			.w(SL.W.PERCENT, StMainStyle.DIP_40 * 3, pSleek, 0.5f)
			.setPostApplyRun(pPostApplyRunInfo -> lContourRect1.setSleekBounds(
				lContourRect1.getSleekX(), lContourRect1.getSleekY(),
				lContourRect1.getSleekW(), lContourRect1.getSleekW()
			));
		addSleek(lContourRect1);
		
		SleekColorArea lContourRect2 = new SleekColorArea(0xffe5e5e5, true, true, false, false, 0);
		lContourRect2.setRounded(true, StMainStyle.DIP_4);
		lContourRect2.getPaint().setStyle(Paint.Style.STROKE);
		lContourRect2.getPaint().setStrokeWidth(StMainStyle.DIP_1);
		// Positioned DIP_40 to the right of the first card and given its width and height, so it
		// only becomes square once the first card's post-apply step has set that height.
		lContourRect2.getLayout()
			.x(SL.X.EAST_OF, StMainStyle.DIP_40, lContourRect1)
			.y(SL.Y.ABSOLUTE, StMainStyle.DIP_40, null)
			.w(SL.W.MATCH_PARENT, 0, lContourRect1)
			.h(SL.H.MATCH_PARENT, 0, lContourRect1);
		addSleek(lContourRect2);
		
		SleekColorArea lContourHover1 = new SleekColorArea(0xffe5e5e5, true, true, false, false, 0);
		lContourHover1.setRounded(true, StMainStyle.DIP_4);
		// A filled copy of the card's shape that starts fully transparent; the touch area fades it
		// up to 150 while pressed and back to 0 on release.
		lContourHover1.getPaint().setAlpha(0);
		lContourHover1.getLayout()
			.x(SL.X.PARENT_LEFT, 0, lContourRect1)
			.y(SL.Y.PARENT_TOP, 0, lContourRect1)
			.w(SL.W.MATCH_PARENT, 0, lContourRect1)
			.h(SL.H.MATCH_PARENT, 0, lContourRect1);
		addSleek(lContourHover1);
		
		SleekColorArea lContourHover2 = new SleekColorArea(0xffe5e5e5, true, true, false, false, 0);
		lContourHover2.setRounded(true, StMainStyle.DIP_4);
		lContourHover2.getPaint().setAlpha(0);
		lContourHover2.getLayout()
			.x(SL.X.PARENT_LEFT, 0, lContourRect2)
			.y(SL.Y.PARENT_TOP, 0, lContourRect2)
			.w(SL.W.MATCH_PARENT, 0, lContourRect2)
			.h(SL.H.MATCH_PARENT, 0, lContourRect2);
		addSleek(lContourHover2);
		
		// The corner radius of DIP_100 / 2 is larger than half of the DIP_84 side, so the fully
		// rounded box sits centered behind the regular icon; the kids card has no counterpart.
		SleekColorArea lSelectRect1 = new SleekColorArea(0xff404a5a, true, true, false, false, 0);
		lSelectRect1.setRounded(true, (int) (StMainStyle.DIP_100 / 2f));
		lSelectRect1.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect1)
			.y(SL.Y.POS_CENTER, 0, lContourRect1)
			.w(SL.W.ABSOLUTE, StMainStyle.DIP_80 + StMainStyle.DIP_4, null)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_80 + StMainStyle.DIP_4, null);
		addSleek(lSelectRect1);
		
		SleekImageIcon lRegularImg = new SleekImageIcon(
			AppResources.getBitmap(R.drawable.profile_outline_img),
			false, false, false, 0
		);
		lRegularImg.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect1)
			.y(SL.Y.POS_CENTER, 0, lContourRect1);
		addSleek(lRegularImg);
		
		SleekImageIcon lKidsImg = new SleekImageIcon(
			AppResources.getBitmap(R.drawable.profile_select_img),
			false, false, false, 0
		);
		lKidsImg.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect2)
			.y(SL.Y.POS_CENTER, 0, lContourRect2);
		addSleek(lKidsImg);
		
		SleekViewText lRegularName = new SleekViewText(true, false, false, 0);
		lRegularName.setTextString(AppResources.getString(R.string.profiles_regular_type))
			.setTextColor(0xff545461)
			.setTextSize(StMainStyle.DIP_17)
			.setTextLineHeight(StMainStyle.DIP_17)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.initText();
		// The title is placed DIP_16 below the card and takes the card's width, so its centered
		// text lines up with the card.
		lRegularName.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect1)
			.y(SL.Y.SOUTH_OF, StMainStyle.DIP_16, lContourRect1)
			.w(SL.W.MATCH_PARENT, 0, lContourRect1)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_17, null);
		addSleek(lRegularName);
		
		SleekViewText lRegularText = new SleekViewText(true, false, false, 0);
		lRegularText.setTextString(AppResources.getString(R.string.profiles_regular_access))
			.setTextColor(0xff545461)
			.setTextSize(StMainStyle.DIP_13)
			.setTextLineHeight(StMainStyle.DIP_13)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.setTextAlignVertInt(3)
			.initText();
		// The description hangs DIP_4 below the title in a fixed DIP_28 box. Its bottom edge also
		// sets where the touch area ends.
		lRegularText.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect1)
			.y(SL.Y.SOUTH_OF, StMainStyle.DIP_4, lRegularName)
			.w(SL.W.MATCH_PARENT, 0, lContourRect1)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_28, null);
		addSleek(lRegularText);
		
		SleekViewText lKidsName = new SleekViewText(true, false, false, 0);
		lKidsName.setTextString(AppResources.getString(R.string.profiles_kids_type))
			.setTextColor(0xff545461)
			.setTextSize(StMainStyle.DIP_17)
			.setTextLineHeight(StMainStyle.DIP_17)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.initText();
		lKidsName.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect2)
			.y(SL.Y.SOUTH_OF, StMainStyle.DIP_16, lContourRect2)
			.w(SL.W.MATCH_PARENT, 0, lContourRect2)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_17, null);
		addSleek(lKidsName);
		
		SleekViewText lKidsText = new SleekViewText(true, false, false, 0);
		lKidsText.setTextString(AppResources.getString(R.string.profiles_kids_access))
			.setTextColor(0xff545461)
			.setTextSize(StMainStyle.DIP_13)
			.setTextLineHeight(StMainStyle.DIP_13)
			.setTextTypeface(StMainStyle.ROBOTO)
			.setTextAlignInt(2)
			.setTextAlignVertInt(3)
			.initText();
		lKidsText.getLayout()
			.x(SL.X.POS_CENTER, 0, lContourRect2)
			.y(SL.Y.SOUTH_OF, StMainStyle.DIP_4, lKidsName)
			.w(SL.W.MATCH_PARENT, 0, lContourRect2)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_28, null);
		addSleek(lKidsText);
		
		// Colour 0x0 makes this area invisible, so it only catches touches laid over the card and
		// its texts.
		SleekColorArea lRegularTouch = new SleekColorArea(0x0, true, true, true, false, 0);
		lRegularTouch.setRounded(true, StMainStyle.DIP_4);
		// The first action fades the hover fill up to 150 and the outline down to 150. The second
		// brings them back to 0 and 255. The third switches the dialog to the regular details
		// mode. Each fade starts from the paint's current alpha, so a release during a press fade
		// reverses from wherever it had reached.
		lRegularTouch.getTouchHandler().setClickAction(
			() -> {
				lContourHover1.setSleekAnimView(new SAVfade(
					lContourHover1.getPaint().getAlpha(), 150, StMainStyle.ANIM_ANDROID_SHORT,
					lContourHover1.getPaint(), ISleekDrawView.NO_DRAW
				));
				lContourRect1.setSleekAnimView(new SAVfade(
					lContourRect1.getPaint().getAlpha(), 150, StMainStyle.ANIM_ANDROID_SHORT,
					lContourRect1.getPaint(), ISleekDrawView.NO_DRAW
				));
			},
			() -> {
				lContourHover1.setSleekAnimView(new SAVfade(
					lContourHover1.getPaint().getAlpha(), 0, StMainStyle.ANIM_ANDROID_SHORT,
					lContourHover1.getPaint(), ISleekDrawView.NO_DRAW
				));
				lContourRect1.setSleekAnimView(new SAVfade(
					lContourRect1.getPaint().getAlpha(), 255, StMainStyle.ANIM_ANDROID_SHORT,
					lContourRect1.getPaint(), ISleekDrawView.NO_DRAW
				));
			},
			pProfileDialog::setModeCreateRegularDetails
		);
		// The touch height runs from the card's top to the description's bottom. For example, a
		// card at y=40 and a description at y=300 with h=28 give 328 - 40 = 288, so taps on the
		// title or description also count. The int cast drops any fraction.
		lRegularTouch.getLayout().setPostApplyRun(pPostApplyRunInfo -> {
			final float lTouchH = (lRegularText.getSleekY() + lRegularText.getSleekH()
				- lContourRect1.getSleekY());
			lRegularTouch.setSleekBounds(
				lContourRect1.getSleekX(), lContourRect1.getSleekY(), lContourRect1.getSleekW(),
				(int) lTouchH
			);
		});
		addSleek(lRegularTouch);
		
		// Mirrors the regular touch area for the second card, its hover fill and its texts, and
		// ends in the kids details mode.
		SleekColorArea lKidsTouch = new SleekColorArea(0x0, true, true, true, false, 0);
		lKidsTouch.setRounded(true, StMainStyle.DIP_4);
		lKidsTouch.getTouchHandler().setClickAction(
			() -> {
				lContourHover2.setSleekAnimView(new SAVfade(
					lContourHover2.getPaint().getAlpha(), 150, StMainStyle.ANIM_ANDROID_SHORT,
					lContourHover2.getPaint(), ISleekDrawView.NO_DRAW
				));
				lContourRect2.setSleekAnimView(new SAVfade(
					lContourRect2.getPaint().getAlpha(), 150, StMainStyle.ANIM_ANDROID_SHORT,
					lContourRect2.getPaint(), ISleekDrawView.NO_DRAW
				));
			},
			() -> {
				lContourHover2.setSleekAnimView(new SAVfade(
					lContourHover2.getPaint().getAlpha(), 0, StMainStyle.ANIM_ANDROID_SHORT,
					lContourHover2.getPaint(), ISleekDrawView.NO_DRAW
				));
				lContourRect2.setSleekAnimView(new SAVfade(
					lContourRect2.getPaint().getAlpha(), 255, StMainStyle.ANIM_ANDROID_SHORT,
					lContourRect2.getPaint(), ISleekDrawView.NO_DRAW
				));
			},
			pProfileDialog::setModeCreateKidsDetails
		);
		lKidsTouch.getLayout().setPostApplyRun(pPostApplyRunInfo -> {
			final float lTouchH = (lKidsText.getSleekY() + lKidsText.getSleekH()
				- lContourRect2.getSleekY());
			lKidsTouch.setSleekBounds(
				lContourRect2.getSleekX(), lContourRect2.getSleekY(), lContourRect2.getSleekW(),
				(int) lTouchH
			);
		});
		addSleek(lKidsTouch);
		
	}
	
}
