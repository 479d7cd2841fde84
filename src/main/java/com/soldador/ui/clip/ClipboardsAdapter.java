/*
 * Supplies the clip-board grid: one cell per board, then a single trailing add-board cell, with an
 * optional transparent header managed through BasePaginationAdapter. Taps in the holders go
 * through OnClipBoardClickListener, which ClipBoardsFragment implements.
 */
package com.soldador.ui.clip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.main.R;
import com.soldador.ui.base.BasePaginationAdapter;
import com.soldador.ui.base.TransparentViewHolder;
import com.soldador.ui.clip.view.AddClipBoardViewHolder;
import com.soldador.ui.clip.view.ClipBoardViewHolder;

import java.util.ArrayList;

public class ClipboardsAdapter extends BasePaginationAdapter<ClipBoardPojo> {

    // Constants
    private static final int VIEW_TYPE_CLIPBOARD = 0;
    private static final int VIEW_TYPE_ADD_BOARD = 1;

    // Fields
    private OnClipBoardClickListener mListener;
    private View mHeaderBehind;

    // Constructors

    public ClipboardsAdapter(OnClipBoardClickListener listener, View headerBehind) {
        // Starts with an empty list, which the fragment later fills through setData and
        // appendData.
        super(new ArrayList());
        mListener = listener;
        mHeaderBehind = headerBehind;
        // A standalone header is enabled only when there is a view for it to reveal.
        if (headerBehind != null) {
            mHeaderType = HeaderType.StandaloneHeader;
        }
    }

    // Setter / Getters

    public void setHasHeader(boolean hasHeader) {
        if (hasHeader) {
            setHeader(HeaderType.StandaloneHeader);
        } else {
            setHeader(HeaderType.None);
        }
    }

    public void setListener(OnClipBoardClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getItemsSize() {
        // The extra item is the add-board cell. For example, 3 boards give 4 items, with the add
        // cell at position 3.
        return mData.size() + 1;
    }

    // Methods

    @Override
    public int getDataViewType(int pos) {
        // A position equal to the data size is the slot just past the last board.
        if (pos == mData.size()) {
            // Add board view type on last index.
            return VIEW_TYPE_ADD_BOARD;
        }
        return VIEW_TYPE_CLIPBOARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ADD_BOARD) {
            return AddClipBoardViewHolder.newInstance(parent, mListener);
        } else {
            return ClipBoardViewHolder.newInstance(parent, mListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clipboard_transparent_header, parent, false);
        return new TransparentViewHolder(v, mHeaderBehind);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The add-board holder needs no data, so only board holders are bound.
        if (holder instanceof ClipBoardViewHolder) {
            ((ClipBoardViewHolder) holder).setupWithClipboard(mData.get(pos));
        }
    }

    // Inner

    public interface OnClipBoardClickListener {
        // Open clipboard.
        public void onClipBoardClicked(ClipBoardPojo clipBoardPojo);

        // Open dialog.
        public void onClipBoardEdited(ClipBoardPojo clipBoardPojo);

        // Open add clipboard dialog.
        public void onAddClipboard();
    }
}
