/*
 * Binds one grid cell to either a magazine or an issue cover. newInstance inflates the cell
 * layout, and the private constructor looks up its views and installs one click handler, which
 * reads whichever of mMagazinePojo or mIssuePojo is set when the click happens. setupWithMagazine
 * and setupWithIssue each set the other pojo to null, so at most one is non-null and clicks follow
 * the latest bind. Both skip all work when bound again with an equal pojo.
 */
package com.soldador.ui.magazine.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.issues.IssuePojo;
import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.main.R;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.view.ReboundViewHolder;
import com.soldador.ui.guest.LockedCoverOverlay;
import com.soldador.ui.magazine.MagazinesAdapter;

public class MagazineViewHolder extends RecyclerView.ViewHolder {
    private final MagazinesAdapter.OnMagazineClickListener mListener;
    private IssueDraweeView mImageView;
    private ReboundViewHolder mReboundHolder;
    private MagazinePojo mMagazinePojo;
    private IssuePojo mIssuePojo;
    private TextView mPlaceholderTextView;
    private TextView mNewIconText;
    private LockedCoverOverlay mLockedCoverOverlay;

    /**
     * The 0.75 ratio only holds until the first bind, because both setup methods replace it with
     * the pojo's cover ratio.
     */
    public static MagazineViewHolder newInstance(ViewGroup parent, final MagazinesAdapter.OnMagazineClickListener listener) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_magazines, parent, false);
        return new MagazineViewHolder(layoutView, 0.75f, listener);
    }

    private MagazineViewHolder(View parent, float imageAspectRatio, final MagazinesAdapter.OnMagazineClickListener listener) {
        super(parent);

        mListener = listener;
        mImageView = parent.findViewById(R.id.magazine_image);
        mImageView.setAspectRatio(imageAspectRatio);
        mPlaceholderTextView = parent.findViewById(R.id.magazine_text_placeholder);
        mNewIconText = parent.findViewById(R.id.magazine_new_icon);
        mLockedCoverOverlay = parent.findViewById(R.id.magazine_locked_overlay);

        mReboundHolder = new ReboundViewHolder(parent);
        // A magazine goes to the adapter listener, and an issue opens the reader directly unless
        // it is locked, in which case this handler does nothing. A magazine bound with a null
        // listener reaches the issue branch, but mIssuePojo is null then, so nothing happens.
        mReboundHolder.setOnClickListener(view -> {
            if (mMagazinePojo != null && mListener != null) {
                mListener.onMagazineClicked(mMagazinePojo);
            } else if (mIssuePojo != null && !mIssuePojo.valLockedIssue()) {
                ZreaderLaunch.launchReadMagazineIntent(
                        AppActivity.get(), true, String.valueOf(mIssuePojo.valId()), null, -1);
            }
        });
    }

    public void setupWithMagazine(final MagazinePojo pojo) {
        // An equal pojo leaves the cell untouched, which avoids clearing and reloading the same
        // cover on repeated binds.
        if (mMagazinePojo != null && mMagazinePojo.equals(pojo)) {
            return;
        }

        mMagazinePojo = pojo;
        mIssuePojo = null;
        mLockedCoverOverlay.setVisibility(View.GONE);
        mPlaceholderTextView.setText(pojo.valName());
        mImageView.setAspectRatio((float)pojo.valCoverRatio());
        // Clearing first matters for recycled cells: with an empty cover URL no new load starts,
        // so the previous item's cover would otherwise stay on screen.
        mImageView.clearImage();
        if (!TextUtils.isEmpty(pojo.valCoverUrl())) {
            mImageView.setup(pojo.valCoverUrl(), pojo.valLatestIssueId());
        }
        if (pojo.isNew()) {
            mNewIconText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            mNewIconText.setVisibility(View.INVISIBLE);
        }
    }

    public void setupWithIssue(final IssuePojo pojo) {
        // Only mIssuePojo is compared; binding a magazine clears it, and binding an issue clears
        // mMagazinePojo, so clicks go to the issue.
        if (mIssuePojo != null && mIssuePojo.equals(pojo)) {
            return;
        }

        mMagazinePojo = null;
        mIssuePojo = pojo;
        // Gives a two-line placeholder, for example the magazine name on the first line and the
        // issue name on the second.
        mPlaceholderTextView.setText(mIssuePojo.valMagazineName() + "\n" + mIssuePojo.valName());
        mImageView.setAspectRatio((float)pojo.valCoverRatio());
        mImageView.clearImage();
        if (!TextUtils.isEmpty(pojo.valCover())) {
            mImageView.setup(pojo.valCover(), pojo.valId());
        }

        // Locked issues show the overlay, which is given the issue id; the same locked flag also
        // stops the reader launch in the click handler.
        if (mIssuePojo.valLockedIssue()) {
            mLockedCoverOverlay.setVisibility(View.VISIBLE);
            mLockedCoverOverlay.setIssueId(mIssuePojo.valId());
        } else {
            mLockedCoverOverlay.setVisibility(View.GONE);
        }
    }
}
