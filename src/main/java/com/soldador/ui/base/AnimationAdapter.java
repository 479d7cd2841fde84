/*
 * Base RecyclerView adapter that runs subclass-provided animators on each item view as it is
 * attached to the window, with a shared duration and interpolator. mLastAnimatedPosition records
 * how far animation has reached. While mAnimateOncePerView is true, only positions beyond that
 * point animate.
 */
package com.soldador.ui.base;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AnimationAdapter <T extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<T> {

	public static final Animator[] NO_ANIMATOR = new Animator[]{};

	private int mDuration = 300;
	private Interpolator mInterpolator = new LinearInterpolator();
	private int mLastAnimatedPosition =  -1;
	private boolean mAnimateOncePerView = true;

	@Override
	public void onViewAttachedToWindow(T holder) {
		animateViewHolder(holder, holder.getAdapterPosition());
	}

	/**
	 * When mAnimateOncePerView is true, only positions beyond the last animated one play the
	 * bottom animators. For example, attaching 0, 1, 2 and then 1 again animates three times and
	 * then not at all. When it is false, lower positions use getAnimatorsTop, which receives no
	 * view, and the marker follows every attach.
	 */
	private void animateViewHolder(T holder, int position) {
		if (position > mLastAnimatedPosition) {
			Animator[] animators = getAnimatorsBottom(holder.itemView);
			if (animators != null) {
				for (Animator animator : animators) {
					animator.setInterpolator(mInterpolator);
					animator.setDuration(mDuration).start();
				}
				if (mAnimateOncePerView) {
					mLastAnimatedPosition = position;
				}
			}
		} else if (!mAnimateOncePerView){
			Animator[] animators = getAnimatorsTop();
			if (animators != null) {
				for (Animator animator : animators) {
					animator.setInterpolator(mInterpolator);
					animator.setDuration(mDuration).start();
				}
			}
		}
		if (!mAnimateOncePerView) {
			mLastAnimatedPosition = position;
		}
	}

	public void setDuration(int value) {
		mDuration = value;
	}

	public void setInterpolator(Interpolator value) {
		mInterpolator = value;
	}

	protected abstract Animator[] getAnimatorsBottom(View holderItemView);

	protected abstract Animator[] getAnimatorsTop();
}
