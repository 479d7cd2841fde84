/*
 * Factory methods that each create a SleekCanvas for the current AppActivity, give it a fresh
 * Android view id and a background colour, and attach a scroller. The three scrollers are the base
 * scroller, a native scroller with horizontal scrolling disabled so it scrolls only vertically,
 * and a native page scroller.
 */
package com.soldador.support.sleekcanvas.statik;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pillar.StPillar;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeSleekPageScroller;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeSleekScroller;

@SuppressWarnings({"unused", "WeakerAccess"})
public class StSleekCanvas {
	public static SleekCanvas newSleekCanvasScrollNone(int backgroundColor) {
		SleekCanvas canvas = new SleekCanvas(AppActivity.get(), AppActivity.getActivityId());
		// Each canvas gets a newly generated view id, so several canvases in one layout do not
		// share an id.
		canvas.setId(StPillar.generateAndroidViewId());
		canvas.setBackgroundColor(backgroundColor);
		canvas.setSleekScroller(new SleekScrollerBase(true));
		return canvas;
	}
	
	public static SleekCanvas newSleekCanvasScrollVertical(int backgroundColor) {
		SleekCanvas canvas = new SleekCanvas(AppActivity.get(), AppActivity.getActivityId());
		canvas.setId(StPillar.generateAndroidViewId());
		canvas.setBackgroundColor(backgroundColor);
		NativeSleekScroller scroller = new NativeSleekScroller(AppActivity.get(), canvas);
		// With x scrolling disabled, this scroller moves the content vertically only.
		scroller.setAllowXScroll(false);
		canvas.setSleekScroller(scroller);
		return canvas;
	}
	
	public static SleekCanvas newSleekCanvasScrollPaging(int backgroundColor) {
		SleekCanvas canvas = new SleekCanvas(AppActivity.get(), AppActivity.getActivityId());
		canvas.setId(StPillar.generateAndroidViewId());
		canvas.setBackgroundColor(backgroundColor);
		canvas.setSleekScroller(new NativeSleekPageScroller(AppActivity.get(), canvas));
		return canvas;
	}
}
