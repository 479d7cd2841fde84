/*
 * Builds a locked-cover view: a rounded, dimmed background that reacts to taps, with a lock icon,
 * an uppercase call-to-action line and a wrapping subtitle over it. The icon and both texts first
 * get only horizontal layout. A post-apply step on the subtitle's layout then stacks them as one
 * block, centred vertically in the background. A tap logs an analytics event chosen by setIsBook
 * and then shows an alert.
 */
package com.soldador.ui.guest;

import android.graphics.Color;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.image.SleekBaseIcon;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

public class LockedCoverSleek extends SleekBaseComposite {
	
	/**
	 * Chooses which analytics event a tap reports. It stays false unless setIsBook is called.
	 */
	private boolean isBook = false;
	
	public LockedCoverSleek(SleekParam param) {
		super(param);
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		final SleekColorArea sl_bgArea = new SleekColorArea(0x8C000000, true, SleekParam.DEFAULT_TOUCHABLE);
		sl_bgArea.setRounded(true, StMainStyle.DIP_2);
		// Taps anywhere on the background run startInAppPurchase.
		sl_bgArea.getTouchHandler().setClickAction(null, null, () -> startInAppPurchase());
		sl_bgArea.getLayout()
			.w(SL.W.MATCH_PARENT, 0, this)
			.h(SL.H.MATCH_PARENT, 0, this);
		addSleek(sl_bgArea);
		
		final SleekBaseIcon sl_lock = new SleekBaseIcon(AppResources.getBitmap(R.drawable.locked_overlay_logo), SleekParam.DEFAULT);
		sl_lock.getLayout()
			.x(SL.X.POS_CENTER, 0, sl_bgArea);
		addSleek(sl_lock);
		
		final SleekViewText sl_button = new SleekViewText(SleekParam.DEFAULT);
		sl_button
			.setTextString(AppResources.getString(R.string.open_locked_issue_title).toUpperCase(Locale.ENGLISH))
			.setTextColor(Color.WHITE)
			.setTextSize(StMainStyle.DIP_15)
			.setTextLineHeight(StMainStyle.DIP_18)
			.setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
			.setTextAlignInt(2)
			.initText();
		sl_button.getLayout()
			.x(SL.X.POS_CENTER, 0, sl_bgArea)
			.w(SL.W.MATCH_PARENT, 0, sl_bgArea)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_18, null);
		addSleek(sl_button);
		
		final SleekViewText sl_title = new SleekViewText(SleekParam.DEFAULT);
		sl_title
			.setTextString(AppResources.getString(R.string.open_locked_issue_subtitle))
			.setTextColor(Color.WHITE)
			.setTextSize(StMainStyle.DIP_14)
			.setTextLineHeight(StMainStyle.DIP_17)
			.setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
			.setTextAlignInt(2)
			.setWrapHeight(true)
			.initText();
		sl_title.getLayout()
			.x(SL.X.POS_CENTER, 0, sl_bgArea)
			.w(SL.W.MATCH_PARENT, 0, sl_bgArea)
			.h(SL.H.ABSOLUTE, StMainStyle.DIP_17 * 4, null)
			.setPostApplyRun((SleekCanvasInfo info) -> {
				// Runs after the subtitle's layout is applied, so all three heights are known. The
				// block is icon, DIP_6 gap, button, DIP_10 gap and subtitle; for example, gaps of
				// 6 and 10 with heights 40, 18 and 51 give 40+6+18+10+51 = 125.
				float totalTitleH = sl_lock.getSleekH() + StMainStyle.DIP_6 + sl_button.getSleekH() + StMainStyle.DIP_10 + sl_title.getSleekH();
				float totalTitleTop = UtilSleekLayout.getAlignCenterVert(totalTitleH, 0f, sl_bgArea.getSleekH());
				
				// Each item keeps its laid-out X and size, and only its Y changes. The order
				// matters because the button's Y is read from the lock's new Y, and the subtitle's
				// Y from the button's.
				sl_lock.setSleekBounds(sl_lock.getSleekX(), totalTitleTop, sl_lock.getSleekW(), sl_lock.getSleekH());
				sl_button.setSleekBounds(sl_button.getSleekX(), sl_lock.getSleekY() + sl_lock.getSleekH() + StMainStyle.DIP_6, sl_button.getSleekW(), sl_button.getSleekH());				
				sl_title.setSleekBounds(sl_title.getSleekX(), sl_button.getSleekY() + sl_button.getSleekH() + StMainStyle.DIP_10, sl_title.getSleekW(), sl_title.getSleekH());
			});
		addSleek(sl_title);
	}
	
	public void setIsBook(boolean isBook) {
		this.isBook = isBook;
	}
	
	public void setIssueId(int issueId) {
		
	}
	
	/**
	 * Records whether a book or an issue was tapped, then shows the locked-issue alert through
	 * Ton's UI-thread alert call.
	 */
	private void startInAppPurchase() {
		if (isBook) {
			StSegment.track("Tapped Locked book");
		} else {
			StSegment.track("Tapped Locked issue");
		}
		Ton.get().displayAlertUiThread(AppResources.getString(R.string.open_locked_issue_alert_title));
		
	}
	
}
