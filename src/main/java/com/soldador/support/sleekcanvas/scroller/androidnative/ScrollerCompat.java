package com.soldador.support.sleekcanvas.scroller.androidnative;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The scroller that NativeScrollHelper animates flings and smooth scrolls with; a thin wrapper
 * over Android's OverScroller.
 */
public class ScrollerCompat {

	public static Scroller create(Context context) {
		return new Scroller(context);
	}

	public static class Scroller {
		private final OverScroller mScroller;

		Scroller(Context context) {
			mScroller = new OverScroller(context);
		}

		public boolean isFinished() {
			return mScroller.isFinished();
		}

		public void abortAnimation() {
			mScroller.abortAnimation();
		}

		/**
		 * @return true while the animation is not yet finished.
		 */
		public boolean computeScrollOffset() {
			return mScroller.computeScrollOffset();
		}

		public int getCurrX() {
			return mScroller.getCurrX();
		}

		public int getCurrY() {
			return mScroller.getCurrY();
		}

		public float getCurrVelocity() {
			return mScroller.getCurrVelocity();
		}

		public void startScroll(int startX, int startY, int dx, int dy) {
			mScroller.startScroll(startX, startY, dx, dy);
		}

		public void fling(int startX, int startY, int velocityX, int velocityY,
						  int minX, int maxX, int minY, int maxY, int overX, int overY) {
			mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
		}
	}
}
