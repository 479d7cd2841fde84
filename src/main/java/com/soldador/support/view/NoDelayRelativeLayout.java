package com.soldador.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** Used if a view need to be highlighted by pressed instantly and not waiting for ViewGroup delay.
 */
public class NoDelayRelativeLayout extends RelativeLayout {
    public NoDelayRelativeLayout(Context context) {
        super( context );
    }

    public NoDelayRelativeLayout(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public NoDelayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Setting pressed on ACTION_DOWN skips the tap delay that scrollable parents add before
        // showing the pressed state.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        }
        // The event still goes to RelativeLayout, so clicks and long presses behave as usual.
        return super.onTouchEvent( ev );
    }
}
