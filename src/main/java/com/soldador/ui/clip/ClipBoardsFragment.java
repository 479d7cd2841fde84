/*
 * Shows the user's clip boards in a paged grid and opens one in a ClipsFragment layered over the
 * list when it is tapped. getClipBoards sends data-store operations, and their results come back
 * on mUiHandler through mClipboardsDataStoreCallback into onGetClipboards. That method fills or
 * appends to ClipboardsAdapter and updates the loading, tutorial and pending-board state.
 * mLastPage is shared state: doRefresh resets it to 1, paginateOldClipboards raises it, and a
 * failed page lowers it again. Add, edit and delete go through EditClipBoardDialog, send
 * data-store events and update the adapter at once, while outside changes arrive through
 * mClipboardChangesListener.
 */
package com.soldador.ui.clip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldador.datastore.clips.ClipBoardDataStore;
import com.soldador.datastore.clips.ClipBoardOperationParam;
import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Run;
import com.soldador.main.DashboardActivity;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.IDataStoreChangesListener;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;
import com.soldador.support.view.HeaderRefreshLayout;
import com.soldador.ui.base.BaseMainFragment;
import com.soldador.ui.base.PaginationScrollListener;
import com.soldador.ui.clip.view.EditClipBoardDialog;
import com.soldador.ui.general.SubscriptionBanner;
import com.soldador.ui.main.MainCanvas;

import java.util.List;

/*
*   Main view for showing of the clip-boards in the Z canvas.
 */
public class ClipBoardsFragment extends BaseMainFragment
        implements SwipeRefreshLayout.OnRefreshListener, ClipboardsAdapter.OnClipBoardClickListener {

    // Constants
    private static final int CLIPBOARDS_PAGINATION_BUNCH = 100;

    // Static

    public static ClipBoardsFragment newInstance(MainCanvas mainCanvas) {
        // Passes -1 so that no board is queued to open.
        return newInstance(mainCanvas, -1);
    }

    public static ClipBoardsFragment newInstance(MainCanvas mainCanvas, int clipBoardIdToOpen) {
        ClipBoardsFragment clipboardsFragment = new ClipBoardsFragment();
        clipboardsFragment.setMainCanvas(mainCanvas);
        // Only positive ids are stored. Zero or a negative id leaves mClipboardToOpen at -1, which
        // checkPendingBoard treats as nothing pending.
        if (clipBoardIdToOpen > 0) {
            clipboardsFragment.setClipboardToOpen(clipBoardIdToOpen);
        }
        return clipboardsFragment;
    }

    // Fields
    protected Context mContext;
    protected Handler mUiHandler;
    protected MainCanvas mMainCanvas;
    private Run<Void, String> mBoardSelectedListener;
    private RelativeLayout mRoot;
    private HeaderRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mMainLoading;
    private View mBackgroundOverlay;
    private FrameLayout mTutorialContainer;
    private ClipboardsAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private PaginationScrollListener mPaginationScrollListener;
    /**
     * The value -1 means the recycler's own bottom padding has not been captured yet.
     * setListPadding records it once, so the banner height is always added to the original base
     * and never stacks on earlier additions.
     */
    private int mRecyclerViewBottomPadding = -1;
    /**
     * A 1-based page index sent to the data store. On page 1 results replace the adapter data, and
     * on later pages they are appended.
     */
    private int mLastPage = 1;
    /**
     * Stays true until the first result with the pagination mode arrives. While it is true, an
     * error shown over an existing list while offline produces no toast.
     */
    private boolean mInitialRequest = true;
    private ClipsFragment mCurrentClipFragment = null;
    /**
     * Id of a board to open once it shows up in loaded data, or -1 when none is pending.
     */
    private int mClipboardToOpen = -1;
    /**
     * Last top margin applied to the overlay. It starts at -1, which never equals a clamped margin
     * of 0 or more, so the first scroll always writes a margin.
     */
    private int mCurrentTopMargin = -1;

    // Setter / Getter

    public void setMainCanvas(MainCanvas mainCanvas) {
        mMainCanvas = mainCanvas;
    }

    public void setBoardSelectedListener(Run<Void, String> boardSelectedListener) {
        mBoardSelectedListener = boardSelectedListener;
    }

    public void setClipboardToOpen(int id) {
        mClipboardToOpen = id;
    }

    // Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        mContext = getActivity();
        mUiHandler = AppActivity.getUiHandler();
        // setupList runs after mContext is set because setupLayoutManager reads it to compute the
        // span count.
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_clipboards, container, false);
        setupList();
        return mRoot;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        StSegment.track("Viewed Clips");
        // Passing true makes page 1 send the extra first operation in addition to the mode-6 one.
        getClipBoards(true);
        listenToClipboardsEvents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count comes from HlpClipMain.clipboardSpanCount using the current screen width,
        // so it is recomputed after a rotation.
        setupLayoutManager(); // Refresh span count.
    }

    @Override
    protected void onBannerSizeUpdated(int bannerHeight) {
        super.onBannerSizeUpdated(bannerHeight);
        // The bottom padding is recomputed from the saved base plus the new banner height.
        setListPadding();
    }

    // Methods

    private void setupList() {
        mMainLoading = mRoot.findViewById(R.id.clipboards_load_spinner);
        mRefreshLayout = (HeaderRefreshLayout) mRoot.findViewById(R.id.clipboards_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.clipboards_list);
        // Set background overlay.
        setOverlayBackground();
        mBackgroundOverlay = mRoot.findViewById(R.id.clipboards_background_overlay);
        // Setup tutorial.
        mTutorialContainer = (FrameLayout) mRoot.findViewById(R.id.clipboards_tutorial_container);
        // The same container is handed to the adapter as the view behind its transparent header.
        new ClipsInsideTutorial().addToViewGroup(mTutorialContainer);
        // The adapter survives view recreation, which keeps its loaded data; only its listener is
        // rebound to this instance.
        if (mAdapter == null) {
            mAdapter = new ClipboardsAdapter(this, mTutorialContainer);
        } else {
            mAdapter.setListener(this);
        }
        mRecyclerView.setAdapter(mAdapter);
        setupLayoutManager();
        setListPadding();

        // Built after setupLayoutManager: on that first call the listener is still null, so no
        // refreshData is attempted.
        mPaginationScrollListener = new PaginationScrollListener(mRecyclerView) {
            @Override
            public void onPaginate() {
                ClipBoardsFragment.this.paginateOldClipboards();
            }
        };
    }

    private void setOverlayBackground() {
        // The overlay can slide down by at most the tutorial height; this is the same value used
        // for the refresh header in checkTutorialVisibility.
        final int overlayTopMax = (int) AppResources.getDimension(R.dimen.clips_inside_tutorial_height);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (mBackgroundOverlay.getVisibility() == View.GONE) {
                    return;
                }
                int marginTopVal = 0;
                boolean goBack = false;
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // When item 0 is not the first visible item, or nothing is laid out, the overlay
                // margin collapses to 0.
                if (firstVisibleItem > 0 || firstVisibleItem == RecyclerView.NO_POSITION) {
                    goBack = true;
                } else {
                    View topView = mLayoutManager.findViewByPosition(0);
                    // Example with overlayTopMax 200 and top padding 40. At rest, item 0 top is
                    // 40, giving 0 + 200 = 200. After scrolling 150, the top is -110, giving -150
                    // + 200 = 50. After scrolling 250, the sum is -50, which clamps to 0 and sets
                    // goBack.
                    marginTopVal = topView.getTop() - mRecyclerView.getPaddingTop();
                    // Start scrolling up.
                    marginTopVal = marginTopVal + overlayTopMax;
                    // Either a negative, exactly max height or positive margin.
                    if (marginTopVal < 0) {
                        marginTopVal = 0;
                        goBack = true;
                    } else if (marginTopVal > overlayTopMax) {
                        marginTopVal = overlayTopMax;
                    }
                }

                // A reset to 0 is only written if the margin is not already 0. Otherwise an
                // unchanged margin returns early, so layout params are not reset on every scroll
                // pixel.
                if (goBack && mCurrentTopMargin != 0) {
                    marginTopVal = 0;
                } else if (mCurrentTopMargin == marginTopVal) {
                    return;
                }

                // Change the top margin.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBackgroundOverlay.getLayoutParams();
                lp.topMargin = marginTopVal;
                mCurrentTopMargin = marginTopVal;
                mBackgroundOverlay.setLayoutParams(lp);
            }
        });
    }

    private void setupLayoutManager() {
        Point displaySize = CompatScreen.getDeviceRealScreenSize(mContext);
        int spanCount = HlpClipMain.clipboardSpanCount(mContext, displaySize.x);

        // A new manager is built only when none exists or the recycler holds a different one.
        // Otherwise only the span count changes, and the pagination listener is told to refresh.
        if (mLayoutManager == null || mRecyclerView.getLayoutManager() != mLayoutManager) {
            mLayoutManager = new GridLayoutManager(mContext, spanCount);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items the adapter reports as wide fill the whole row and all others take one
                    // column. Reading getSpanCount at call time keeps this correct after
                    // setSpanCount.
                    return mAdapter.isWideItem(position) ? mLayoutManager.getSpanCount() : 1;
                }
            });
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            mLayoutManager.setSpanCount(spanCount);
            if (mPaginationScrollListener != null) {
                mPaginationScrollListener.refreshData();
            }
        }
    }

    private void setListPadding() {
        // Padding is adjusted only inside DashboardActivity.
        if (!(AppActivity.get() instanceof DashboardActivity)) {
            return; // No banner to deal with
        }
        int top = mRecyclerView.getPaddingTop();
        int left = mRecyclerView.getPaddingLeft();
        int right = mRecyclerView.getPaddingRight();
        if (mRecyclerViewBottomPadding == -1) {
            mRecyclerViewBottomPadding = mRecyclerView.getPaddingBottom();
        }
        // Example: a base bottom of 16 with a banner of 50 gives 66. If the banner later reports
        // 0, it returns to 16.
        int bottom = mRecyclerViewBottomPadding + SubscriptionBanner.getBannerHeight();
        mRecyclerView.setPadding(left, top, right, bottom);
    }

    private void listenToClipboardsEvents() {
        // Registers mClipboardChangesListener for ClipBoardDataStore changes, keyed by this
        // fragment's custom group id and the activity id.
        StDataStore.eventRegisterDataChange(ClipBoardDataStore.class, new int[] {mCustomGroupId, AppActivity.getActivityId()}, mClipboardChangesListener);
    }

    @Override
    public void onRefresh() {
        // A swipe passes false, so getClipBoards skips the extra page-1 operation and sends only
        // the mode-6 one.
        doRefresh(false);
    }

    public void doRefresh(boolean checkNewClipboards) {
        // Resets the page and the end flag so pagination can run again, and scrolls to the top
        // before the new page-1 request.
        mLastPage = 1;
        mPaginationScrollListener.setReachedEnd(false);
        mRecyclerView.scrollToPosition(0);
        getClipBoards(checkNewClipboards);
    }

    // Pagination

    private void paginateOldClipboards() {
        // The page is raised before the request. onGetClipboards lowers it again if a paginated
        // request fails while online, so the same page is retried next time.
        mLastPage = mLastPage + 1;
        StLog.log(getClass(), "Getting clipboards page", mLastPage);
        getClipBoards(true);
    }

    // Click

    public void checkPendingBoard(boolean paginated) {
        // If the pending board is found in loaded data, it is opened and cleared. If it is still
        // missing after a paginated result, the id is dropped. If it is missing after a
        // non-paginated result, the id is kept for the next result.
        if (mClipboardToOpen > 0 && mAdapter != null) {
            ClipBoardPojo board = mAdapter.findElement(elem -> elem.valId() == mClipboardToOpen);
            if (board != null) {
                onClipBoardClicked(board);
                mClipboardToOpen = -1;
            } else if (paginated) {
                // Discard when paginating.
                mClipboardToOpen = -1;
            }
        }
    }

    @Override
    public void onClipBoardClicked(ClipBoardPojo clipBoardPojo) {
        // Remove previous if any
        if (mCurrentClipFragment != null) mCurrentClipFragment.removeFromParent();
        // The previous board view is removed above, so at most one ClipsFragment is attached to
        // mRoot.
        mCurrentClipFragment = ClipsFragment.newInstance(mMainCanvas, clipBoardPojo);
        mCurrentClipFragment.attachToParent(mRoot);
        // Update visibility of view + toolbar
        mRefreshLayout.setVisibility(View.GONE);
        // While a board is open, setMainLoading(false) checks mCurrentClipFragment and leaves the
        // list hidden.
        mTutorialContainer.setVisibility(View.GONE);
        if (mMainCanvas != null) {
            // The toolbar's back action returns to the board list through backToBoards.
            mMainCanvas.getToolbar().setBackMode(() -> ClipBoardsFragment.this.backToBoards());
            mMainCanvas.getToolbar().setTitleText(clipBoardPojo.valName());
        }
        if (mBoardSelectedListener != null) {
            mBoardSelectedListener.r(clipBoardPojo.valName());
        }
    }

    /**
     * Returns false when no board is open and true after closing one.
     */
    public boolean backToBoards() {
        if (mCurrentClipFragment == null) {
            return false;
        }

        mCurrentClipFragment.removeFromParent();
        // Retrieve the clipboard that was opened & update the adapter data of it.
        int clipboardId = mCurrentClipFragment.getClipBoardPojo().valId();
        mCurrentClipFragment = null;
        mRefreshLayout.setVisibility(View.VISIBLE);
        // Refreshes only the closed board's entry, for example its name or preview clips, from a
        // synchronous read.
        reloadClipboard(clipboardId);
        // This must run after mCurrentClipFragment is nulled, because checkTutorialVisibility
        // returns early while a board is open.
        checkTutorialVisibility(); // If it's empty.
        if (mMainCanvas != null) {
            mMainCanvas.getToolbar().setTitleText(AppResources.getString(R.string.clips_boards_title));
            mMainCanvas.getToolbar().setMenuMode();
        }
        return true;
    }

    @Override
    public void onClipBoardEdited(ClipBoardPojo clipBoardPojo) {
        new EditClipBoardDialog(AppActivity.get(), clipBoardPojo, mEditClipBoardDialogListener).show();
    }

    @Override
    public void onAddClipboard() {
        new EditClipBoardDialog(AppActivity.get(), mEditClipBoardDialogListener).show();
    }

    private void doDeleteClipboard(ClipBoardPojo clipBoardPojo) {
        // Send in delete event.
        StDataStore.eventSend(ClipBoardDataStore.class,
                new DataStoreOperation(true, 5,
                        new ClipBoardOperationParam().setId(clipBoardPojo.valId())));
        // The board is removed from the adapter immediately, without waiting for the data store.
        removeClipboard(clipBoardPojo.valId());
    }

    private void doEditClipboard(ClipBoardPojo clipBoardPojo, String newName) {
        // An unchanged name sends nothing. onSaveClipboard has already rejected empty names before
        // this is reached.
        if (clipBoardPojo.valName().equals(newName)) {
            return; // Equal
        }
        // Send in edit event.
        StDataStore.eventSend(ClipBoardDataStore.class, new DataStoreOperation(true, 3,
                new ClipBoardOperationParam().setEditParameters(clipBoardPojo.valId(), newName).setLoadPreviewClips(true)));
        // Fake it immediately.
        clipBoardPojo.setName(newName);
        // The pojo was renamed locally above, so the grid shows the new name before the data store
        // replies.
        if (mAdapter != null) {
            mAdapter.updateElement(clipBoardPojo);
        }
    }

    private void doAddClipboard(String clipboardName) {
        // Add board
        // Send in create event.
        StDataStore.eventSend(ClipBoardDataStore.class, new DataStoreOperation(true, 2,
                new ClipBoardOperationParam().setCreateParameters(clipboardName).setLoadPreviewClips(true)), (res) -> {
                    // Only a valid result with data is used; its first element is inserted at the
                    // top of the grid. Any other result goes to showOperationError.
                    if(res.isValidDataWithResults()) {
                        ClipBoardPojo clipboardRes = res.data.get(0);
                        if (mAdapter != null) {
                            mAdapter.addElement(0, clipboardRes);
                        }
                    } else {
                        showOperationError(res.operation);
                    }
                });
    }

    // Set if tutorial is visible or not.

    private void checkTutorialVisibility() {
        if (mCurrentClipFragment != null) {
            return; // View is gone.
        }
        // A null main canvas is treated as the pro case, which never shows the tutorial.
        boolean isPro = mMainCanvas == null;
        // The tutorial shows only when ClipDataStore reports zero cached clips and the case is not
        // pro.
        int clipBoardsCount = ClipDataStore.cachedClipsCount();
        if (isPro || mAdapter == null || clipBoardsCount != 0) {
            mTutorialContainer.setVisibility(View.GONE);
            mBackgroundOverlay.setVisibility(View.GONE);
            mRefreshLayout.setHeaderHeight(0);
            mAdapter.setHasHeader(false);
        } else {
            mTutorialContainer.setVisibility(View.VISIBLE);
            mBackgroundOverlay.setVisibility(View.VISIBLE);
            // The header height matches the tutorial height, so the transparent header reveals the
            // tutorial behind it.
            mRefreshLayout.setHeaderHeight((int) AppResources.getDimension(R.dimen.clips_inside_tutorial_height));
            mAdapter.setHasHeader(true);
        }
    }

    // Loading

    public void setMainLoading(boolean show) {
        if (show) {
            // Posted to run after pending layout. bringToFront places the refresh layout above its
            // siblings before the spinner starts.
            mRefreshLayout.post(() -> {
                mRefreshLayout.bringToFront();
                mRefreshLayout.setRefreshing(true);
            });
        } else {
            mMainLoading.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            // The list becomes visible again only when no board is open.
            if (mCurrentClipFragment == null) {
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Methods

    private void reloadClipboard(int clipboardId) {
        // This eventSend call returns its list directly; the first element replaces the matching
        // entry in the adapter.
        List<ClipBoardPojo> clipBoardPojoList = StDataStore.eventSend(ClipBoardDataStore.class,
                new DataStoreOperation(false, 1,
                        new ClipBoardOperationParam().setId(clipboardId).setLoadPreviewClips(true)));
        if (clipBoardPojoList != null && !clipBoardPojoList.isEmpty() && mAdapter != null) {
            // Update the adapter.
            mAdapter.updateElement(clipBoardPojoList.get(0));
        }
    }

    private void getClipBoards(boolean fromNetwork) {
        // Page 1 uses the full refresh spinner, while later pages only switch the adapter into
        // loading mode.
        if (mLastPage == 1) {
            // Bring the loading view to the front.
            setMainLoading(true);
        } else {
            // Go into loading state.
            if (mAdapter != null) {
                mAdapter.setLoadingMode(true);
            }
        }

        ClipBoardOperationParam operationParam = new ClipBoardOperationParam();
        // Asks for CLIPBOARDS_PAGINATION_BUNCH (100) boards per page in creation order.
        operationParam.setPage(mLastPage).setPerPage(CLIPBOARDS_PAGINATION_BUNCH)
                .setCreationOrder().setLoadPreviewClips(true);

        // On page 1 a plain read is sent first.
        if (mLastPage == 1 && fromNetwork) {
            // Both operations share the same param object, callback and UI handler. The callback
            // tells their results apart by operation mode.
            StDataStore.eventSend(ClipBoardDataStore.class, new DataStoreOperation(true, 1, operationParam),
                    mClipboardsDataStoreCallback, mUiHandler);
        }
        // The mode-6 operation is sent on every call, so each results batch it returns is handled
        // as a paginating result.
        StDataStore.eventSend(ClipBoardDataStore.class, new DataStoreOperation(true, 6, operationParam),
                mClipboardsDataStoreCallback, mUiHandler);
    }

    /**
     * paginating is true for mode-6 results. isComplete is true when fewer boards than the page
     * size came back.
     */
    private void onGetClipboards(List<ClipBoardPojo> clipBoards, String errorMsg, boolean paginating, boolean isComplete) {
        if (clipBoards != null) {
            // Example: with 100 per page, a mode-6 result of 40 boards marks the end, so no
            // further page is requested.
            if (paginating && isComplete) {
                mPaginationScrollListener.setReachedEnd(true);
            }
            if (mLastPage == 1) {
                // Page 1 replaces the data. After the non-paginating result, loading mode stays on
                // until the mode-6 result arrives.
                mAdapter.setData(clipBoards, !paginating);
                if (!paginating) {
                    mAdapter.setLoadingMode(true);
                }
            } else {
                mAdapter.appendData(clipBoards);
            }
            // An empty non-paginating result keeps the spinner up, waiting for the paginated
            // result.
            if (!clipBoards.isEmpty() || paginating) {
                // Only show boards when we have values or when we're paging.
                setMainLoading(false);
            }
            checkTutorialVisibility();
            checkPendingBoard(paginating);
        } else {
            boolean online = Ton.get().isOnline();
            // When offline, the end flag stops further page attempts. When online, a failed later
            // page has mLastPage stepped back so the next attempt repeats it.
            if (!online) {
                mPaginationScrollListener.setReachedEnd(true);
            } else if (mLastPage > 1 && paginating) {
                mLastPage = mLastPage - 1;
            }
            setMainLoading(false);
            if (errorMsg != null) {
                // Not if we already have a list displayed.
                if (mAdapter.isEmpty() && mMainCanvas != null) {
                    mMainCanvas.setCanvasChildFailed(errorMsg);
                } else {
                    if (!mInitialRequest || online) {
                        Ton.get().showToast(errorMsg, false, false);
                    }

                    // Break out of loading.
                    mAdapter.setLoadingMode(false);
                }
            } else {
                // Break out of loading.
                mAdapter.setLoadingMode(false);
            }
        }
        // Only a paginated result ends the initial-request phase.
        if (paginating) {
            // First attempt done, additional are paginations.
            mInitialRequest = false;
        }
    }

    // Operation error.

    private void showOperationError(DataStoreOperation operation) {
        if (!Ton.get().isOnline()) {
            return; // Ignore toasts if you're offline.
        }
        if (operation.getMessage() != null) {
            Ton.get().showToast(operation.getMessage(), true, false);
        }
    }

    // Datastore callback.

    private IDataStoreCallback<ClipBoardOperationParam, ClipBoardPojo> mClipboardsDataStoreCallback =
            (dataStoreResult) -> {
                // Results that arrive after the fragment has lost its activity are dropped.
                if (getActivity() == null) {
                    return;
                }

                // Results of the mode-6 operation count as pagination results; the other operation
                // sent from getClipBoards does not.
                boolean pagination = dataStoreResult.operation.mode == 6;
                if (dataStoreResult.operation.isSuccess()) {
                    onGetClipboards(dataStoreResult.data, null,
                            pagination, ((ClipBoardOperationParam) dataStoreResult.operation.param).isLessThanPerPage());
                } else {
                    onGetClipboards(null, dataStoreResult.operation.getMessage(),
                            pagination, false);
                }
            };

    private EditClipBoardDialog.EditClipBoardDialogListener mEditClipBoardDialogListener =
            new EditClipBoardDialog.EditClipBoardDialogListener() {
                @Override
                public void onDeleteClipboard(ClipBoardPojo clipBoardPojo) {
                    // Deletion runs only if the user confirms; cancelling does nothing.
                    Runnable deleteAction = () -> ClipBoardsFragment.this.doDeleteClipboard(clipBoardPojo);
                    Ton.get().showConfirmDialog(AppResources.getString(R.string.clips_remove_board),
                            AppResources.getString(R.string.clips_delete_board_question),
                            AppResources.getString(R.string.general_delete), AppResources.getString(R.string.general_cancel), deleteAction, null);

                }

                @Override
                public void onSaveClipboard(ClipBoardPojo clipBoardPojo, String clipboardName) {
                    // An empty name is rejected with a toast before any add or edit.
                    if (TextUtils.isEmpty(clipboardName)) {
                        Ton.get().showToast(AppResources.getString(R.string.clips_edit_board_empty_text), true, false);
                        return;
                    }
                    // A null board means the dialog was opened from onAddClipboard.
                    if (clipBoardPojo == null) {
                        // Adding.
                        ClipBoardsFragment.this.doAddClipboard(clipboardName);
                        return;
                    }
                    // Editing.
                    ClipBoardsFragment.this.doEditClipboard(clipBoardPojo, clipboardName);
                }
            };

    private IDataStoreChangesListener<ClipBoardPojo> mClipboardChangesListener = (changes) -> {
        // Batched changes are ignored; only a single upsert or a single deletion is applied here.
        if (changes.isMultiple()) {
            // Multiple changes are ignored.
            return;
        }
        if (!changes.hasDeletions()) {
            safeAddClipboard(changes.getUpsert());
        } else {
            // The deletion id is parsed as an int, so a non-numeric id would throw
            // NumberFormatException.
            removeClipboard(Integer.parseInt(changes.getDeletionId()));
        }
    };

    private void safeAddClipboard(ClipBoardPojo clipboardPojo) {
        if(mAdapter == null || clipboardPojo == null) {
            return;
        }
        // Avoid duplicate, within this list.
        ClipBoardPojo present = mAdapter.findElement(clip -> clip.valId() == clipboardPojo.valId());
        // A board already in the list is left untouched, so only new boards are inserted at the
        // top and existing ones are not replaced.
        if (present != null) {
            return;
        }
        mAdapter.addElement(0, clipboardPojo);
    }

    private void removeClipboard(int clipboardId) {
        if (mAdapter != null) {
            mAdapter.removeElement(clip -> clip.valId() == clipboardId);
        }
    }
}
