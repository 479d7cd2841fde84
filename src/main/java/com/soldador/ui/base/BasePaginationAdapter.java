/*
 * Keeps a list of data items behind a RecyclerView and adds up to two extra rows around it: an
 * optional header at position 0 and a loading row after the data while loading mode is on. Each
 * data method changes mData, sends the narrowest RecyclerView notification it can, translating
 * data indices to adapter positions through getGlobalPosition, and then calls checkEmptyView.
 * setData, appendData, updateElement and addElement first leave loading mode quietly, so the
 * loading row's removal is notified before the data change. Subclasses supply data view types,
 * holders and binding, while getItemViewType and onCreateViewHolder route header, loading and data
 * rows to the right callbacks.
 */
package com.soldador.ui.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.soldador.lib.happening.Run;
import com.soldador.main.R;
import com.soldador.support.app.iteration.Crawlable;
import com.soldador.support.app.iteration.CrawlableWithResult;
import com.soldador.support.app.iteration.StCrawlable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class BasePaginationAdapter<D> extends AnimationAdapter<ViewHolder> implements PaginationScrollListener.AdapterWithLoading {
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Loading and header rows use the fixed types 0 and 1, and data view types are offset by this
     * shift so a subclass returning 0 or 1 from getDataViewType does not collide with them; e.g.
     * data type 2 becomes 1002 and is turned back into 2 in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_SHIFT = 1000;


    
    // -------------------------------------------------------------------------------------------------------
    // XX: MEMBERS AND INIT
    // -------------------------------------------------------------------------------------------------------

    public enum HeaderType {
        None,
        StandaloneHeader, // Add a header to the recyclerview as a whole, NOT TO THE DATA, so cells must account for shifted global position (one data index points to one data position + 1)
        FirstDataHeader // Add a header as the first data cell, so cells does not have to account for shifted global position (one data index points to one data position)
    }

    protected View mEmptyView;  // This view will be shown if there is no data, and hidden if there is data.

    /**
     * The constructor replaces this list with its argument, so the adapter edits the caller's list
     * in place rather than a private copy.
     */
    protected List<D> mData = new ArrayList<>();
    /**
     * When true, getItemCount counts one extra row after the data and getItemViewType reports it
     * as VIEW_TYPE_LOADING.
     */
    protected boolean mLoadingMode;
    protected HeaderType mHeaderType = HeaderType.None;
    /**
     * Chooses how setData compares the old and new lists and whether it notifies only the changed
     * range or every common position.
     */
    private boolean mRequiredSameOrder = true;
    private final int mLoadingLayoutRes;

    public BasePaginationAdapter(List<D> data, int loadingLayoutRes) {
        mData = data;
        // A non-positive resource id, such as the -1 passed by the one-argument constructor, falls
        // back to the generic loading layout.
        mLoadingLayoutRes = loadingLayoutRes <= 0 ? R.layout.item_generic_loading : loadingLayoutRes;

        // Set animator style
        setInterpolator(new DecelerateInterpolator());
        setDuration(400);
    }

    public BasePaginationAdapter(List<D> data) {
        this(data, -1);
    }

    // XX: Optional override to configure if an item is wide (can be used by LayoutManagers)
    public boolean isWideItem(int position) {
        // Loading and header rows report as wide so a layout manager can give them a whole row,
        // for example every span of a grid.
        int type = getItemViewType(position);
        return type == VIEW_TYPE_LOADING
                || type == VIEW_TYPE_HEADER;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    /**
     * Only a standalone header adds a row of its own, so switching between None and
     * FirstDataHeader sends no notification.
     */
    public void setHeader(HeaderType headerType) {
        if (mHeaderType == headerType) {
            return;
        }
        // Notification follows the standalone state only; e.g. None to StandaloneHeader inserts
        // position 0 and shifts every data row down by one.
        boolean wasShown = mHeaderType == HeaderType.StandaloneHeader;
        mHeaderType = headerType;
        boolean isShown = mHeaderType == HeaderType.StandaloneHeader;
        
        if (wasShown != isShown) {
            if (isShown) {
                this.notifyItemInserted(0); // Make sure this action is known by the adapter
            }
            else {
                this.notifyItemRemoved(0); // Make sure this action is known by the adapter
            }
        }
    }

    private boolean hasHeader() {
        // True for both header kinds, because both make position 0 a header row in getItemViewType
        // and onBindViewHolder, although only the standalone kind adds a row to the count.
        return mHeaderType == HeaderType.StandaloneHeader
                || mHeaderType == HeaderType.FirstDataHeader;
    }


    
    // -------------------------------------------------------------------------------------------------------
    // XX: INTERFACE METHODS
    // -------------------------------------------------------------------------------------------------------
    
    @Override
    public void setLoadingMode(boolean loadingMode) {
        // Entry point used through AdapterWithLoading; unlike the internal calls from data methods
        // it also refreshes the empty view.
        setLoadingMode(loadingMode, true);
    }

    @Override
    public boolean isLoadingMode() {
        return mLoadingMode;
    }
    
    
    
    // -------------------------------------------------------------------------------------------------------
    // XX: DATA METHODS
    // -------------------------------------------------------------------------------------------------------

    public boolean isEmpty() {
        return mData == null || mData.isEmpty();
    }

    public synchronized boolean setData(List<D> newData) {
        return this.setData(newData, false);
    }
    
    public synchronized boolean setData(List<D> newData, boolean forceFullUpdate) {
        boolean notified = false;

        // The loading row is dropped without touching the empty view, which checkEmptyView updates
        // once at the end.
        setLoadingMode(false, false);

        int oldItemCount = mData.size();
        // Old size minus new size, positive when the list shrinks: 4 old and 3 new give 1, and the
        // full-update path reports notified only in that case.
        int itemCountDiff = mData.size() - newData.size();

        if (forceFullUpdate) {
            mData.clear();
            mData.addAll(newData);
            
            notifyDataSetChanged();
            notified = itemCountDiff > 0;
        }
        else {
            // Index where the old and new lists first differ, used below as the length of the
            // prefix that is kept as it is.
            int byIndex = StCrawlable.getFirstDifferentIndex(mData, newData, null, mRequiredSameOrder, newData.size() - 1);
            int sameEnded = byIndex;

            // Drop everything after the unchanged part
            List<D> tailList;
            // Trace: old [a,b,c,d] and new [a,b,x] with sameEnded 2 clear c and d from mData
            // through the sublist view, then append x, leaving [a,b,x]; when sameEnded reaches the
            // end of mData the new items are appended to mData directly.
            if (sameEnded < mData.size()) {
                tailList = mData.subList(sameEnded, mData.size());
                tailList.clear();
            }
            else {
                tailList = mData;
            }
            // Append the new data (that is new)
            if (sameEnded < newData.size()) {
                tailList.addAll(newData.subList(sameEnded, newData.size()));
            }
            
            // Notify the change
            // 1: Remove
            if (itemCountDiff > 0) {
                // Positions are in the new layout: in the example one row is removed at global
                // position 3, or 4 under a standalone header.
                notifyItemRangeRemoved(getGlobalPosition(newData.size()), itemCountDiff);
                notified = true;
            }
            // 2: Change
            if (mRequiredSameOrder) {
                // Positions from sameEnded up to the end of the shorter list hold different items;
                // in the example min(4,3) minus 2 gives one change at position 2.
                int itemsToChange = Math.min(oldItemCount, newData.size()) - sameEnded;
                if (itemsToChange > 0) {
                    notifyItemRangeChanged(getGlobalPosition(sameEnded), itemsToChange);
                    notified = true;
                }
            }
            else {
                // Notify that all common items has changed
                int commonItemsCount = Math.min(oldItemCount, newData.size());
                // Without the same-order rule the prefix length does not locate the changes, so
                // every position common to both lists is notified.
                notifyItemRangeChanged(getGlobalPosition(0), commonItemsCount);
            }
            // 3: Insert
            itemCountDiff = newData.size() - oldItemCount;
            if (itemCountDiff > 0) {
                notifyItemRangeInserted(getGlobalPosition(oldItemCount), itemCountDiff);
                notified = true;
            }
        }

        checkEmptyView();
        return notified;
    }

    public synchronized void appendData(List<D> dataToAppend) {
        setLoadingMode(false, false);

        int oldItemCount = mData.size();

        // Add data
        mData.addAll(dataToAppend);

        // Notify that data was added
        notifyItemRangeInserted(getGlobalPosition(oldItemCount), dataToAppend.size());

        checkEmptyView();
    }

    public synchronized boolean updateElement(D element) {
        setLoadingMode(false, false);

        CrawlableWithResult<D, Boolean> updater = new CrawlableWithResult<D, Boolean>() {
            @Override
            public Crawlable.Action iterate(int loc, D iterationElement, Iterator<D> iterator) {
                // Matching uses equals, the stored instance is replaced by the passed one and only
                // the first match is updated; the cast needs the iterator handed over by
                // StCrawlable to be a ListIterator.
                if (iterationElement.equals(element)) {
                    ((ListIterator<D>) iterator).set(element);
                    BasePaginationAdapter.this.notifyItemChanged(getGlobalPosition(loc)); // Make sure this action is known by the adapter
                    setResult(true);
                    return Crawlable.Action.StopIterating;
                }
                return Crawlable.Action.KeepIterating;
            }
        };
        // Starts at false so the method returns false when no stored item equals element.
        updater.setResult(false);
        StCrawlable.<D>iterate(mData, updater);

        checkEmptyView();

        return updater.getResult();
    }

    public synchronized void addElement(int position, D element) {
        setLoadingMode(false, false);

        // Out-of-range positions are ignored after loading mode has already been cleared; a
        // position equal to the size appends.
        if (position < 0 || position > mData.size()) {
            return;
        }

        // Add data
        mData.add(position, element);

        // Notify that data was added
        notifyItemInserted(getGlobalPosition(position));

        checkEmptyView();
    }

    public synchronized void removeElement(Run<Boolean, D> compareFun) {
        // Only the first item for which compareFun returns true is removed, and loading mode is
        // left as it is.
        StCrawlable.<D>iterate(mData, (loc, iterationElement, iterator) -> {
            if (compareFun.r(iterationElement)) {
                iterator.remove();
                BasePaginationAdapter.this.notifyItemRemoved(getGlobalPosition(loc)); // Make sure this action is known by the adapter
                return Crawlable.Action.StopIterating;
            }

            return Crawlable.Action.KeepIterating;
        });

        checkEmptyView();
    }

    public synchronized D findElement(Run<Boolean, D> compareFun) {
        CrawlableWithResult<D, D> result = new CrawlableWithResult<D, D>() {
            @Override
            public Crawlable.Action iterate(int loc, D iterationElement, Iterator<D> iterator) {
                if (compareFun.r(iterationElement)) {
                    setResult(iterationElement);
                    return Crawlable.Action.StopIterating;
                }

                return Crawlable.Action.KeepIterating;
            }
        };
        StCrawlable.<D>iterate(mData, result);
        // If no item matches, setResult is never called and whatever the result object held
        // initially is returned.
        return result.getResult();
    }

    public synchronized void removeRange(int fromIndex, int toIndex) {
        // fromIndex is inclusive and toIndex exclusive, e.g. (2, 5) removes three items; subList
        // throws IllegalArgumentException when fromIndex exceeds toIndex.
        if (fromIndex < 0 || toIndex > mData.size()) {
            return;
        }

        mData.subList(fromIndex, toIndex).clear();

        int changedRange = toIndex - fromIndex;
        notifyItemRangeRemoved(getGlobalPosition(fromIndex), changedRange);

        checkEmptyView();
    }

    // Call if we are unsure whether the empty view should be shown or hidden
    protected void checkEmptyView() {
        if (mEmptyView != null) {
            // getItemCount also counts header and loading rows, so a standalone header or a
            // loading row hides the empty view even with no data.
            if (this.getItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void setLoadingMode(boolean loadingMode, boolean checkEmptyView) {
        if (mLoadingMode != loadingMode) {
            mLoadingMode = loadingMode;
            if (loadingMode) {
                // The flag is set first, so getItemCount already includes the loading row and its
                // last index is that row: 10 items give 11 rows and an insertion at 10.
                notifyItemInserted(getItemCount() - 1);
            }
            else {
                // With the flag cleared getItemCount no longer counts the row, so it equals the
                // position the row had: 10 items remove position 10.
                notifyItemRemoved(getItemCount());
            }
        }
        if (checkEmptyView) {
            checkEmptyView();
        }
    }

    private int getDataPosition(int position) {
        // Adapter position to data index: under a standalone header position 1 is data 0, while
        // FirstDataHeader keeps them equal because its header is the first data cell.
        return mHeaderType == HeaderType.StandaloneHeader ?
                position - 1 : position;
    }

    private int getGlobalPosition(int position) {
        // Inverse of getDataPosition, used for every notification, so data index 3 becomes
        // position 4 under a standalone header.
        return mHeaderType == HeaderType.StandaloneHeader ?
                position + 1 : position;
    }
    
    
    
    // -------------------------------------------------------------------------------------------------------
    // XX: ADAPTER METHODS
    // -------------------------------------------------------------------------------------------------------

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is a header for both header kinds and is checked before data, so with
        // FirstDataHeader data index 0 is shown as the header row.
        if (position == 0 && hasHeader()) {
            return VIEW_TYPE_HEADER;
        }
        else if (position >= getGlobalPosition(getItemsSize())) {
            return VIEW_TYPE_LOADING;
        }
        else {
            return VIEW_TYPE_SHIFT + getDataViewType(getDataPosition(position));
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mLoadingLayoutRes, parent, false);
            return new LoadingViewHolder(v);
        }
        else if (viewType == VIEW_TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent);
        }
        else {
            // Removes the shift added in getItemViewType so subclasses see their own view type
            // values.
            return onCreateDataViewHolder(parent, viewType - VIEW_TYPE_SHIFT);
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        if (hasHeader() && position == 0) {
            onBindHeaderViewHolder(holder);
        }
        else if (getDataPosition(position) < mData.size()) {
            onBindDataViewHolder(holder, getDataPosition(position));
        }
    }

    @Override
    public final int getItemCount() {
        // Example: 10 items in loading mode with a standalone header give 12 rows, namely header,
        // data and loading row.
        int itemsSize = getItemsSize();
        if (mLoadingMode) {
            itemsSize++;
        }
        return mHeaderType == HeaderType.StandaloneHeader ? itemsSize + 1 : itemsSize;
    }

    /**
     * Overridable data row count on which getItemCount and getItemViewType build.
     */
    protected int getItemsSize() {
        return mData.size();
    }

    @Override
    protected Animator[] getAnimatorsBottom(View view) {
        // Rows start shifted down by half their measured height and slide up to their place, or
        // start without offset while not yet measured.
        return new Animator[] {
                ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() / 2 : 0f, 0f)
        };
    }

    @Override
    protected Animator[] getAnimatorsTop() {
        // No animators are supplied for the top direction.
        return null;
    }



    // -------------------------------------------------------------------------------------------------------
    // XX: ABSTRACT
    // -------------------------------------------------------------------------------------------------------

    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Returns no holder by default, so a subclass that sets a header type overrides this
        // together with onBindHeaderViewHolder.
        return null;
    }
    public abstract ViewHolder onCreateDataViewHolder(ViewGroup parent, int dataViewType);

    public void onBindHeaderViewHolder(ViewHolder holder) {}
    public abstract void onBindDataViewHolder(ViewHolder holder, int position);
    
    /**
     * Value per data index; getItemViewType adds VIEW_TYPE_SHIFT to it before RecyclerView sees
     * it.
     */
    public abstract int getDataViewType(int position);



    // -------------------------------------------------------------------------------------------------------
    // XX: VIEWHOLDERS
    // -------------------------------------------------------------------------------------------------------

    // Loading "pagination" view holder
    public static class LoadingViewHolder extends ViewHolder {
        /**
         * Holds the inflated loading layout; onBindViewHolder never binds it.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
