package com.soldador.ui.base;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    

    // -------------------------------------------------------------------------------------------------------
    // XX: TYPEDEF INTERFACES
    // -------------------------------------------------------------------------------------------------------

    // Must be implemented by an adapter in order to use PaginationScrollListener
    public interface AdapterWithLoading {

        void setLoadingMode(boolean loadingMode);

        boolean isLoadingMode();
    }



    // -------------------------------------------------------------------------------------------------------
    // XX: STATIC VARIABLES
    // -------------------------------------------------------------------------------------------------------

    private static final int ROWS_BEFORE_PAGINATION = 3;



    // -------------------------------------------------------------------------------------------------------
    // XX: VARIABLES
    // -------------------------------------------------------------------------------------------------------

    private AdapterWithLoading mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    // This variable decides how many rows of elements needs to be shown after top/bottom (depending on
    // if the display direction is vertical or horizontal) to trigger new pagination load.
    private int mDeltaElements = 1;
    private boolean mReachedEnd;



    // -------------------------------------------------------------------------------------------------------
    // XX: CONSTRUCTOR
    // -------------------------------------------------------------------------------------------------------
    
    public PaginationScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() == null) {
            throw new IllegalArgumentException("RecyclerView must have an Adapter before setting it to PaginationScrollListener");
        }
        else if (recyclerView.getLayoutManager() == null) {
            throw new IllegalArgumentException("RecyclerView must have a LayoutManager before setting it to PaginationScrollListener");
        }
        else if (!(recyclerView.getAdapter() instanceof AdapterWithLoading)) {
            // Any adapter that implements AdapterWithLoading passes this check.
            throw new IllegalArgumentException("RecyclerView must have an Adapter that extends BasePaginationAdapter");
        }
        
        this.mAdapter = (AdapterWithLoading) recyclerView.getAdapter();
        this.mLayoutManager = recyclerView.getLayoutManager();
        
        refreshData();

        recyclerView.addOnScrollListener(this);
    }



    // Adapter may be changed
    public void setAdapter(AdapterWithLoading adapter) {
        this.mAdapter = adapter;
    }

    // LayoutManager may be changed and we need to refresh the paginator in that case
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        refreshData();
    }
    
    // Must be called if LayoutManager's related data has changed
    public void refreshData() {
        if (mLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            // Grids trigger loading a set number of rows early. For example, 3 rows with a span
            // count of 2 means 6 elements.
            mDeltaElements = ROWS_BEFORE_PAGINATION * gridLayoutManager.getSpanCount();
        }
        else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
            mDeltaElements = ROWS_BEFORE_PAGINATION * staggeredGridLayoutManager.getSpanCount();
        }
        else {
            // Linear layouts use a fixed threshold of 4 items.
            mDeltaElements = 4;
        }
    }

    // If we have no more data to paginate it, set this to true
    public void setReachedEnd(boolean reachedEnd) {
        this.mReachedEnd = reachedEnd;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A layout pass calls this with (0, 0) from inside the layout, where the adapter must not
        // change (RecyclerView loses that change): only scrolls paginate.
        if (dx == 0 && dy == 0) {
            return;
        }

        // Is there even anything to load
        if (mReachedEnd) {
            return;
        }

        // Are we already loading
        if (mAdapter == null || mAdapter.isLoadingMode()) {
            return;
        }

        // Check if we should trigger new pagination load
        if (mLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
            // Triggers when the last visible item is within mDeltaElements of the end. Loading
            // mode has to be set during onPaginate, otherwise every scroll event calls it again.
            if (linearLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - mDeltaElements) {
                // Attempt to paginate
                onPaginate();
            }
        }
        else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
            int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            // The check passes if any span's last visible item is near the end.
            for (int position : lastVisibleItemPositions) {
                if (position >= mLayoutManager.getItemCount() - mDeltaElements) {
                    // Attempt to paginate
                    onPaginate();
                    return;
                }
            }
        }
    }



    // -------------------------------------------------------------------------------------------------------
    // XX: ABSTRACT METHODS
    // -------------------------------------------------------------------------------------------------------

    public abstract void onPaginate();

}
