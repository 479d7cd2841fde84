/*
 * Registers itself as a view's touch listener and turns a completed press into a call to a
 * separately set click listener. A down event resets the flags and schedules a 50 ms runnable
 * through the view. An up event marks a click and releases the press, while cancel releases
 * without clicking. The view is held weakly, so posting, removing callbacks and clicking do
 * nothing once it has been collected.
 */
package com.soldador.support.view;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/** Used in FrameLayouts or RelativeLayouts where depth has no value but you still want a smooth
 * onClick.
 */
public class ReboundViewHolder implements View.OnAttachStateChangeListener, View.OnTouchListener {

    /**
     * Set by mDownPostDelayed once a press has lasted 50 ms; cleared on each down.
     */
    private boolean mSetStartValue = false;
    /**
     * Marks that an up event arrived; callListener consumes it, so one press gives at most one
     * click.
     */
    private boolean mClicked = false;
    private Runnable mDownPostDelayed = () -> mSetStartValue = true;
    private final WeakReference<View> mReboundedHolder;
    private View.OnClickListener mViewClickListener;

    public ReboundViewHolder(View v) {
        mReboundedHolder = new WeakReference <>( v );
        v.addOnAttachStateChangeListener( this );
        v.setOnTouchListener( this );
    }

    public void setOnClickListener(View.OnClickListener mViewClickListener) {
        this.mViewClickListener = mViewClickListener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public boolean onTouch(View aTouchedView, MotionEvent aMotionEvent) {
        switch(aMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSetStartValue = false;
                mClicked = false;
                // The same runnable instance is posted and later removed, so releasing before 50
                // ms cancels it.
                postDelayedSafe( mDownPostDelayed, 50L );
                break;
            case MotionEvent.ACTION_UP:
                mClicked = true;
                onReleased( false );
                break;
            case MotionEvent.ACTION_CANCEL:
                onReleased( true );
                break;
        }
        // Returning true consumes every event, so the view's own touch handling never sees them.
        return true;
    }

    private void onReleased(boolean aCancel) {
        removeCallbacksSafe( mDownPostDelayed );

        // Both non-cancel branches call the listener at once, whether or not the 50 ms mark was
        // reached.
        if(!aCancel && !mSetStartValue) {
            callListener( 0L );
        } else if(!aCancel) {
            callListener( 0L );
        }
    }

    private synchronized void callListener(long aDelay) {
        final View wReboundedHolder = mReboundedHolder.get();
        if(wReboundedHolder != null) {
            final View.OnClickListener wListener = mViewClickListener;
            // Needs both a listener and a pending up; clearing mClicked here keeps a repeated
            // release from clicking twice.
            if(wListener != null && mClicked) {
                mClicked = false;
                if(aDelay > 0L) {
                    postDelayedSafe( () -> mViewClickListener.onClick( wReboundedHolder ), aDelay );
                } else {
                    wListener.onClick( wReboundedHolder );
                }
            }
        }
    }

    private void postDelayedSafe(Runnable aRunnable, long aMillis) {
        final View wReboundedHolder = mReboundedHolder.get();
        if(wReboundedHolder != null) {
            wReboundedHolder.postDelayed( aRunnable, aMillis );
        } else {
            return;
        }
    }

    private void removeCallbacksSafe(Runnable aRunnable) {
        final View wReboundedHolder = mReboundedHolder.get();
        if(wReboundedHolder != null) {
            wReboundedHolder.removeCallbacks( aRunnable );
        } else {
            return;
        }
    }
}
