/*
 * Shows the list row for creating a new clipboard: newInstance inflates the row layout without
 * attaching it to the parent, and any tap on the row is forwarded to the shared adapter listener
 * as an add request.
 */
package com.soldador.ui.clip.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.main.R;
import com.soldador.ui.clip.ClipboardsAdapter;

public class AddClipBoardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ClipboardsAdapter.OnClipBoardClickListener mListener;

    public static AddClipBoardViewHolder newInstance(final ViewGroup parentViewGroup, final ClipboardsAdapter.OnClipBoardClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parentViewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_add_clipboard, parentViewGroup, false);
        return new AddClipBoardViewHolder(view, listener);
    }

    public AddClipBoardViewHolder(final View itemView, final ClipboardsAdapter.OnClipBoardClickListener listener) {
        super(itemView);
        mListener = listener;
        // The whole row is the click target, so there is no separate button to look up.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mListener.onAddClipboard();
    }
}
