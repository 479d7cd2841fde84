/*
 * Shows the clips of one clipboard in a staggered grid with swipe-to-refresh and paged loading.
 * onCreateView builds the list (adapter, layout manager, padding, pagination listener);
 * onViewCreated sends the first request and registers for clip data store changes. getClips sends
 * requests through StDataStore, and results come back on the UI handler to mClipDataStoreCallback,
 * which passes them to onGetClips, where mLastPage decides between replacing and appending adapter
 * data. Live changes reach mClipChangesListener and go to upsertClipPojo or removeClip. mLastPage
 * is shared state: pagination raises it, refresh resets it to 1, and a failed remote page while
 * online lowers it again.
 */
package com.soldador.ui.clip;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.main.DashboardActivity;
import com.soldador.main.R;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.datastore.DataStoreChange;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.DataStoreResult;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.IDataStoreChangesListener;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;
import com.soldador.ui.base.BaseMainFragment;
import com.soldador.ui.base.PaginationScrollListener;
import com.soldador.ui.general.SubscriptionBanner;
import com.soldador.ui.main.MainCanvas;

import java.util.List;

/**
 * Show clips
 */
public class ClipsFragment extends BaseMainFragment implements
        SwipeRefreshLayout.OnRefreshListener, ClipsAdapter.OnClipClickListener {

    /**
     * Sent as the count filter of each request; a remote page reported as shorter than this ends
     * pagination in onGetClips.
     */
    private static final int CLIPS_PAGINATION_BUNCH = 30;

    private ClipsAdapter mAdapter;

    private StaggeredGridLayoutManager mLayoutManager;

    private View mMainLoading;
    private SwipeRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;
    
    protected MainCanvas mMainCanvas;
    
    protected Context mContext;
    
    protected Handler mUiHandler;
    
    private View mRoot;
    
    private PaginationScrollListener mPaginationScrollListener;

    /**
     * Bottom padding taken from the layout, read once while still -1, so each banner update adds
     * the banner height to this base instead of stacking on an already padded value.
     */
    private int mRecyclerViewBottomPadding = -1;

    /**
     * 1-based page of the latest request; page 1 replaces the adapter data, later pages are
     * appended.
     */
    private int mLastPage = 1;

    private ClipBoardPojo mClipBoardPojo;
    
    /**
     * Stays true until the first remote result arrives, so an error toast is held back when the
     * device is offline on the first load.
     */
    private boolean mInitialRequest = true;

    /**
     * getClips reads the board id, so the board must be set before onViewCreated runs; this
     * factory sets both it and the canvas.
     */
    public static ClipsFragment newInstance(MainCanvas for_mainCanvas, ClipBoardPojo clipBoardPojo) {
        ClipsFragment clipsFragment = new ClipsFragment();
        clipsFragment.setMainCanvas(for_mainCanvas);
        clipsFragment.setClipBoardPojo(clipBoardPojo);
        return clipsFragment;
    }

    public void setMainCanvas(MainCanvas for_mainCanvas) {
        mMainCanvas = for_mainCanvas;
    }

    /**
     * Sets clip board pojo pojo.
     *
     * @param for_clipBoardPojo the for clip board pojo
     */
    public void setClipBoardPojo(ClipBoardPojo for_clipBoardPojo) {
        mClipBoardPojo = for_clipBoardPojo;
    }

    public ClipBoardPojo getClipBoardPojo() {
        return mClipBoardPojo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        mContext = getActivity();
        mUiHandler = AppActivity.getUiHandler();

        mRoot = inflater.inflate(R.layout.fragment_clips, container, false);

        // setupList looks every view up through mRoot, so the inflated root has to be stored
        // first.
        setupList();

        return mRoot;
    }
    
    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
        StSegment.track("Viewed Clip Board");
        // Passing true lets page 1 ask the cache before the network, so stored clips can show
        // while the remote request runs.
        getClips(true);
        listenToClipsEvents();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The real screen width can change on rotation, so the span count is computed again.
        setupLayoutManager();
    }

    @Override
    protected void onBannerSizeUpdated(int bannerHeight) {
        super.onBannerSizeUpdated(bannerHeight);
        setListPadding();
    }

    private void setupList() {

        final View emptyView = mRoot.findViewById(R.id.clips_empty_view);
        mMainLoading = mRoot.findViewById(R.id.clips_load_spinner);
        mRefreshLayout = mRoot.findViewById(R.id.clips_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = mRoot.findViewById(R.id.clips_list);
        // The adapter is kept across view recreation; only its listener is pointed back at this
        // fragment, so loaded clips survive.
        if (mAdapter == null) {
            mAdapter = new ClipsAdapter(this);
        } else {
            mAdapter.setListener(this);
        }
        mAdapter.setEmptyView(emptyView);
        mRecyclerView.setAdapter(mAdapter);
        setupLayoutManager();
        setListPadding();
        // Calls paginateOldClips when scrolling nears the end, until setReachedEnd(true) is
        // called.
        mPaginationScrollListener = new PaginationScrollListener(mRecyclerView) {
            @Override
            public void onPaginate() {
                paginateOldClips();
            }
        };
    }

    private void setupLayoutManager() {
        // clipSpanCount divides the width by a column of 300 dip plus half of 10 dip and never
        // returns less than 2; a width of three columns gives 3 spans, any width under two columns
        // gives 2.
        int spans = HlpClipMain.clipSpanCount(CompatScreen.getDeviceRealScreenSize(mContext).x);
        // A new manager is made when none exists or the RecyclerView holds another one; otherwise
        // only the span count changes and the pagination listener refreshes its data.
        if (mLayoutManager == null || mRecyclerView.getLayoutManager() != mLayoutManager) {
            mLayoutManager = new StaggeredGridLayoutManager(
                    spans, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            mLayoutManager.setSpanCount(spans);
            if (mPaginationScrollListener != null) {
                mPaginationScrollListener.refreshData();
            }
        }
    }

    private void setListPadding() {
        // Padding for the banner is only applied inside DashboardActivity.
        if (!(AppActivity.get() instanceof DashboardActivity)) {
            return;
        }
        int recyclerViewTopPadding = mRecyclerView.getPaddingTop();
        int recyclerViewLeftPadding = mRecyclerView.getPaddingLeft();
        int recyclerViewRightPadding = mRecyclerView.getPaddingRight();
        if (mRecyclerViewBottomPadding == -1) {
            mRecyclerViewBottomPadding = mRecyclerView.getPaddingBottom();
        }
        // With a base bottom padding of 16 and a banner of 50 the padding becomes 66; a later
        // banner height of 0 brings it back to 16.
        mRecyclerView.setPadding(
                recyclerViewLeftPadding,
                recyclerViewTopPadding,
                recyclerViewRightPadding,
                mRecyclerViewBottomPadding + SubscriptionBanner.getBannerHeight()
        );
    }

    private void listenToClipsEvents() {
        StDataStore.eventRegisterDataChange(
                ClipDataStore.class, new int[]{mCustomGroupId, AppActivity.getActivityId()}, mClipChangesListener);
    }

    @Override
    public void onRefresh() {
        // Swipe refresh skips the cache and asks the network only.
        doRefresh(false);
    }

    public void doRefresh(boolean fromCache) {
        // The page is reset before getClips so the page-1 path runs and the data is replaced
        // rather than appended.
        mLastPage = 1;
        mPaginationScrollListener.setReachedEnd(false);
        mRecyclerView.scrollToPosition(0);
        getClips(fromCache);
    }

    private void paginateOldClips() {
        // Raised before the request; onGetClips lowers it again if this remote page fails while
        // online.
        mLastPage++;
        StLog.log(getClass(), "Getting clips page", mLastPage);
        getClips(true);
    }

    @Override
    public void onClipClicked(ClipPojo clipPojo) {
        ClipControlDialog clipControlDialog = new ClipControlDialog(2, clipPojo, null, mMainCanvas);
        clipControlDialog.show();
    }

    public void setMainLoading(boolean state) {
        if (state) {
            // Posted to the view's message queue, so the spinner is brought forward and started
            // after the current pass instead of at once.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.bringToFront();
                    mRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            // Hides the first-load spinner and shows the list.
            mMainLoading.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    // GETTING DATA --------------------------------------------------------------------------------

    /**
     * Requests the clips of the current page. On the first page with for_fromCache set,
     * a local request is sent before the remote one.
     */
    private void getClips(boolean for_fromCache) {
        // Show loading screen.
        if (mLastPage == 1 && ((mAdapter == null) || mAdapter.isEmpty())) {
            // The full-screen spinner is used only for an empty first page; otherwise the adapter
            // shows its own loading item.
            setMainLoading(true);
        } else if (mAdapter != null) {
            mAdapter.setLoadingMode(true);
        }
        ClipOperationParam operationParam = new ClipOperationParam()
                .setClipboardFilter(mClipBoardPojo.valId())
                .setPageFilter(mLastPage)
                .setCountFilter(CLIPS_PAGINATION_BUNCH)
                .setCreationOrder();
        // Both requests share the same param and callback, so for page 1 with the cache enabled
        // the callback can run twice.
        if (mLastPage == 1 && for_fromCache) {
            StDataStore.eventSend(ClipDataStore.class,
                    new DataStoreOperation(true, 1, operationParam),
                    mClipDataStoreCallback, mUiHandler);
        }
        StDataStore.eventSend(ClipDataStore.class,
                new DataStoreOperation(true, 6, operationParam),
                mClipDataStoreCallback, mUiHandler);
    }

    /**
     * The data store callback.
     */
    private IDataStoreCallback<ClipOperationParam, ClipPojo> mClipDataStoreCallback =
            new IDataStoreCallback<ClipOperationParam, ClipPojo>() {
                @Override
                public void callback(DataStoreResult<ClipOperationParam, ClipPojo> result) {
                    
                    // A result arriving after the fragment has left its activity is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // Mode 6 is the remote request.
                    boolean isRemoteRequest = (result.operation.mode == 6);
                    if (result.operation.isSuccess()) {
                        onGetClips(
                                result.data,
                                null,
                                isRemoteRequest,
                                ((ClipOperationParam) result.operation.param).isLessThanPerPage());
                    } else {
                        // A failure reaches onGetClips as a null list with the error message.
                        onGetClips(
                                null,
                                result.operation.getMessage(),
                                isRemoteRequest,
                                false);
                    }
                }
            };

    /**
     * Sets the clip data from a local or remote getClips operation.
     * This is used to add the clips into the fragment and call setMainLoading.
     *
     * @param for_clips      - the list of clips
     * @param for_msg        - message if the list is null
     * @param for_isFromNet  - if the list query was provided from the network
     * @param for_reachedEnd - if the retrieved clips are less than a page
     */
    private void onGetClips(List<ClipPojo> for_clips, String for_msg, boolean for_isFromNet, boolean for_reachedEnd) {
        if (for_clips != null) {

            // In case the query is less than a page, then end is reached;
            if (for_isFromNet && for_reachedEnd) {
                // Only a short remote page ends pagination; a short cached result may not be the
                // full set.
                mPaginationScrollListener.setReachedEnd(true);
            }
            // If these are the first clips we get - set them.
            if (mLastPage == 1) {
                // The second argument is true only for the cached result, after which loading mode
                // stays on because the remote result is still pending.
                mAdapter.setData(for_clips, !for_isFromNet);
                if (!for_isFromNet) {
                    mAdapter.setLoadingMode(true);
                }
            } else {
                mAdapter.appendData(for_clips);
            }

            // Set visibility for loading spinner or the received clips.
            if (!for_clips.isEmpty() || for_isFromNet) {
                // An empty cached result keeps the spinner, since the network may still deliver
                // clips; any remote result hides it.
                setMainLoading(false);
            }
        } else { // If clip list is null, then we have an error message.

            boolean isOnline = Ton.get().isOnline();

            // If we are offline - remove pagination loader. View error if required.
            if (!isOnline) {
                // Offline, the pagination loader is removed by marking the end; online, the page
                // is rolled back so the next scroll retries it, e.g. page 3 failing makes
                // mLastPage 2 and the next paginate asks for page 3 again.
                mPaginationScrollListener.setReachedEnd(true);
            } else {
                // If clips previously loaded - decrease the counter so we can retry paginating again.
                if (mLastPage > 1 && for_isFromNet) {
                    --mLastPage;
                }
            }
            setMainLoading(false);

            // The toast is shown in every case except being offline during the first load.
            if (for_msg != null && (!mInitialRequest || isOnline)) {
                Ton.get().showToast(for_msg, false, false);
            }
            mAdapter.setLoadingMode(false);
        }
        // Only a remote result ends the initial-request phase, whatever its outcome.
        if (for_isFromNet) {
            mInitialRequest = false;
        }
    }

    /**
     * Receive updates for clip pojo. Handle clip updates when this Fragment is opened.
     */
    private IDataStoreChangesListener<ClipPojo> mClipChangesListener =
            new IDataStoreChangesListener<ClipPojo>() {
                @Override
                public void onDataChanged(DataStoreChange<ClipPojo> change) {

                    // Changes covering several items are ignored; only single upserts or deletions
                    // are handled.
                    if (change.isMultiple()) {
                        return;
                    }

                    // Parse incoming clip pojo updates
                    if (!change.hasDeletions()) {
                        ClipPojo clipPojo = change.getUpsert();
                        if (mAdapter != null) {
                            // A clip whose board id no longer matches this board is removed by id;
                            // otherwise it is added or updated here.
                            if (clipPojo.valBoardId() != mClipBoardPojo.valId()) {
                                removeClip(clipPojo.valId());
                            } else {
                                upsertClipPojo(clipPojo);
                            }
                        }
                    } else {
                        removeClip(Integer.parseInt(change.getDeletionId()));
                    }
                }
            };

    /**
     * Handle updates to Clip Pojo.
     *
     * @param for_clipPojo clipPojo to handle.
     */
    private void upsertClipPojo(ClipPojo for_clipPojo) {
        // Matches by equals; a known clip is replaced only when its update time differs, an
        // unknown one is inserted at the top, and an identical one is left as is.
        ClipPojo oldClip = mAdapter.findElement(input -> input.equals(for_clipPojo) );
        if (oldClip != null && oldClip.valUpdatedAt() != for_clipPojo.valUpdatedAt()) {
            mAdapter.updateElement(for_clipPojo);
        } else if (oldClip == null) {
            mAdapter.addElement(0, for_clipPojo);
        }
    }

    /**
     * Find and remove clip from clips list.
     *
     * @param for_id the clip id to remove.
     */
    private void removeClip(int for_id) {
        if (mAdapter != null) {
            // Removes the clip whose id matches; nothing happens before the adapter exists.
            mAdapter.removeElement(input -> input.valId() == for_id);
        }
    }
}
