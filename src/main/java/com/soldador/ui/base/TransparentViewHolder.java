package com.soldador.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TransparentViewHolder extends RecyclerView.ViewHolder {

    private final View mBehindView;

    /**
     * Touches on this item are passed to behindView, so the view underneath receives them.
     */
    public TransparentViewHolder(final View itemView, final View behindView) {
        super(itemView);
        mBehindView = behindView;

        itemView.setOnTouchListener((v, event) -> {
            // Keep the parent from intercepting the touch event.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            // Dispatch the event to the view behind.
            return mBehindView.dispatchTouchEvent(event);
        });
    }
}
