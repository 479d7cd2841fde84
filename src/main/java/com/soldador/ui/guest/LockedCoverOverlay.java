/*
 * Hosts one LockedCoverSleek on a transparent canvas so it can sit above a cover image. The
 * constructor builds and sizes that sleek, and setIssueId passes the issue id through to it.
 */
package com.soldador.ui.guest;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.lib.sleek.layout.SL;

/**
 * <p>Draws a transparent overlay on top of a locked cover.</p>
 */
public class LockedCoverOverlay extends SleekCanvas {
	
	private LockedCoverSleek lockedCoverSleek;
	
	public LockedCoverOverlay(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		setBackgroundColor(Color.TRANSPARENT);
		setSleekScroller(new SleekScrollerBase(true));
		
		// Takes the canvas's next draw priority, so the cover sleek is drawn after anything added
		// earlier.
		lockedCoverSleek = new LockedCoverSleek(SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
		lockedCoverSleek.getLayout()
			.w(SL.W.PERCENT_CANVAS, 0, null, 1)
			.h(SL.H.PERCENT_CANVAS, 0, null, 1);
		addSleek(lockedCoverSleek);
	}
	
	public void setIssueId(int issueId) {
		lockedCoverSleek.setIssueId(issueId);
	}
	
}
