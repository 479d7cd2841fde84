/*
 * Reloads the canvas Sleek views when scrolling settles: at the end of a drag with no fling, at
 * the end of an uncanceled fling, and at the end of a smooth scroll. canvasBgLoad does nothing
 * while a drag is in progress.
 */
package com.soldador.ui.main.scroller;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeSleekScroller;

public class NativeMainScroller extends NativeSleekScroller {
	
	/**
	 * Top scroll position at the last reload, used to measure distance scrolled since then.
	 */
	private float lastScrollLoadPos = 0f;
	
	private SleekCanvas mSleekCanvas;
	
	public NativeMainScroller(SleekCanvas canvasIsUsedIn) {
		super(AppActivity.get(), canvasIsUsedIn);
		
		setShowHorizontalEdges(false);
		
		mSleekCanvas = canvasIsUsedIn;
	}
	
	@Override
	public void onFinishedDragging() {
		if (!isFlinging()) {
			canvasBgLoad(true);
		}
	}
	
	@Override
	public void onFinishedFlinging(boolean canceled) {
		if (!canceled) {
			canvasBgLoad(true);
		}
	}
	
	@Override
	public void onFinishedSmoothScrolling() {
		canvasBgLoad(true);
	}
	
	public void canvasBgLoad(boolean forceReload) {
		if (isBeingDragged()) {
			return;
		}
		
		float posTopOrg = getPosTop();
		
		// A forced reload always reloads and resets the reference. Otherwise, with a load padding
		// of 300 the threshold is 150: moving 151 reloads, moving 150 does not.
		if (forceReload) {
			lastScrollLoadPos = posTopOrg;
			mSleekCanvas.reloadAllSleek();
		}else{
			// Only reload once scrolled by more than half the load padding
			if (Math.abs(lastScrollLoadPos - posTopOrg) > (int)(mSleekCanvas.getHeightLoadPadding() * 0.5d)) {
				lastScrollLoadPos = posTopOrg;
				mSleekCanvas.reloadAllSleek();
			}
		}
	}
}
