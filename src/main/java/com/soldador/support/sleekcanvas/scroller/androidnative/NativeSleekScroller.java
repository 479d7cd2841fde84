/*
 * Adapts a NativeScrollHelper to the SleekCanvasScroller contract. Touches go straight to the
 * helper, the canvas reads its position from the helper's scroll values, and each scroll step the
 * helper reports invalidates the canvas. The scroller turns canvas size, margins, paddings and
 * content edges into the two things the helper needs, the visible area and the content's far
 * edges, and sends them again whenever any of these changes. Left and top paddings and margins are
 * only stored for the canvas to read.
 */
package com.soldador.support.sleekcanvas.scroller.androidnative;

import android.content.Context;
import android.view.MotionEvent;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekCanvasScroller;
import com.soldador.lib.sleek.contract.ISleekAnimView;

/**
 * Canvas scroller with Android-like dragging, flinging and edge glows, all done by a
 * {@link NativeScrollHelper}; the position is the helper's scroll (0 down to minus the range).
 * The range is the content's right/bottom edge plus the right/bottom padding, seen in the canvas
 * minus the right/bottom margin; the top and left margins are covered by fixed sleeks (toolbar)
 * that the content leaves room for itself. Subclasses override the listener callbacks and call
 * super.
 */
public class NativeSleekScroller implements SleekCanvasScroller, NativeScrollHelper.ScrollHelperListener {

	/**
	 * Protected, so subclasses can query or steer the helper directly.
	 */
	protected NativeScrollHelper mScrollHelper;
	protected SleekCanvas mSleekCanvas;

	private int mCanvasWidth;
	private int mCanvasHeight;
	/**
	 * The raw edges are kept without padding so that a later padding change can rebuild the sum.
	 */
	private float mRightScrollEdge;
	private float mBottomScrollEdge;
	private int mPaddingLeft;
	private int mPaddingRight;
	private int mPaddingTop;
	private int mPaddingBottom;
	private int mMarginLeft;
	private int mMarginRight;
	private int mMarginTop;
	private int mMarginBottom;

	public NativeSleekScroller(Context context, SleekCanvas sleekCanvas) {
		mSleekCanvas = sleekCanvas;
		// The helper gets this object as its listener, so the callbacks below run on its scroll
		// events.
		mScrollHelper = new NativeScrollHelper(context, this);
	}

	//-------------------------------------------------------------------------
	// CONTROL
	//-------------------------------------------------------------------------
	public void setAllowXScroll(boolean allowXScroll) {
		mScrollHelper.setAllowXScroll(allowXScroll);
	}

	public void setAllowYScroll(boolean allowYScroll) {
		mScrollHelper.setAllowYScroll(allowYScroll);
	}

	public void setShowHorizontalEdges(boolean show) {
		mScrollHelper.setShowHorizontalEdges(show);
	}

	public boolean isFlinging() {
		return mScrollHelper.isFlinging();
	}

	public boolean isBeingDragged() {
		return mScrollHelper.isBeingDragged();
	}

	/**
	 * @param autoAdjust animate back into bounds when outside.
	 * @return whether the vertical position is outside the bounds.
	 */
	public boolean isOutsideOfScrollBounds(boolean autoAdjust) {
		return mScrollHelper.isOutsideOfScrollBounds(autoAdjust);
	}

	public void resetPosTop() {
		mScrollHelper.resetPosTop();
	}

	public void smoothScrollTo(float x, float y) {
		mScrollHelper.smoothScrollTo(x, y);
	}

	//-------------------------------------------------------------------------
	// SLEEK CANVAS SCROLLER
	//-------------------------------------------------------------------------
	@Override
	public void setSleekCanvas(SleekCanvas sleekCanvas) {
		mSleekCanvas = sleekCanvas;
	}

	@Override
	public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo info) {
		return mScrollHelper.onSleekTouchEvent(event);
	}

	@Override
	public void onSleekCanvasSizeChanged(SleekCanvasInfo info) {
		mCanvasWidth = info.width;
		mCanvasHeight = info.height;
		// Margins may be set before the size is known; sending the size again here makes the
		// helper see the current size minus the margins.
		reloadParentSize();
	}

	private void reloadParentSize() {
		// Example: a 1080 by 1920 canvas with a bottom margin of 150 gives the helper a visible
		// height of 1770.
		mScrollHelper.onParentSizeChanged(mCanvasWidth - mMarginRight, mCanvasHeight - mMarginBottom);
	}

	@Override
	public void setRightScrollEdge(float rightScrollEdge) {
		mRightScrollEdge = rightScrollEdge;
		// The right padding is added to the edge, so the content can scroll that much further.
		mScrollHelper.setContentRightEdge(mRightScrollEdge + mPaddingRight);
	}

	@Override
	public void setBottomScrollEdge(float bottomScrollEdge) {
		mBottomScrollEdge = bottomScrollEdge;
		// Example: a content bottom at 3000 with a bottom padding of 48 tells the helper the
		// content ends at 3048.
		mScrollHelper.setContentBottomEdge(mBottomScrollEdge + mPaddingBottom);
	}

	@Override
	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	@Override
	public void setPaddingLeft(int left) {
		mPaddingLeft = left;
	}

	@Override
	public int getPaddingRight() {
		return mPaddingRight;
	}

	@Override
	public void setPaddingRight(int right) {
		mPaddingRight = right;
		// Re-applies the stored edge so the new padding reaches the helper at once; without this
		// the old sum would stay until the content edge changes.
		setRightScrollEdge(mRightScrollEdge);
	}

	@Override
	public int getPaddingTop() {
		return mPaddingTop;
	}

	@Override
	public void setPaddingTop(int top) {
		mPaddingTop = top;
	}

	@Override
	public int getPaddingBottom() {
		return mPaddingBottom;
	}

	@Override
	public void setPaddingBottom(int bottom) {
		mPaddingBottom = bottom;
		setBottomScrollEdge(mBottomScrollEdge);
	}

	@Override
	public int getMarginLeft() {
		return mMarginLeft;
	}

	@Override
	public void setMarginLeft(int left) {
		mMarginLeft = left;
	}

	@Override
	public int getMarginRight() {
		return mMarginRight;
	}

	@Override
	public void setMarginRight(int right) {
		mMarginRight = right;
		// Sends the visible area again, so the helper's scroll range follows the new margin at
		// once.
		reloadParentSize();
	}

	@Override
	public int getMarginTop() {
		return mMarginTop;
	}

	@Override
	public void setMarginTop(int top) {
		mMarginTop = top;
	}

	@Override
	public int getMarginBottom() {
		return mMarginBottom;
	}

	@Override
	public void setMarginBottom(int bottom) {
		mMarginBottom = bottom;
		reloadParentSize();
	}

	/** The canvas loads and unloads its sleeks as the content moves. */
	@Override
	public boolean isAutoLoading() {
		return true;
	}

	@Override
	public float getPosLeft() {
		return mScrollHelper.getScrollX();
	}

	@Override
	public float getPosTop() {
		return mScrollHelper.getScrollY();
	}

	//-------------------------------------------------------------------------
	// SCROLL HELPER LISTENER
	//-------------------------------------------------------------------------
	@Override
	public void onStartedDragging() {
	}

	/**
	 * This and the other empty helper callbacks do nothing here and serve as hooks for subclasses.
	 */
	@Override
	public void onFinishedDragging() {
	}

	@Override
	public void onDragOverScroll(float scrollX, float scrollY) {
	}

	@Override
	public void onStartedFlinging() {
	}

	@Override
	public void onFlingReachedEdge(int reachedEdges, float velocity) {
	}

	@Override
	public void onFinishedFlinging(boolean aborted) {
	}

	@Override
	public void onScrolled(float scrollX, float scrollY) {
		// Before a canvas is set, scrolling changes the position without a redraw.
		if (mSleekCanvas != null) {
			mSleekCanvas.invalidateSafe();
		}
	}

	@Override
	public void onFinishedSmoothScrolling() {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void setScrollAnimView(ISleekAnimView animView) {
		// Forwarded to the canvas, and dropped when no canvas is set yet.
		if (mSleekCanvas != null) {
			mSleekCanvas.setScrollerAnimView(animView);
		}
	}
}
