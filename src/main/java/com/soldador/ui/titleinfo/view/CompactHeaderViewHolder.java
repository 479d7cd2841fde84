/*
 * Wraps a newly built CompactHeaderView as a RecyclerView item and passes magazine binding on to
 * it.
 */
package com.soldador.ui.titleinfo.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.magazines.MagazinePojo;

public class CompactHeaderViewHolder extends RecyclerView.ViewHolder {

    public CompactHeaderViewHolder(Context context) {
        super(new CompactHeaderView(context));
    }

    /**
     * The cast holds because the constructor always passes in a CompactHeaderView.
     */
    public void loadData(MagazinePojo magazinePojo) {
        ((CompactHeaderView)itemView).loadData(magazinePojo);
    }

}
