package com.soldador.support.view;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * OnGlobalLayoutListener that fires exactly once. Destroys itself after layout
 * to prevent wasteful subsequent method calls.
 */
public abstract class OneTimeOnGlobalLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final private View mParentView;

    /**
     * Creates the class with the target view. When onGlobalLayout is first
     * called, the class will unregister the onGlobalLayout listener so it
     * doesn't fire anymore.
     *
     * @param parentView
     *          The parent view of the view that is listening for
     *          onGlobalLayout calls.
     */
    public OneTimeOnGlobalLayoutListener(View parentView) {
        mParentView = parentView;
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(
                this
        );
    }

    /**
     * Abstract method to override -- this is the exact same method as
     * onGlobalLayout except this will be called only once.
     */
    abstract public void onOneTimeGlobalLayout();


    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Remove the listener
        if (Build.VERSION.SDK_INT < 16) {
            // removeOnGlobalLayoutListener appeared only in API 16, so older versions use the
            // deprecated name.
            mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            mParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }


        // Call method
        onOneTimeGlobalLayout();
    }
}
