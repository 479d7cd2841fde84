package com.soldador.ui.clip;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.clips.ClipPojo;
import com.soldador.ui.base.BasePaginationAdapter;
import com.soldador.ui.clip.view.ClipViewHolder;

import java.util.ArrayList;

/**
 * Adapter for the clips of one clip board, built on the pagination base adapter, which owns mData
 * and the loading and empty views.
 */
public class ClipsAdapter extends BasePaginationAdapter<ClipPojo> {
    
    private final static int VIEW_TYPE_CLIP = 0;
    
    /**
     * The clip click listener.
     */
    private OnClipClickListener mListener;
    
    /**
     * Instantiates a new Clips adapter.
     *
     * @param listener the listener
     */
    public ClipsAdapter(OnClipClickListener listener) {
        super(new ArrayList<ClipPojo>());
        mListener = listener;
    }
    
    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(OnClipClickListener listener) {
        mListener = listener;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets the listener current at creation time, so a later setListener call
        // reaches only holders created after it.
        return ClipViewHolder.newInstance(parent, mListener);
    }
    
    @Override
    public int getDataViewType(int position) {
        // Clips are the only data view type, so every data position shares one holder kind.
        return VIEW_TYPE_CLIP;
    }
    
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The check keeps the cast from failing if the base class hands over a holder of another
        // type.
        if (holder instanceof ClipViewHolder) {
            ((ClipViewHolder) holder).setupWithClip(mData.get(position));
        }
    }
    
    /**
     * The interface On clip click listener.
     */
    public interface OnClipClickListener {

        /**
         * On clip clicked.
         *
         * @param clipPojo the clip pojo
         */
        void onClipClicked(ClipPojo clipPojo);
    }
}
