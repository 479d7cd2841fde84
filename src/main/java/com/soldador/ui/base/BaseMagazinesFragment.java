/*
 * Base fragment that shows a paged grid of magazines with pull-to-refresh and loading indicators;
 * subclasses adjust the query through preProcessOperationParam. onCreateView inflates the root and
 * wires the list, and onViewCreated then requests page 1. Each request goes through getMagazines,
 * which turns an indicator on, builds the query for mLastPage and calls the remote API. The
 * callback is registered with the UI handler, converts the response and feeds onGetMagazines.
 * Scrolling near the end advances mLastPage and fetches the next page, while a refresh resets to
 * page 1.
 */
package com.soldador.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldador.api.model.responses.MagazinesResponse;
import com.soldador.api.retrofit.RestClient;
import com.soldador.datastore.magazines.MagazineOperationParam;
import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.datastore.magazines.MagazineRealm;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.deed.DeedCallback;
import com.soldador.main.R;
import com.soldador.pod.api.ApiPod;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.http.HttpData;
import com.soldador.ui.general.SubscriptionBanner;
import com.soldador.ui.magazine.MagazinesAdapter;
import com.soldador.ui.magazine.StMagazineMain;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.titleinfo.TitleInfoDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMagazinesFragment extends BaseMainFragment implements
		SwipeRefreshLayout.OnRefreshListener, MagazinesAdapter.OnMagazineClickListener {

	// Fields.
	protected Context mContext;
	protected Handler mUiHandler;

	protected View mMagazinesRoot;
	private SwipeRefreshLayout mRefreshLayout;
	private View mMainLoading;

	protected RecyclerView mRecyclerView;
	private GridLayoutManager mLayoutManager;
	protected MagazinesAdapter mAdapter;
	protected PaginationScrollListener mPaginationScrollListener;
	/**
	 * Page of the most recent request, starting at 1: page 1 replaces the adapter data, and any
	 * later page appends to it.
	 */
	protected int mLastPage = 1;
	protected MainCanvas mMainCanvas;

	public void setMainCanvas(MainCanvas newValue) {
		mMainCanvas = newValue;
	}

	// Creation.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		mContext = getActivity();

		// Fields.
		mUiHandler = AppActivity.getUiHandler();
		mMagazinesRoot = inflateRootView(inflater, container);

		setupList();

		return mMagazinesRoot;
	}

	protected View inflateRootView(LayoutInflater inflater,ViewGroup container) {
		return inflater.inflate(R.layout.fragment_magazines, container, false);
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		mLastPage = 1;
		getMagazines(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupLayoutManager();
	}

	@Override
	protected void onBannerSizeUpdated(int heightPx) {
		super.onBannerSizeUpdated(heightPx);
		setListPadding();
	}

	private void setupList() {
		mMainLoading = mMagazinesRoot.findViewById(R.id.magazines_load_spinner);
		mRefreshLayout = (SwipeRefreshLayout) mMagazinesRoot.findViewById(R.id.magazines_wipe_refresh);
		mRefreshLayout.setOnRefreshListener(this);

		mRecyclerView = (RecyclerView) mMagazinesRoot.findViewById(R.id.magazines_list);
		// An existing adapter is reused with its data; only its listener is rebound to this
		// fragment.
		if (mAdapter == null) {
			mAdapter = new MagazinesAdapter(this);
		} else {
			mAdapter.setListener(this);
		}
		mRecyclerView.setAdapter(mAdapter);

		setupLayoutManager();

		setListPadding();

		mPaginationScrollListener = new PaginationScrollListener(mRecyclerView) {
			@Override
			public void onPaginate() {
				paginateOldMagazines();
			}
		};
	}

	private void setupLayoutManager() {
		// The column count comes from the real screen width, so a rotation can change it.
		int spanCount = StMagazineMain.magazineSpanCount(
				CompatScreen.getDeviceRealScreenSize(mContext).x);

		// Builds a new manager when none exists or the RecyclerView holds a different one;
		// otherwise only the span count is updated.
		if (mLayoutManager == null || mRecyclerView.getLayoutManager() != mLayoutManager) {
			mLayoutManager = new GridLayoutManager(mContext, spanCount);
			mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Wide items fill the whole row and the others take one column; with 3 spans,
					// a wide item takes 3.
					return mAdapter.isWideItem(position) ? mLayoutManager.getSpanCount() : 1;
				}
			});
			mRecyclerView.setLayoutManager(mLayoutManager);
		} else {
			mLayoutManager.setSpanCount(spanCount);
			// This is null during the first call from setupList, which creates the listener only
			// afterwards.
			if (mPaginationScrollListener != null) {
				mPaginationScrollListener.refreshData();
			}
		}
	}

	/**
	 * Keeps the current top and side paddings and sets the bottom padding to the subscription
	 * banner height.
	 */
	private void setListPadding() {
		int topPadding = mRecyclerView.getPaddingTop();
		int rightPadding = mRecyclerView.getPaddingLeft();
		int leftPadding = mRecyclerView.getPaddingRight();
		int bottomPadding = SubscriptionBanner.getBannerHeight();
		mRecyclerView.setPadding(rightPadding, topPadding, leftPadding, bottomPadding);
	}

	@Override
	public void onRefresh() {
		doRefresh(false);
	}

	/**
	 * Resets paging to page 1, reopens pagination and jumps to the top before reloading; a manual
	 * refresh also clears the list first (see getMagazines).
	 */
	public void doRefresh(boolean manualRefresh) {
		mLastPage = 1;
		mPaginationScrollListener.setReachedEnd(false);
		mRecyclerView.scrollToPosition(0);
		getMagazines(manualRefresh);
	}

	// Extra loading on scroll.

	protected void paginateOldMagazines() {
		// The counter is advanced before the request, and onGetMagazines steps it back if that
		// page fails.
		mLastPage++;
		StLog.log(getClass(), "Getting magazines page", mLastPage);
		getMagazines(false);
	}

	// Magazine clicked.

	@Override
	public void onMagazineClicked(MagazinePojo magazine) {
		TitleInfoDialog titleInfo = new TitleInfoDialog();
		titleInfo.setBgCanvas(mMainCanvas);
		titleInfo.setMagazineId(magazine.valId());
		titleInfo.show();
	}

	// Loading.

	/** Shows the refresh indicator; a hide that comes before it has run cancels it. */
	private final Runnable mShowRefreshing = () -> {
		mRefreshLayout.bringToFront();
		mRefreshLayout.setRefreshing(true);
	};

	public void setMainLoading(boolean loading) {
		if (loading) {
			mRefreshLayout.post(mShowRefreshing);
		} else {
			mRefreshLayout.removeCallbacks(mShowRefreshing);
			// Hiding also removes the initial spinner view and makes the refresh layout visible.
			mMainLoading.setVisibility(View.GONE);
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	private void getMagazines(boolean manualRefresh) {
		// Page 1 uses the pull-to-refresh indicator; later pages switch the adapter into loading
		// mode instead.
		if (mLastPage == 1) {
			setMainLoading(true);
		} else if (mAdapter != null) {
			mAdapter.setLoadingMode(true);
		}
		final MagazineOperationParam opParam = new MagazineOperationParam();
		opParam.setForKids(false)
				.setDateOrder()
				.setPage(mLastPage);
		preProcessOperationParam(opParam);

		// A manual refresh of page 1 first clears the list with an empty result marked as not yet
		// remote. That result leaves the indicator and loading mode on until the fetch answers.
		if (mLastPage == 1 && manualRefresh) {
			onGetMagazines(new ArrayList<>(), null, false);
		}

		fetchRemoteMagazines(opParam);
	}

	protected abstract void preProcessOperationParam(MagazineOperationParam opParam);

	protected void fetchRemoteMagazines(final MagazineOperationParam opParam) {
		DeedCallback fetchCallback = deed -> {
			// A failed deed, missing data or a null body all report the generic error.
			if (deed.isFailed() || !deed.hasData() || ((HttpData) deed.getData()).getString() ==
					null) {
				onGetMagazines(null, Ton.get().failedApiCallGenericMsg(), true);
			} else {
				final String dataStr = ((HttpData)deed.getData()).getString();
				MagazinesResponse response = RestClient.getGson().fromJson(dataStr, MagazinesResponse.class);
				// A body that parses but has no magazine list counts as a failure too.
				if (response.getMagazines() == null) {
					onGetMagazines(null, Ton.get().failedApiCallGenericMsg(), true);
					return;
				}
				// A short page means there are no more pages; for example, 12 items when perPage
				// is 20 stops further pagination.
				if (response.getMagazines().size() < opParam.getPerPage()) {
					mPaginationScrollListener.setReachedEnd(true);
				}
				List<MagazinePojo> allMagazines = new ArrayList<>(response.getMagazines().size());
				for (MagazineRealm magazine : response.getMagazines()) {
					allMagazines.add(new MagazinePojo(magazine));
				}
				onGetMagazines(allMagazines, null, true);
			}
		};
		ApiPod.get().GETmagazines(true, opParam.getQueryParams()).addListener(fetchCallback, mUiHandler);
	}

	/**
	 * A null magazines list means failure. hasTriedRemote false marks the provisional empty list
	 * from a manual refresh.
	 */
	protected void onGetMagazines(List<MagazinePojo> magazines, String errorMsg, boolean hasTriedRemote) {
		if (magazines != null) {
			if (mLastPage == 1) {
				mAdapter.setData(magazines, !hasTriedRemote);
				if (!hasTriedRemote) {
					mAdapter.setLoadingMode(true);
				}
			} else {
				mAdapter.appendData(magazines);
			}
			// Indicators stay on for the empty provisional list, and turn off once any items
			// arrive or the remote call has answered.
			if (!magazines.isEmpty() || hasTriedRemote) {
				setMainLoading(false);
				mAdapter.setLoadingMode(false);
			}
			if (hasTriedRemote) {
				onFinishedSuccessRefresh();
			}
		} else {
			// Steps back the page advanced by paginateOldMagazines, so the next scroll retries it.
			if (errorMsg != null && mLastPage > 1) {
				mLastPage--;
			}
			setMainLoading(false);
			if (errorMsg == null) {
				mAdapter.setLoadingMode(false);
			} else {
				// With nothing shown, the whole canvas displays the error; otherwise a toast
				// appears and the existing list stays visible.
				if (mAdapter.isEmpty()) {
					mMainCanvas.setCanvasChildFailed(errorMsg);
				} else {
					Ton.get().showToast(errorMsg, true, false);
					mAdapter.setLoadingMode(false);
				}
			}
		}
	}

	protected void onFinishedSuccessRefresh() {
		// Do nothing.
	}
}
