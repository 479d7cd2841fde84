/*
 * Turns touch input into scrolling along one axis at a time and keeps the scroll position within
 * limits. onSleekTouchEvent passes each MotionEvent through intercept and touch logic that waits
 * for movement beyond the touch slop, then moves the position with scrollBy and scrollTo, which
 * clamp it and report changes through ScrollHelperListener. On release, a fast enough gesture
 * starts a ScrollerCompat fling, and smoothScrollTo starts a timed scroll. Both hand the inner
 * ScrollAnimView to the listener, and its per-frame ticks advance the scroller, apply the
 * position, report when a fling or smooth scroll ends and queue EdgeEffectHelper drawing until
 * everything settles.
 */
package com.soldador.support.sleekcanvas.scroller.androidnative;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.widget.ScrollerCompat;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.util.UtilSleekTouch;

/**
 * Holds one scroll position in which 0 is the start and content further along gives negative
 * values, down to minus the overhang of the content past the parent. Parent size and content edges
 * must be set before the ranges mean anything.
 */
public class NativeScrollHelper{
	//Constants
	private static final String TAG = "NativeScrollHelper";
	/**
	 * Values for mFlingingState. They are assigned one at a time, and any non-zero state means a
	 * fling whose end has not yet been reported.
	 */
	public static final int FLINGING_STATE_NO_FLING = 0;
	public static final int FLINGING_STATE_FLINGING = (1<<0);
	public static final int FLINGING_STATE_USER_ABORTED = (1<<1);
	public static final int FLINGING_STATE_REACHED_LIMIT = (1<<2);
	/**
	 * Flags that scrollTo ORs together, with at most one X flag and one Y flag. RIGHT and BOTTOM
	 * mean the position was clamped at minus the range, and LEFT and TOP mean it was clamped at
	 * the positive maximum.
	 */
	public static final int REACHED_EDGE_NONE = 0;
	public static final int REACHED_EDGE_TOP = (1<<0);
	public static final int REACHED_EDGE_LEFT = (1<<1);
	public static final int REACHED_EDGE_RIGHT = (1<<2);
	public static final int REACHED_EDGE_BOTTOM = (1<<3);
	private static final int INVALID_POINTER = -1;
	
	//Vars
	private ScrollHelperListener mListener;
	private EdgeEffectHelper mEdgeEffectHelper;
	/**
	 * Current position. After every scrollTo it lies between minus the scroll range and the
	 * positive maximum on each axis.
	 */
	protected float mScrollX;
	protected float mScrollY = 0;
	protected int mParentHeight;
	protected int mParentWidth;
	/**
	 * Content edges in canvas pixels. Only the bottom and right edges feed the scroll ranges, as
	 * the edge minus the parent size.
	 */
	protected float mTopScrollEdge;
	protected float mBottomScrollEdge;
	protected float mLeftScrollEdge;
	protected float mRightScrollEdge;
	/**
	 * A single anim view, handed to the listener for flings, smooth scrolls and edge glows alike.
	 */
	private ScrollAnimView mAnimPos;
	/**
	 * How far above 0 the position may go. With the default of 0, the start of the content is a
	 * hard stop.
	 */
	private int mMaximumPositiveX = 0;
	private int mMaximumPositiveY = 0;
	private boolean mAllowXScroll = true;
	private boolean mAllowYScroll = true;
	private int mFlingingState = FLINGING_STATE_NO_FLING;
	/**
	 * Set by smoothScrollTo and cleared when the scroller stops, so that onFinishedSmoothScrolling
	 * fires once.
	 */
	private boolean mSmoothScrolling = false;
	private boolean mIsBeingDragged = false;
	/**
	 * Axis of the current or last drag. It is kept after the drag ends, and fling, scrollBy and
	 * the velocity read use it.
	 */
	private boolean mDraggedVertical = true;
	private ScrollerCompat mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	/**
	 * Last position of the tracked pointer. It is reset on down and updated on every applied drag
	 * move, so each move scrolls only by the change since the previous one.
	 */
	private int mLastMotionY;
	private int mLastMotionX;
	private int mActivePointerId = INVALID_POINTER;
	/**
	 * True until onTouchEvent handles an event. It turns true again after an event that
	 * onTouchEvent returns false for, so the next gesture also passes through the intercept logic.
	 */
	private boolean firstEvent = true;
	
	//-------------------------------------------------------------------------
	// INTERFACE
	//-------------------------------------------------------------------------
	public interface ScrollHelperListener{
		void onStartedDragging();
		void onFinishedDragging();
		void onDragOverScroll(float scrollX,float scrollY);
		void onStartedFlinging();
		void onFlingReachedEdge(int reachedEdges,float velocity);
		/**
		 * The argument is true when the fling ended because a touch down aborted it.
		 */
		void onFinishedFlinging(boolean animTickmaInterrupted);
		void onScrolled(float scrollX,float scrollY);
		void onFinishedSmoothScrolling();
		void onFinished();
		/**
		 * Receives either mAnimPos, which then drives computeScroll each frame, or
		 * ISleekAnimView.NO_ANIMATION.
		 */
		void setScrollAnimView(ISleekAnimView animView);
	}
	
	//-------------------------------------------------------------------------
	// LIFECYCLE
	//-------------------------------------------------------------------------
	public NativeScrollHelper(Context context,ScrollHelperListener listener){
		mListener = listener;
		mScroller = ScrollerCompat.create(context);
		mEdgeEffectHelper = new EdgeEffectHelper(context);
		mAnimPos = new ScrollAnimView();
		// Slop and fling velocity limits come from ViewConfiguration, already scaled for the
		// display density.
		loadScrollParameters(context);
	}
	
	//-------------------------------------------------------------------------
	// GETTERS & SETTERS
	//-------------------------------------------------------------------------
	public void setAllowXScroll(boolean allowXScroll){
		mAllowXScroll = allowXScroll;
	}
	public void setAllowYScroll(boolean allowYScroll){
		mAllowYScroll = allowYScroll;
	}
	/**
	 * Turns both horizontal and vertical edges on or off
	 * @param show
	 */
	public void setShowFadingEdges(boolean show) {
		setShowHorizontalEdges(show);
		setShowVerticalEdges(show);
    }
	public void setShowHorizontalEdges(boolean show) {
		mEdgeEffectHelper.setShowHorizontalEdges(show);
	}
	public void setShowVerticalEdges(boolean show) {
		mEdgeEffectHelper.setShowVerticalEdges(show);
	}
	/**Set maximum scroll over the edge relative to the content size
	 * @param max pixels
	 */
	public void setMaximumPositiveX(int max){
		mMaximumPositiveX = max;
	}
	/**Set maximum scroll over the edge relative to the content size
	 * @param max pixels
	 */
	public void setMaximumPositiveY(int max){
		mMaximumPositiveY = max;
	}
	public boolean isBeingDragged(){
		return mIsBeingDragged;
	}
	public boolean isBeingDraggedHorizontal(){
		return (mIsBeingDragged && !mDraggedVertical);
	}
	public boolean isBeingDraggedVertical(){
		return (mIsBeingDragged && mDraggedVertical);
	}
	public boolean isFlinging(){
		// Only the FLINGING bit counts, so a fling already marked USER_ABORTED or REACHED_LIMIT
		// reads as not flinging before its end is reported.
		return (mFlingingState & FLINGING_STATE_FLINGING) > 0;
	}
	private void loadScrollParameters(Context context){
		final ViewConfiguration cfg = ViewConfiguration.get(context);
		mTouchSlop = cfg.getScaledTouchSlop();
		mMinimumVelocity = cfg.getScaledMinimumFlingVelocity();
		mMaximumVelocity = cfg.getScaledMaximumFlingVelocity();
	}
	/**
	 * @param autoAdjust animate back into bounds when outside.
	 * @return Returns true if the vertical scroll position is outside bounds.
	 */
	public boolean isOutsideOfScrollBounds(boolean autoAdjust){
		// Only the vertical axis is checked. Content shorter than the parent returns true whatever
		// mScrollY is, and smoothScrollTo does nothing but abort when the position is already
		// there.
		if(mParentHeight > mBottomScrollEdge){
			if(autoAdjust){
				//Anim to top.
				smoothScrollTo(mScrollX,0);
			}
			return true;
		}
		else if(mScrollY > 0){
			if(autoAdjust){
				//Anim to top.
				smoothScrollTo(mScrollX,0);
			}
			return true;
		}
		else if(mScrollY < -getScrollYRange()){
			if(autoAdjust){
				//Anim to bottom.
				animToLegalBounds();
			}
			return true;
		}
		return false;
	}
	
	public float getScrollX(){
		return mScrollX;
	}
	public float getScrollY(){
		return mScrollY;
	}
	
	//-------------------------------------------------------------------------
	// CONTROL
	//-------------------------------------------------------------------------
	public void onParentSizeChanged(int parentWidth,int parentHeight){
		// Only stored. The ranges read these values on their next use, and the current position is
		// not re-clamped here.
		mParentHeight = parentHeight;
		mParentWidth = parentWidth;
	}
	
	//------------------------------------------------------------------
	// TOUCH
	//------------------------------------------------------------------
	/**Android Native MotionEvent implementation.
	 * @param event
	 * @return For up/cancel events whether the event was handled, otherwise whether a drag is in progress.
	 */
	public boolean onSleekTouchEvent(MotionEvent event){
		// While firstEvent is set, the intercept logic runs first and may already start a drag on
		// the slop test. Its return value is ignored.
		boolean retValue = true;
		//Until an event has been handled, also run it through the intercept logic.
		if(firstEvent){
			onInterceptTouchEvent(event);
			retValue = onTouchEvent(event);
			firstEvent = !retValue;
		}
		else{
			retValue = onTouchEvent(event);
			firstEvent = !retValue;
		}
		
    	// For events that UtilSleekTouch.isTouchUp rejects, the result becomes whether a drag is
    	// in progress, so a plain ACTION_DOWN returns false unless it caught a running scroll.
    	if(!UtilSleekTouch.isTouchUp(event)){
    		retValue = mIsBeingDragged;
    	}
    	return retValue;
	}
	private boolean onInterceptTouchEvent(MotionEvent event){
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 */

        /*
        * Shortcut the most recurring case: the user is in the dragging
        * state and he is moving his finger.  We want to intercept this
        * motion.
        */
        final int action = event.getAction();
        // The raw action equals ACTION_MOVE only for moves, so this shortcut skips the masked
        // switch for ongoing drags.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }

        boolean retValue = false;
        final int action2 = action & MotionEvent.ACTION_MASK;
        switch (action2) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * mIsBeingDragged == false, otherwise the shortcut would have caught it. Check
                 * whether the user has moved far enough from his original down touch.
                 */

                /*
                 * Locally do absolute value. mLastMotionY is set to the y value
                 * of the down event.
                 */
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    /*
                     * No active pointer to track.
                     */
                    break;
                }
                
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }
                
                final int y = (int) event.getY(pointerIndex);
                final int yDiff = Math.abs(y - mLastMotionY);
                // The vertical axis wins. Horizontal movement is tested only when vertical
                // scrolling is off or under the slop, and only the chosen axis's last motion is
                // updated.
                if(mAllowYScroll && yDiff > mTouchSlop) {
                	setBeingDragged(true,true);
                    mLastMotionY = y;
                    initVelocityTrackerIfNotExists();
                    mVelocityTracker.addMovement(event);
                }
                else if(mAllowXScroll){
                	final int x = (int) event.getX(pointerIndex);
                	final int xDiff = Math.abs(x - mLastMotionX);
                	if(xDiff > mTouchSlop) {
                		setBeingDragged(true,false);
                		mLastMotionX = x;
                        initVelocityTrackerIfNotExists();
                        mVelocityTracker.addMovement(event);
                	}
                }
                break;
            }
            
            case MotionEvent.ACTION_DOWN:
                final int y = (int) event.getY();
                final int x = (int) event.getX();
        		mLastMotionY = y;
        		mLastMotionX = x;
                mActivePointerId = event.getPointerId(0);
                
                initOrResetVelocityTracker();
				mVelocityTracker.addMovement(event);
                
                /*
                * If being flinged and user touches the screen, initiate drag;
                * otherwise don't.  mScroller.isFinished should be false when
                * being flinged.
                */
                setBeingDragged(!mScroller.isFinished(),mDraggedVertical);
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                /* Release the drag */
            	retValue = mIsBeingDragged;
                setBeingDragged(false,mDraggedVertical);
                mActivePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                break;
        }

        return retValue || mIsBeingDragged;
	}
	private  boolean onTouchEvent(MotionEvent event){
		// The tracker is created lazily here because up, cancel and endDrag recycle it and set it
		// to null.
		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		boolean retValue = false;
        switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	retValue = true;
	        	setBeingDragged(!mScroller.isFinished(),mDraggedVertical);
	            // Touch down during a running scroll stops it. A fling is marked USER_ABORTED, so
	            // the anim view's next animTickEnd sees the stopped scroller and calls
	            // onFinishedFlinging(true).
	            if (!mScroller.isFinished()) {
	        		if(mFlingingState>0){
	        			mFlingingState = FLINGING_STATE_USER_ABORTED;//Will be reported on next update.
	                }
	            	mScroller.abortAnimation();
	            }
	        	
	        	//Remember where the motion event started
	            mLastMotionY = (int) event.getY();
	            mLastMotionX = (int) event.getX();
	            mActivePointerId = event.getPointerId(0);
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	retValue = true;
	        	// The tracked pointer is kept across moves. Only when none is tracked does the
	        	// pointer that caused the action become the tracked pointer.
	        	if(mActivePointerId == INVALID_POINTER){
	        		mActivePointerId = event.getPointerId(event.getActionIndex());
	        	}
	        	int activePointerIndex = event.findPointerIndex(mActivePointerId);
	        	if(activePointerIndex == -1){
	        		Log.e(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
	        		break;
	        	}
	        	final int y = (int) event.getY(activePointerIndex);
	        	int deltaY = mLastMotionY - y;
	        	final int x = (int) event.getX(activePointerIndex);
	        	int deltaX = mLastMotionX - x;
	        	// The slop is deducted so content starts moving from where the slop was crossed.
	        	// For example, deltaY 20 with slop 8 scrolls by 12.
	        	if(mAllowYScroll && !mIsBeingDragged && Math.abs(deltaY) > mTouchSlop){
	        		setBeingDragged(true,true);
	        		if (deltaY > 0) {
						deltaY -= mTouchSlop;
					}
	        		else {
						deltaY += mTouchSlop;
					}
	        	}
	        	else if(mAllowXScroll && !mIsBeingDragged && Math.abs(deltaX) > mTouchSlop){
	        		setBeingDragged(true,false);
	        		if (deltaX > 0) {
						deltaX -= mTouchSlop;
					}
	        		else {
						deltaX += mTouchSlop;
					}
	        	}
	        	if(mIsBeingDragged){
	        		//Scroll to follow the motion event
					mLastMotionY = y;
					mLastMotionX = x;
					// Only the dragged axis moves. A finger moving up gives a positive delta, and
					// scrollBy subtracts it, so mScrollY decreases. Hitting an edge clears the
					// tracker, so a later release measures velocity only from movement after the
					// edge was reached.
					if(scrollBy(mDraggedVertical ? 0 : deltaX, mDraggedVertical ? deltaY : 0)){
						mVelocityTracker.clear();
					}
	        	}
	            break;
			case MotionEvent.ACTION_UP:
	        	if (mIsBeingDragged) {
	        		retValue = true;
	                mActivePointerId = event.getPointerId(event.getActionIndex());
	                final VelocityTracker velocityTracker = mVelocityTracker;
	                // Velocity is in pixels per second, capped at the system maximum fling
	                // velocity.
	                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
	                final int velocity = (int) (mDraggedVertical
	                       ? velocityTracker.getYVelocity(mActivePointerId)
	                       : velocityTracker.getXVelocity(mActivePointerId));

	                // At or below the minimum velocity no fling starts, but endDrag still reports
	                // onFinishedDragging.
	                if ((Math.abs(velocity) > mMinimumVelocity)) {
	                    fling(velocity,mDraggedVertical);
	                }

	                mActivePointerId = INVALID_POINTER;
	                // fling runs before endDrag, so listeners see isFlinging() true inside
	                // onFinishedDragging.
	                endDrag();
	            }
	            break;
	        // A cancel ends the drag without any fling.
	        case MotionEvent.ACTION_CANCEL:
	        	if (mIsBeingDragged) {
					mActivePointerId = INVALID_POINTER;
					endDrag();
				}
	            break;
	        // The new finger becomes the tracked pointer. Resetting the last motion to its
	        // position keeps the content from jumping by the distance between the fingers.
	        case MotionEvent.ACTION_POINTER_DOWN: {
	        	retValue = true;
				final int index = event.getActionIndex();
				mLastMotionX = (int) event.getX(index);
				mLastMotionY = (int) event.getY(index);
				mActivePointerId = event.getPointerId(index);
				break;
			}
	        case MotionEvent.ACTION_POINTER_UP:
	        	// When the tracked finger lifts, a finger still down takes over.
	        	if (event.getPointerId(event.getActionIndex()) == mActivePointerId) {
	        		// The other of the first two pointers takes over. Its velocity samples start
	        		// fresh because the old ones belong to the lifted finger.
	        		mActivePointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
	        		mVelocityTracker.clear();
	        	}
	        	// Also reached when an untracked finger lifts. The tracked pointer's coordinates
	        	// are re-read, and the result stays false unless the pointer is missing.
	        	int pointerIndex = event.findPointerIndex(mActivePointerId);
				if (pointerIndex == -1) {
					Log.e(TAG, "Invalid pointerId=" + mActivePointerId + " in onInterceptTouchEvent");
					retValue = true;
					break;
				}
	        	mLastMotionY = (int) event.getY(pointerIndex);
				mLastMotionX = (int) event.getX(pointerIndex);
	            break;
	        default:
	        	retValue = true;
	        	break;
        }
        return retValue;
	}
	
	//-------------------------------------------------------------------------
	// HELPER METHODS
	//-------------------------------------------------------------------------
	public int getScrollYRange(){
		// Overhang of the content past the parent, or 0 when it fits. For example, bottom edge
		// 2500 and parent height 1000 give 1500, so mScrollY may range from -1500 to
		// mMaximumPositiveY.
		return (mBottomScrollEdge<mParentHeight?0:(int)(mBottomScrollEdge-mParentHeight));
	}
	private int getScrollXRange(){
		return (mRightScrollEdge<mParentWidth?0:(int)(mRightScrollEdge-mParentWidth));
	}
	private boolean canScrollHorizontal(){
		return getScrollXRange() + mMaximumPositiveX > 0;
	}
	private boolean canScrollVertical(){
		return getScrollYRange() + mMaximumPositiveY > 0;
	}
	private void fling(int velocity,boolean vertical){
		int maxY = getScrollYRange();
		int maxX = getScrollXRange();
		int velX = vertical ? 0 : velocity;
		int velY = vertical ? velocity : 0;
		// The bounds match the clamp in scrollTo. The scroller may overshoot by half the range,
		// but computeScroll applies positions through scrollTo and stops at the first clamped
		// edge.
		mScroller.fling((int)mScrollX, (int)mScrollY, velX, velY,
				-maxX, mMaximumPositiveX,
				-maxY, mMaximumPositiveY,
				maxX/2, maxY/2);
        // Registering the anim view makes the listener tick computeScroll each frame.
        mListener.setScrollAnimView(mAnimPos);
		mFlingingState = FLINGING_STATE_FLINGING;
        mListener.onStartedFlinging();
	}
	private void endDrag(){
		setBeingDragged(false,mDraggedVertical);
		recycleVelocityTracker();
	}
	private void setBeingDragged(boolean isBeingDragged,boolean vertical){
		// The axis is updated even when the state is unchanged. Listeners fire only on an actual
		// transition, so a repeated call with the same state reports nothing.
		mDraggedVertical = vertical;
		if(mIsBeingDragged==isBeingDragged){
			return;
		}
		mIsBeingDragged = isBeingDragged;
        if(isBeingDragged){
        	mListener.onStartedDragging();
        }
        else{
			callOnFinishedDragging();
        }
	}
	/**
	 * Scrolls by the passed deltas.
	 *
	 * @param deltaX The amount of pixels to scroll by along the X axis
	 * @param deltaY The amount of pixels to scroll by along the Y axis
	 * @return true if an edge was reached
	 */
	private boolean scrollBy(int deltaX,int deltaY){
		// over is the part of the move that the clamp refused. For example, with range 1500,
		// mScrollY -1490 and deltaY 30, the request is -1520, the clamp gives -1500 and overY is
		// 20.
		float newScrollX = mScrollX- deltaX;
		float newScrollY = mScrollY- deltaY;
		int reachedEdges = scrollTo(newScrollX, newScrollY);
		// Overscroll is reported only during a drag, and only on axes that are allowed to scroll.
		if(reachedEdges!=REACHED_EDGE_NONE && mIsBeingDragged){
			float overX = 0;
			if(mAllowXScroll){
				overX = mScrollX-newScrollX;
			}
			float overY = 0;
			if(mAllowYScroll){
				overY = mScrollY-newScrollY;
			}
			if(Math.abs(overX)>0 || Math.abs(overY)>0){
				callOnDragOverScroll(overX,overY);
			}
		}
		return (reachedEdges!=REACHED_EDGE_NONE);
	}
	/**
	 * Scrolls to the passed coordinates, the values are clamped to the legal range.
	 * @param newScrollX
	 * @param newScrollY
	 * @return The reached edges as REACHED_EDGE_ flags.
	 */
	public int scrollTo(float newScrollX,float newScrollY){
		// For example, with range 1500 and maximum 0, a request of y = 40 becomes 0 with TOP, and
		// -1600 becomes -1500 with BOTTOM. Reaching a bound exactly sets no flag.
		int reachedEdges = REACHED_EDGE_NONE;
		int scrollYRange = getScrollYRange();
		int scrollXRange = getScrollXRange();
		if(newScrollX < -scrollXRange){
			newScrollX = -scrollXRange;
			reachedEdges |= REACHED_EDGE_RIGHT;
		}
		else if(newScrollX > mMaximumPositiveX){
			newScrollX = mMaximumPositiveX;
			reachedEdges |= REACHED_EDGE_LEFT;
		}
		if(newScrollY < -scrollYRange){
			newScrollY = -scrollYRange;
			reachedEdges |= REACHED_EDGE_BOTTOM;
		}
		else if(newScrollY > mMaximumPositiveY){
			newScrollY = mMaximumPositiveY;
			reachedEdges |= REACHED_EDGE_TOP;
		}
		// onScrolled fires only when the position actually changes.
		if(newScrollY!=mScrollY || newScrollX!=mScrollX){
			mScrollY = newScrollY;
			mScrollX = newScrollX;
			mListener.onScrolled(mScrollX,mScrollY);
		}
		return reachedEdges;
	}
	private void animToLegalBounds(){
		int scrollYRange = getScrollYRange();
		int scrollXRange = getScrollXRange();
		//Clamp the current position to the legal range and animate there.
		float animToX = mScrollX;
		if(mScrollX < -scrollXRange){
			animToX = -scrollXRange;
		}
		else if(mScrollX > mMaximumPositiveX){
			animToX = mMaximumPositiveX;
		}
		float animToY = mScrollY;
		if(mScrollY < -scrollYRange){
			animToY = -scrollYRange;
		}
		else if(mScrollY > mMaximumPositiveY){
			animToY = mMaximumPositiveY;
		}
		
		smoothScrollTo(animToX,animToY);
	}
	/**
	 * @param x target x.
	 * @param y target y.
	 */
	public void smoothScrollTo(float x,float y){
		// When the target is the current position, any running scroller is aborted and no anim
		// view is registered. mSmoothScrolling stays as it was.
		if(mScrollX==x && mScrollY==y){
			mScroller.abortAnimation();
			return;
		}
		// The start and distance are truncated to ints, and ScrollerCompat uses its default
		// duration.
		mScroller.startScroll((int)mScrollX, (int)mScrollY, (int)(x-mScrollX), (int)(y-mScrollY));
        mListener.setScrollAnimView(mAnimPos);
        mSmoothScrolling = true;
	}
	/**
	 * Advances the scroller and applies the new position.
	 * Returns true when scrolling has stopped.
	 */
	private boolean computeScroll(){
		// Returns true once stopped. A scroller that is still running but has not moved returns
		// false, so ticking continues.
		if (!mScroller.isFinished()) {
			mScroller.computeScrollOffset();
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			if(currX!=mScrollX || currY!=mScrollY){
				int reachedEdges = scrollTo(currX, currY);
				// Any clamped edge stops the scroller, for flings and smooth scrolls alike. Only a
				// fling reports the edge, with the scroller's current velocity, so the edge glow
				// can absorb it.
				if(reachedEdges!=REACHED_EDGE_NONE){
					if(mFlingingState>0){
						mFlingingState = FLINGING_STATE_REACHED_LIMIT;
						callOnFlingReachedEdge(reachedEdges,mScroller.getCurrVelocity());
					}
					mScroller.abortAnimation();
					return true;
				}
			}
			return false;//Still scrolling.
        }
		return true;//stopped.
	}
	
	//------------------------------------------------------------------
	// VELOCITY TRACKER
	//------------------------------------------------------------------
	private void initOrResetVelocityTracker(){
        // Trackers come from a pool through obtain and go back through recycle, which is why the
        // field is set to null after recycling.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }
	private void initVelocityTrackerIfNotExists(){
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }
	
	private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
	
	//------------------------------------------------------------------
	// OTHER
	//------------------------------------------------------------------
	public void resetPosTop(){
		// Replaces the listener's anim view before jumping straight to y = 0. The jump still goes
		// through the clamp in scrollTo.
		mListener.setScrollAnimView(ISleekAnimView.NO_ANIMATION);
		scrollTo(mScrollX,0);
	}
	public void setContentTopEdge(float edge){
		// Ranges read these edges on every call, so new values apply at the next scroll. The
		// current position is not re-clamped.
		mTopScrollEdge = edge;
	}
	public void setContentBottomEdge(float edge){
		mBottomScrollEdge = edge;
	}
	public void setContentLeftEdge(float edge){
		mLeftScrollEdge = edge;
	}
	public void setContentRightEdge(float edge){
		mRightScrollEdge = edge;
	}
	public float getContentBottomEdge(){
		return mBottomScrollEdge;
	}
	public float getContentRightEdge(){
		return mRightScrollEdge;
	}
	
	//------------------------------------------------------------------
	// ANIM VIEWS
	//------------------------------------------------------------------
	private class ScrollAnimView implements ISleekAnimView{
		private boolean mStopAnimatingScroll;
		public ScrollAnimView(){
			mStopAnimatingScroll = false;
		}
		@Override
		public void animTickStart(Sleek sleek,Canvas canvas,SleekCanvasInfo canvasInfo){
			mStopAnimatingScroll = computeScroll();
		}
		@Override
		public boolean animTickEnd(Sleek sleek,Canvas canvas,SleekCanvasInfo canvasInfo){
			// A fling end takes priority over a smooth-scroll end. The state is cleared before the
			// callback, so a fling started inside onFinishedFlinging keeps its FLINGING state.
			if(mStopAnimatingScroll && mFlingingState>0){
				int flingingStateTemp = mFlingingState;
				mFlingingState = FLINGING_STATE_NO_FLING;
				mListener.onFinishedFlinging((flingingStateTemp&FLINGING_STATE_USER_ABORTED)>0);
			}
			else if(mStopAnimatingScroll && mSmoothScrolling){
				mSmoothScrolling = false;
				mListener.onFinishedSmoothScrolling();
			}
			// While the edge glow runs, it is added as a draw task on every frame.
			boolean edgeEffectFinished = mEdgeEffectHelper.isFinished();
			if(!edgeEffectFinished){
				canvasInfo.addDrawTask(mEdgeEffectHelper);
			}
			
			// Returns false and invalidates while the scroller or the glow is still running. Only
			// when both are done does it call onFinished and return true.
			if(!mStopAnimatingScroll || !edgeEffectFinished){
				canvasInfo.invalidate();
				return false;
			}
			else{
				mListener.onFinished();
				canvasInfo.invalidate();
				return true;
			}
		}
	}
	
	//------------------------------------------------------------------
	// CALL LISTENER INTERFACE METHODS
	//------------------------------------------------------------------
	private void callOnDragOverScroll(float scrollX,float scrollY){
		// The glow is fed first. If it starts, the anim view is registered so the glow is drawn
		// even though no scroller runs.
		mEdgeEffectHelper.onDragOverScroll(scrollX, scrollY);
		if(!mEdgeEffectHelper.isFinished()){
			mListener.setScrollAnimView(mAnimPos);
		}
		if(mListener!=null){
			mListener.onDragOverScroll(scrollX, scrollY);
		}
	}
	private void callOnFinishedDragging(){
		// Lets the edge glow release when the drag ends.
		mEdgeEffectHelper.onFinishedDragging();
		if(mListener!=null){
			mListener.onFinishedDragging();
		}
	}
	private void callOnFlingReachedEdge(int reachedEdges,float velocity){
		mEdgeEffectHelper.onFlingReachedEdge(reachedEdges, velocity);
		if(!mEdgeEffectHelper.isFinished()){
			mListener.setScrollAnimView(mAnimPos);
		}
		if(mListener!=null){
			mListener.onFlingReachedEdge(reachedEdges,velocity);
		}
	}
}
