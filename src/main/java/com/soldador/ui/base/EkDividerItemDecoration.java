/*
 * Draws a drawable divider under each visible child of a RecyclerView. getItemOffsets reserves a
 * gap below every item equal to the drawable's intrinsic height, and onDraw paints the drawable
 * into that gap, spanning the parent's width inside its left and right padding.
 */
package com.soldador.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EkDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;


    public EkDividerItemDecoration(Context context, int dividerId) {
        mDivider = context.getResources().getDrawable(dividerId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so items get no extra space on other sides.
        outRect.bottom = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the child's bottom margin, so the divider lands in the gap reserved by
            // getItemOffsets.
            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + mDivider.getIntrinsicHeight();

            mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            mDivider.draw(c);
        }
    }
}
