/*
 * Shows an issue cover image on top of FrescoDraweeView: setup stores the issue id and passes the
 * URL to the inherited setImageUrl loader. A failed load is only logged, so the view keeps
 * whatever it showed before.
 */
package com.soldador.ui.magazine.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.soldador.support.fresco.FrescoDraweeView;
import com.soldador.support.log.StLog;

public class IssueDraweeView extends FrescoDraweeView {
    private int mIssueId;

    @Override
    protected void onImageFailed(Throwable throwable) {
        StLog.log(getClass(), "onFailure");
    }

    public IssueDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public IssueDraweeView(Context context) {
        super(context);
    }

    public IssueDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IssueDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * MagazineViewHolder calls this after clearImage each time a cell is bound to a pojo with a
     * non-empty cover URL.
     */
    public void setup(String dataUri, int issueId) {
        mIssueId = issueId;
        setImageUrl(dataUri);
    }
}
