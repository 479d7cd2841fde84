/*
 * A popup container: a transparent catcher that dismisses the menu when tapped, a white rounded
 * background with a light stroke border, and a vertical scroll view holding the items. While the
 * menu is attached to a parent, a back-press listener removes it; the listener is dropped again on
 * detach. Items added through addPopUpChild slide in horizontally from alternating sides.
 */
package com.soldador.ui.profile.popup;

import android.content.Context;
import android.graphics.Paint;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.PillarDialog;
import com.soldador.support.pillar.StIPillarBackPressed;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.ui.main.StMainStyle;

public class PopUpMenu extends SleekBaseComposite {
	
	private SleekNativeScrollView mScrollView;
	
	private HappeningListener mBackListener;
	
	public PopUpMenu(Context pContext, boolean pHasInitialWidth, int pOptions) {
		super(pHasInitialWidth, pOptions);
		
		setLoadOnAdd(true);
		setDimensionIgnoreBounds(true);
		
		SleekColorArea touchOut = new SleekColorArea(0x00000000, true, true, true, false, 0);
		touchOut.setRounded(true, StMainStyle.DIP_2);
		// A click anywhere on the catcher removes the whole menu.
		touchOut.getTouchHandler().setClickAction(null, null, () -> {
			this.parentRemove(true);
		});
		// After each layout the catcher is shifted by minus the menu's own position, so it starts
		// at the parent's origin and covers the full laid-out size wherever the menu is placed.
		touchOut.getLayout().setPostApplyRun(info -> touchOut.setSleekBounds((-getSleekX()), (-getSleekY()), info.width, info.height));
		this.addSleek(touchOut);
		
		SleekColorArea area = new SleekColorArea(0xffffffff, true, true, true, false, 0);
		area.setRounded(true, StMainStyle.DIP_2);
		area.getTouchHandler().setClickActionNone();
		area.getLayout().w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);
		this.addSleek(area);
		
		SleekColorArea areaBorder = new SleekColorArea(0xffe5e5e5, true, true, false, false, 0);
		areaBorder.setRounded(true, StMainStyle.DIP_2);
		// Stroke only, so the border draws as an outline over the white area instead of filling
		// it.
		areaBorder.getPaint().setStyle(Paint.Style.STROKE);
		areaBorder.getPaint().setStrokeWidth(StMainStyle.DIP_1);
		areaBorder.getLayout().w(SL.W.MATCH_PARENT, 0, area).h(SL.H.MATCH_PARENT, 0, area);
		this.addSleek(areaBorder);
		
		mScrollView = new SleekNativeScrollView(pContext, true, 0, SleekNativeScrollView.ScrollViewDirection.ScrollVertical);
		mScrollView.getLayout().w(SL.W.MATCH_PARENT, 0, area).h(SL.H.MATCH_PARENT, 0, area);
		this.addSleek(mScrollView);
		
		IPillarBackPressed pillarBackPressed = new IPillarBackPressed() {
			// The priority is taken once, when the menu is built, and reused on every attach.
			private int mBackPrio = StIPillarBackPressed.getNextBackPriority();
			@Override
			public int backPriority() {
				return mBackPrio;
			}
			@Override
			public boolean onBackPressed() {
				PopUpMenu.this.parentRemove(true);
				return false;
			}
		};
		
		setParentDidAddListener((pCanvas, pParent) -> {
			// Dropping the previous listener first keeps a re-attached menu from holding two
			// listeners.
			Happening.removeListener(mBackListener);
			// Both parent ids passed here are the canvas's UI parent id.
			mBackListener = PillarDialog.getBackListener(pillarBackPressed, pCanvas.getUiParentId(), pCanvas.getUiParentId(), pCanvas.getActivityId());
			mBackListener.startListening();
		});
		
		setParentDidRemoveListener((pCanvas, pParent) -> {
			Happening.removeListener(mBackListener);
		});
		
	}
	
	public void addPopUpChild(Sleek pSleek) {
		mScrollView.addSleek(pSleek);
		// Bounds are recalculated and layout requested so the new child has its size before the
		// slide start is computed from its width.
		mScrollView.calcBounds(null);
		mScrollView.requestLayout();
		if (pSleek instanceof SleekBase) {
			// With the child counted, an even count starts one width to the left and an odd count
			// one width to the right; the first item slides in from the right, the second from the
			// left, each over 100 ms.
			float xStart = (mScrollView.getViewCount() % 2 == 0 ? -pSleek.getSleekW() : pSleek.getSleekW());
			((SleekBase) pSleek).setSleekAnimView(new SAVtransX(xStart, 0, 100, ISleekDrawView.NO_DRAW));
		}
	}
	
}
