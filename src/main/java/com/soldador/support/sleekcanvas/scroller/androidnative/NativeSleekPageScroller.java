/*
 * Pages horizontally through equal-width pages as wide as the canvas. Vertical scrolling is turned
 * off, the right content edge is always forced to the page count times the page width, and when a
 * drag ends a smooth scroll snaps to the current, previous or next page. A page change needs a
 * drag beyond a third of a page or a fling, and once scrolling settles the canvas lists are loaded
 * and unloaded.
 */
package com.soldador.support.sleekcanvas.scroller.androidnative;

import android.content.Context;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.support.log.StLog;

public class NativeSleekPageScroller extends NativeSleekScroller{
	private int mNumPages = 1;
	private int mCurrentPage = 0;

	private int mPageWith;

	public NativeSleekPageScroller(Context context, SleekCanvas sleekCanvas) {
		super(context, sleekCanvas);

		mScrollHelper.setAllowYScroll(false);
	}
	public void setNumPages(int numPages){
		mNumPages = numPages;
		setRightScrollEdge(0);
	}
	public int getNumPages(){
		return mNumPages;
	}
	public int getCurrentPage(){
		return mCurrentPage;
	}

	@Override
	public void onFinished(){
		super.onFinished();
		StLog.log(NativeSleekPageScroller.class,"onFinished()","CALLED");
		mSleekCanvas.loadAndUnloadSleekLists(true);
	}
	@Override
	public void onFinishedDragging() {
		super.onFinishedDragging();
		//snap to the closer page.
		mCurrentPage = getCloserPage();
		animateToCurrent();
	}
	private int getCloserPage(){
		// For example, width 900 gives threshold 300, and page 1 starts at 900. posLeft 1250 is
		// 350 past the start, so the result is page 2. While flinging, any offset moves one page
		// toward the side of the offset.
		int pageThreshold = mPageWith / 3;
		int currPos = mCurrentPage * mPageWith;
		int posLeft = (int) -getPosLeft();
		boolean isFlinging = isFlinging();
		if(posLeft < currPos){
			if(isFlinging || currPos - posLeft > pageThreshold){
				// The result is bounded by 0 and mNumPages - 1.
				return Math.max(mCurrentPage - 1, 0);
			}
		}
		else if(isFlinging || posLeft - currPos > pageThreshold){
			return Math.min(mCurrentPage + 1, mNumPages - 1);
		}
		return mCurrentPage;
	}
	private void animateToCurrent(){
		smoothScrollTo(-(mPageWith * mCurrentPage),0);
	}
	@Override
	public void onSleekCanvasSizeChanged(SleekCanvasInfo canvasInfo) {
		super.onSleekCanvasSizeChanged(canvasInfo);
		mPageWith = canvasInfo.width;
		setRightScrollEdge(0);
		animateToCurrent();
	}
	@Override
	public void setRightScrollEdge(float rightScrollEdge) {
		// The argument is ignored. For example, 3 pages of 1080 give edge 3240 and a scroll range
		// of 2160.
		super.setRightScrollEdge(mNumPages * mPageWith);
	}
}
