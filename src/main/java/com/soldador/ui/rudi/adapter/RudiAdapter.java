/*
 * An adapter that builds each item view from a factory and hands it the list item for its position
 * through consume. Views attached at a position beyond the highest one animated so far slide up
 * from half their height, and that position becomes the new threshold.
 */
package com.soldador.ui.rudi.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.lib.happening.Run;

import java.util.List;

public class RudiAdapter<D, V extends View & RudiConsumer<D>> extends RecyclerView.Adapter<RudiViewHolder<D, V>> {
	
	/**
	 * Positions up to this floor never animate, so the first screen of items appears without
	 * sliding.
	 */
	private static final int LAST_ANIM_POS_MIN_VAL = 10;
	private int lastAnimatedPos = LAST_ANIM_POS_MIN_VAL;
	
	private Interpolator mInterpolator = new LinearInterpolator();
	private List<D> mDataList;
	private Run<V, Context> mViewCreator;
	
	public RudiAdapter(List<D> pDataList, Run<V, Context> pViewCreator) {
		super();
		mDataList = pDataList;
		mViewCreator = pViewCreator;
		this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				// On a full data change the threshold shrinks to the new count but not below the
				// floor; a threshold of 40 becomes 25 for a 25-item list and 10 for a 5-item list.
				if (getItemCount() < lastAnimatedPos) {
					lastAnimatedPos = getItemCount();
					if (lastAnimatedPos < LAST_ANIM_POS_MIN_VAL) {
						lastAnimatedPos = LAST_ANIM_POS_MIN_VAL;
					}
				}
			}
		});
	}
	
	@Override
	public RudiViewHolder<D, V> onCreateViewHolder(ViewGroup parent, int viewType) {
		V v = mViewCreator.r(parent.getContext());
		// The view type is only stored; getItemViewType is not overridden, so it is always 0.
		return new RudiViewHolder<>(viewType, v);
	}
	
	@Override
	public void onViewAttachedToWindow(RudiViewHolder<D, V> holder) {
		// A holder without a position reports -1, which never exceeds the threshold, so it is not
		// animated.
		int pos = holder.getAdapterPosition();
		holder.view.clearAnimation();
		if (pos > lastAnimatedPos) {
			lastAnimatedPos = pos;
			ObjectAnimator anim = ObjectAnimator.ofFloat(holder.view, "translationY",
					(holder.view.getMeasuredHeight() > 0 ? holder.view.getMeasuredHeight() / 2.0F : 0.0F), 0.0F);
			anim.setInterpolator(mInterpolator);
			anim.setDuration(300).start();
		}
	}
	
	@Override
	public void onViewDetachedFromWindow(RudiViewHolder<D, V> holder) {
		holder.view.clearAnimation();
	}
	
	@Override
	public void onBindViewHolder(RudiViewHolder<D, V> holder, int position) {
		((RudiConsumer<D>) holder.view).consume(mDataList.get(position));
	}
	
	@Override
	public int getItemCount() {
		return mDataList.size();
	}
	
}
