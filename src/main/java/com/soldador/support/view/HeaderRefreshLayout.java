package com.soldador.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Used when swipe layout overlaps header with absolute xy value and clicks. */
public class HeaderRefreshLayout extends SwipeRefreshLayout {
    private int mHeaderHeight;

    public HeaderRefreshLayout(Context context) {
        super(context);
    }

    public HeaderRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Set the height of the header. All touches within this header will be ignored. */
    public void setHeaderHeight(int aHeaderHeight) {
        mHeaderHeight = aHeaderHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches above the header height are not handled here, so they reach the views beneath.
        // Until a height is set it is 0, and every touch is handled.
        if (ev.getY() >= mHeaderHeight) {
            return super.onInterceptTouchEvent( ev );
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getY() >= mHeaderHeight) {
            return super.onTouchEvent( ev );
        } else {
            return false;
        }
    }
}
