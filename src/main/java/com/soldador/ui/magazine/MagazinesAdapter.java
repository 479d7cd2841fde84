/*
 * Shows a list of MagazinePojo items using a single view type, with each row built by
 * MagazineViewHolder and bound from mData by position. The click listener is handed to each holder
 * when the holder is created.
 */
package com.soldador.ui.magazine;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.ui.base.BasePaginationAdapter;
import com.soldador.ui.magazine.view.MagazineViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MagazinesAdapter extends BasePaginationAdapter<MagazinePojo> {
    private static final int VIEW_TYPE_MAGAZINE = 0;

    private OnMagazineClickListener mListener;

    public MagazinesAdapter(OnMagazineClickListener listener) {
        this(new ArrayList<>(), listener);
    }

    public MagazinesAdapter(List<MagazinePojo> magazines, OnMagazineClickListener listener) {
        super(magazines);
        this.mListener = listener;
    }

    /**
     * Only holders created after this call get the new listener, since onCreateDataViewHolder
     * passes mListener at creation and holders that already exist keep the one they got.
     */
    public void setListener(OnMagazineClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return MagazineViewHolder.newInstance(parent, mListener);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MagazineViewHolder) {
            MagazineViewHolder magazineViewHolder = (MagazineViewHolder) holder;
            magazineViewHolder.setupWithMagazine(mData.get(position));
        }
    }

    @Override
    public int getDataViewType(int position) {
        // A single view type, so every row comes from MagazineViewHolder.
        return VIEW_TYPE_MAGAZINE;
    }

    public interface OnMagazineClickListener {
        void onMagazineClicked(MagazinePojo magazine);
    }
}
