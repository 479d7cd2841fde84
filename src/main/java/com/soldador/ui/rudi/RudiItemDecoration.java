/*
 * Gives every item a 16 dip gap on all four sides, so neighbouring items end up 32 dip apart.
 */
package com.soldador.ui.rudi;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.support.app.resources.AppPx;

public class RudiItemDecoration extends RecyclerView.ItemDecoration {
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Converted from dip to pixels on every call, for each item.
		int padding = AppPx.fromDip(16);
		outRect.top = padding;
		outRect.bottom = padding;
		outRect.left = padding;
		outRect.right = padding;
	}
	
}
