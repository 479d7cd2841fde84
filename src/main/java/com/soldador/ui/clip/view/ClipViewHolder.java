/*
 * Binds one clip to a list row: its description, its name, the clip image in full mode and an
 * optional cover image. The holder keeps the bound clip so that a tap reports that clip to the
 * adapter listener.
 */
package com.soldador.ui.clip.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.main.R;
import com.soldador.support.fresco.FrescoDraweeView;
import com.soldador.support.view.ReboundViewHolder;
import com.soldador.ui.clip.ClipsAdapter;
import com.soldador.ui.main.StMainStyle;

public class ClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ClipsAdapter.OnClipClickListener mListener;
    private ClipPojo mClipPojo;
    private ReboundViewHolder mReboundHolder;
    private ClipDraweeImage mClipImage;
    private FrescoDraweeView mCoverImage;
    private TextView mClipDescription, mClipInfo;

    public static ClipViewHolder newInstance(final ViewGroup parentViewGroup, final ClipsAdapter.OnClipClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parentViewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_clip, parentViewGroup, false);
        return new ClipViewHolder(view, listener);
    }

    public ClipViewHolder(final View itemView, final ClipsAdapter.OnClipClickListener listener) {
        super(itemView);
        mListener = listener;

        mClipImage = (ClipDraweeImage) itemView.findViewById(R.id.clip_image);
        mCoverImage = (FrescoDraweeView) itemView.findViewById(R.id.clip_cover_image);
        // The cover is fitted inside its box without cropping and given small rounded corners.
        mCoverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        mCoverImage.setCornerRadius(StMainStyle.DIP_2);
        mClipDescription = (TextView) itemView.findViewById(R.id.clip_description);
        mClipInfo = (TextView) itemView.findViewById(R.id.clip_info);

        mReboundHolder = new ReboundViewHolder(itemView);
        mReboundHolder.setOnClickListener(this);
    }

    public void setupWithClip(final ClipPojo clipPojo) {
        mClipPojo = clipPojo;

        // An empty or missing description hides the view so it takes no space; visibility is set
        // on both paths because rows are reused.
        if(TextUtils.isEmpty(mClipPojo.valDescription())) {
            mClipDescription.setVisibility(View.GONE);
        } else {
            mClipDescription.setVisibility(View.VISIBLE);
            mClipDescription.setText(mClipPojo.valDescription());
        }

        mClipInfo.setText(mClipPojo.valName());

        // Full mode makes the clip image take the clip's own aspect ratio and start loading at
        // once, even before the view is measured.
        mClipImage.setupFromClip(mClipPojo, true);

        // Without a cover URL the old cover is cleared, so a recycled row does not keep another
        // clip's cover.
        if(!TextUtils.isEmpty(mClipPojo.valCover())) {
            mCoverImage.setImageUrl(mClipPojo.valCover());
        } else {
            mCoverImage.clearImage();
        }
    }

    @Override
    public void onClick(View view) {
        mListener.onClipClicked(mClipPojo);
    }
}
