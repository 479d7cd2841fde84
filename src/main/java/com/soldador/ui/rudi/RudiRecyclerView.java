/*
 * A grid RecyclerView that starts with two columns and recomputes the column count on every size
 * change. Subclasses can override the span hooks to make chosen positions wider or span the full
 * row.
 */
package com.soldador.ui.rudi;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldador.support.app.AppContext;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.compat.CompatScreen;

public class RudiRecyclerView extends RecyclerView {
	
	protected static final int SPAN_COUNT_MIN = 2;
	protected GridLayoutManager mGridLayout;
	
	public RudiRecyclerView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setHasFixedSize(true);
		mGridLayout = new GridLayoutManager(pContext, 2);
		setLayoutManager(mGridLayout);
		addItemDecoration(new RudiItemDecoration());
	}
	
	protected int getSpanCount() {
		// Uses the device's real screen width rather than this view's width, at one column per 200
		// dip; a 1080 px screen with 200 dip equal to 600 px gives 1.8, truncated to 1 and raised
		// to 2.
		int deviceW = (int)((float) CompatScreen.getDeviceRealScreenSize(AppContext.get()).x / AppPx.fromDip(200));
		return (deviceW < SPAN_COUNT_MIN ? SPAN_COUNT_MIN : deviceW);
	}
	
	protected int getSpanSizeDefault() {
		return 1;
	}
	
	/**
	 * Null means use the default span size; a negative value means the item spans the whole row.
	 */
	protected Integer getSpanSizeForPos(int pos) {
		return null;
	}
	
	@Override
	protected void onSizeChanged(int pW, int pH, int pOldW, int pOldH) {
		super.onSizeChanged(pW, pH, pOldW, pOldH);
		final int spanCount = getSpanCount();
		final int spanSizeDefault = getSpanSizeDefault();
		mGridLayout.setSpanCount(spanCount);
		// A new lookup is installed on each size change so it captures the current span count for
		// full-row items.
		mGridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int pos) {
				Integer spanSize = getSpanSizeForPos(pos);
				if (spanSize != null) {
					return (spanSize.intValue() < 0 ? spanCount : spanSize.intValue());
				}
				return spanSizeDefault;
			}
		});
	}
	
}
