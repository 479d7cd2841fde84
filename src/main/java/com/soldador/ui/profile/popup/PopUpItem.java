/*
 * One row of a popup menu: a rounded highlight area covering the whole row, an icon button at the
 * left margin and a text label filling the rest. Touches on the highlight fade its alpha and
 * toggle the button's pressed look. A completed click runs the caller's action and flashes the
 * highlight, then removes the owning menu. setSleekBounds places the three children from the row
 * size and the button's own size.
 */
package com.soldador.ui.profile.popup;

import android.graphics.Bitmap;

import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

public class PopUpItem extends SleekBaseComposite {
	
	SleekColorArea mButtonClickArea;
	private SleekViewButton mButton;
	private SleekViewText mLabel;
	
	public PopUpItem(PopUpMenu pPopUpMenu, Bitmap pIcon, String pLabelText, Runnable pClickRun) {
		super(false, 0);
		
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		mButtonClickArea = new SleekColorArea(0xffe1e1e1, true, true, true, false, 0);
		mButtonClickArea.setRounded(true, StMainStyle.DIP_2);
		// Alpha starts at zero so the highlight is invisible until touched; each fade starts from
		// the current alpha, so an interrupted fade continues from where it stopped.
		mButtonClickArea.getPaint().setAlpha(0x00);
		// The first action presses the button and fades to partial alpha, the second releases it
		// and fades back to zero, and the third handles the click.
		mButtonClickArea.getTouchHandler().setClickAction(() -> {
			mButton.setButtonPressed(true);
			mButtonClickArea.setSleekAnimView(new SAVfade(
					mButtonClickArea.getPaint().getAlpha(), 0x96,
					StMainStyle.ANIM_ANDROID_SHORT, mButtonClickArea.getPaint(), ISleekDrawView.NO_DRAW));
		}, () -> {
			mButton.setButtonPressed(false);
			mButtonClickArea.setSleekAnimView(new SAVfade(
					mButtonClickArea.getPaint().getAlpha(), 0x00,
					StMainStyle.ANIM_ANDROID_SHORT, mButtonClickArea.getPaint(), ISleekDrawView.NO_DRAW));
		}, () -> {
			// The second fade is started from the first fade's callback and the menu removal from
			// the second's, so the menu is removed only after the flash to opaque and back.
			mButtonClickArea.setSleekAnimView(new SAVfade(
					mButtonClickArea.getPaint().getAlpha(), 0xff,
					StMainStyle.ANIM_ANDROID_SHORT, mButtonClickArea.getPaint(), (sleek, canvas, info) -> mButtonClickArea.setSleekAnimView(new SAVfade(
							mButtonClickArea.getPaint().getAlpha(), 0x00,
							StMainStyle.ANIM_ANDROID_SHORT, mButtonClickArea.getPaint(), (sleek1, canvas1, info1) -> pPopUpMenu.parentRemove(true)))));
			// Runs right away, before the flash animation has played.
			pClickRun.run();
		});
		this.addSleek(mButtonClickArea);
		
		// The same icon is passed for both button states, so only setButtonPressed changes its
		// look.
		mButton = new SleekViewButton(pIcon, pIcon, false, true, false, 0);
		this.addSleek(mButton);
		
		mLabel = new SleekViewText(true, false, false, 0);
		mLabel.setTextString(pLabelText)
				.setTextColor(0xff747474).setTextSize(StMainStyle.DIP_17).setTextLineHeight(StMainStyle.DIP_17).setTextTypeface(StMainStyle.ROBOTO)
				.initText();
		this.addSleek(mLabel);
		
	}
	
	/** Setup bounds. */
	@Override
	public void setSleekBounds(float pX, float pY, int pW, int pH) {
		super.setSleekBounds(pX, pY, pW, pH);
		int margin = StMainStyle.DIP_10;
		{
			// Must be set before the label, whose bounds read this area's width and height.
			mButtonClickArea.setSleekBounds(0, 0, pW, pH);
		}
		{
			// The label starts after the button plus two margins and takes the remaining width;
			// with a 300 px row, a 40 px button and 10 px margins it sits at x 60 and is 240 px
			// wide.
			mLabel.setSleekBounds(mButton.getSleekW() + margin + margin, 0, mButtonClickArea.getSleekW() - mButton.getSleekW() - margin - margin, mButtonClickArea.getSleekH());
		}
		{
			// The button keeps its own size and is centred vertically within the row height.
			mButton.setSleekBounds(margin, UtilSleekLayout.getAlignCenterVert(mButton.getSleekH(), 0, pH), mButton.getSleekW(), mButton.getSleekH());
		}
	}
	
}
