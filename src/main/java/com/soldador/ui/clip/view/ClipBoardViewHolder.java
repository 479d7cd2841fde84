/*
 * Binds one clipboard to a list row that shows its title and up to four preview clip images. If
 * the previews are still loading, setupWithClipboard shows a spinner and registers the holder as
 * the board's preview listener, which later calls onPreviewClipsReady. Otherwise it renders the
 * previews at once. Because rows are recycled, the holder keeps only one board registered at a
 * time. Taps on the row open the board and taps on the edit button edit it, both through the
 * adapter listener.
 */
package com.soldador.ui.clip.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.main.R;
import com.soldador.support.view.ReboundViewHolder;
import com.soldador.ui.clip.ClipboardsAdapter;
import com.soldador.ui.general.SoldadorLoading;

import java.util.ArrayList;
import java.util.List;

public class ClipBoardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ClipBoardPojo.ClipBoardPreviewClipsListener {

    private ClipboardsAdapter.OnClipBoardClickListener mListener;
    private ClipBoardPojo mClipBoardPojo;
    private ReboundViewHolder mReboundHolder;

    private TextView mClipboardTitle;
    private SoldadorLoading mLoadingView;
    private View mPlaceholderView;

    /**
     * Filled in slot order by the constructor: index 0 is the main image and indexes 1 to 3 sit
     * inside the secondary container.
     */
    private List<ClipDraweeImage> mClipImages = new ArrayList<>(4);
    private View mSecondaryImagesContainer;

    public static ClipBoardViewHolder newInstance(final ViewGroup parentViewGroup, final ClipboardsAdapter.OnClipBoardClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parentViewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_clipboard, parentViewGroup, false);
        return new ClipBoardViewHolder(view, listener);
    }

    public ClipBoardViewHolder(final View itemView, final ClipboardsAdapter.OnClipBoardClickListener listener) {
        super(itemView);
        mListener = listener;

        mClipboardTitle = (TextView) itemView.findViewById(R.id.clipboard_title);
        itemView.findViewById(R.id.clipboard_edit_btn).setOnClickListener(this);
        mLoadingView = (SoldadorLoading) itemView.findViewById(R.id.clipboard_loading);
        mPlaceholderView = itemView.findViewById(R.id.clipboard_empty_view);
        mClipImages.add((ClipDraweeImage) itemView.findViewById(R.id.clipboard_main_image));
        mClipImages.add((ClipDraweeImage) itemView.findViewById(R.id.clipboard_image_two));
        mClipImages.add((ClipDraweeImage) itemView.findViewById(R.id.clipboard_image_three));
        mClipImages.add((ClipDraweeImage) itemView.findViewById(R.id.clipboard_image_four));
        mSecondaryImagesContainer = itemView.findViewById(R.id.clipboard_secondary_images_container);

        mReboundHolder = new ReboundViewHolder(itemView);
        mReboundHolder.setOnClickListener(this);
    }

    public void setupWithClipboard(final ClipBoardPojo clipBoard) {
        // A recycled row may still be registered with the board it showed before; without this the
        // old board's ready callback would redraw this row with that board's images.
        if(mClipBoardPojo != null) {
            mClipBoardPojo.removePreviewClipsListener(this);
        }

        mClipBoardPojo = clipBoard;

        mClipboardTitle.setText(mClipBoardPojo.valName());

        if(!mClipBoardPojo.arePreviewClipsReady()) {
            mLoadingView.setVisibility(View.VISIBLE);
            mPlaceholderView.setVisibility(View.GONE);
            // Clears the previous board's images so they do not show while the new previews load.
            clearImages();
            mClipBoardPojo.setPreviewClipsListener(this);
        } else {
            onPreviewClipsReady();
        }
    }

    @Override
    public void onPreviewClipsReady() {
        mLoadingView.setVisibility(View.GONE);

        List<ClipPojo> previewClips = mClipBoardPojo.getPreviewClips();

        // Both a missing and an empty preview list show the placeholder.
        if(previewClips == null || previewClips.isEmpty()) {
            setEmptyState();
        } else {
            setupImages(previewClips);
        }
    }

    private void setupImages(final List<ClipPojo> clips) {
        mPlaceholderView.setVisibility(View.GONE);

        int i = 0;

        // Fills at most as many slots as there are image views, and extra clips are ignored; for
        // example, three clips fill slots 0 to 2 and leave i at 3.
        for(; i < clips.size() && i < mClipImages.size(); ++i) {
            ClipDraweeImage image = mClipImages.get(i);
            image.setupFromClip(clips.get(i), false);
            image.setVisibility(View.VISIBLE);
        }

        // With a single clip only the main image is shown, so the secondary container is hidden;
        // for two or more it stays visible.
        if(i == 1) {
            mSecondaryImagesContainer.setVisibility(View.GONE);
        } else {
            mSecondaryImagesContainer.setVisibility(View.VISIBLE);
        }

        // Continues from where the first loop stopped and hides the slots that got no clip, such
        // as only slot 3 in the three-clip case.
        for(; i < mClipImages.size(); ++i) {
            mClipImages.get(i).setVisibility(View.GONE);
        }
    }

    private void setEmptyState() {
        mPlaceholderView.setVisibility(View.VISIBLE);
        mSecondaryImagesContainer.setVisibility(View.GONE);

        for(ClipDraweeImage image : mClipImages) {
            image.setVisibility(View.GONE);
        }
    }

    private void clearImages() {
        for(ClipDraweeImage image : mClipImages) {
            image.clearImage();
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the row itself opens the board; the edit button is told apart by its id.
        if(view == itemView) {
            mListener.onClipBoardClicked(mClipBoardPojo);
        } else if(view.getId() == R.id.clipboard_edit_btn) {
            mListener.onClipBoardEdited(mClipBoardPojo);
        }
    }
}
