/*
 * Paged adapter for a magazine's title-info grid: a header bound to the magazine, plus one issue
 * cell per data entry. The magazine and the issue list can arrive in either order. Each one is
 * stored, and whichever setter runs second pushes the issues into the base adapter and returns its
 * result. When a year filter is applied, the newest issue already loaded stays at the front.
 */
package com.soldador.ui.titleinfo;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldador.datastore.issues.IssuePojo;
import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.ui.base.BasePaginationAdapter;
import com.soldador.ui.magazine.view.MagazineViewHolder;
import com.soldador.ui.titleinfo.view.CompactHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/*
* Adapter
*/

public class TitleInfoAdapter extends BasePaginationAdapter<IssuePojo> {

    // Magazine
    private MagazinePojo mMagazinePojo;
    // Configuration
    private boolean mPhoneMode;
    /**
     * Year passed with the last setIssues call; -1 until then.
     */
    private int mLastYearFilter = -1;
    // Issues
    private List<IssuePojo> mMagazineIssues;
    // Listeners
    private YearSelectionListener mListener;

    public TitleInfoAdapter(YearSelectionListener listener) {
        super(new ArrayList<IssuePojo>());
        mHeaderType = HeaderType.FirstDataHeader;
        mListener = listener;
    }

    public void setListener(YearSelectionListener listener) {
        mListener = listener;
    }

    /**
     * Stores the magazine and phone flag; returns false until issues have been set.
     */
    public synchronized boolean setData(MagazinePojo magazinePojo, boolean phoneMode) {
        mMagazinePojo = magazinePojo;
        mPhoneMode = phoneMode;

        if (mMagazineIssues != null) {
            return setData(mMagazineIssues);
        }
        return false;
    }

    /**
     * Removes every element after index 0, so element 0 survives a year change; a list of 0 or 1
     * elements is left alone.
     */
    public synchronized void clearIssues() {
        if (mData.size() > 1) {
            removeRange(1, mData.size());
        }
    }

    /**
     * With issues already loaded and a year set, the first stored issue is put in front of the new
     * list unless the list already starts with an equal issue. Example: stored [A, B], year 2015,
     * incoming [C, D] gives [A, C, D]; incoming [A, D] stays unchanged; null or empty gives [A].
     */
    public synchronized boolean setIssues(List<IssuePojo> magazineIssues, int filterYear) {
        if (mMagazineIssues != null && !mMagazineIssues.isEmpty() && filterYear > 0) {
            IssuePojo latestIssue = mMagazineIssues.get(0);
            List<IssuePojo> allIssues = new ArrayList<>();
            if (magazineIssues == null || magazineIssues.size() == 0 ||
                    latestIssue.equals(magazineIssues.get(0)) == false) {
                allIssues.add(latestIssue);
            }
            if (magazineIssues != null) {
                allIssues.addAll(magazineIssues);
            }
            magazineIssues = allIssues;
        }
        mLastYearFilter = filterYear;
        mMagazineIssues = magazineIssues;

        if (mMagazinePojo != null) {
            return setData(mMagazineIssues);
        }
        return false;
    }

    @Override
    public int getDataViewType(int position) {
        // A single view type: every data cell is a magazine cell.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return MagazineViewHolder.newInstance(parent, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new CompactHeaderViewHolder(parent.getContext());
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int posInData) {
        if (holder instanceof MagazineViewHolder) {
            IssuePojo issue = mData.get(posInData);
            MagazineViewHolder viewHolder = (MagazineViewHolder) holder;
            viewHolder.setupWithIssue(issue);
        }
    }

    /**
     * The header shows only the magazine, not any issue data.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        CompactHeaderViewHolder viewHolder = (CompactHeaderViewHolder) holder;
        viewHolder.loadData(mMagazinePojo);
    }

    public interface YearSelectionListener {

        void onYearSelected(int filterYear);

        void onAllYearsSelected();
    }
}
