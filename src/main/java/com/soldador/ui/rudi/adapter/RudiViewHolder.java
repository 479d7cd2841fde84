/*
 * Keeps the item view under its concrete type, so the adapter can call consume on it directly,
 * together with the view type it was created for.
 */
package com.soldador.ui.rudi.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class RudiViewHolder<D, V extends View & RudiConsumer<D>> extends RecyclerView.ViewHolder {
	
	protected final int viewType;
	protected final V view;
	
	protected RudiViewHolder(int viewType, V view) {
		super(view);
		this.viewType = viewType;
		this.view = view;
	}
	
}
