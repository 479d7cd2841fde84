/*
 * Shows a magazine's details and back issues in a right-hand drawer inside a fullscreen dialog.
 * onCreateView sizes the drawer, wires the grid and starts two separate loads that both feed
 * TitleInfoAdapter: the magazine, fetched by id unless already held, and the first page of back
 * issues. Issue pages are requested by year filter and page number, 15 at a time. Scrolling to the
 * end requests the next page, and a year change through the adapter's listener clears the list and
 * restarts from page 1. Closing the drawer dismisses the dialog, and so does a failed issue
 * request, after showing an error.
 */
package com.soldador.ui.titleinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldador.biz.SoldadorBiz;
import com.soldador.datastore.issues.IssuePojo;
import com.soldador.datastore.magazines.MagazineDataStore;
import com.soldador.datastore.magazines.MagazinePojo;
import com.soldador.global.stpo.Ton;
import com.soldador.main.DashboardActivity;
import com.soldador.main.R;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.issues.GSONissue;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.PillarDialogContainer;
import com.soldador.ui.base.PaginationScrollListener;
import com.soldador.ui.magazine.StMagazineMain;

import java.util.ArrayList;
import java.util.List;

public class TitleInfoDialog extends PillarDialogContainer implements
        TitleInfoAdapter.YearSelectionListener {

    /**
     * Page size for each issue request; a page shorter than this marks the end of the list.
     */
    private static final int BACK_ISSUES_PAGINATION_BUNCH = 15;

    // Components
    private Context mContext;
    private GridLayoutManager mLayoutManager;
    private Handler mUiHandler;

    // Magazine
    private int mMagazineId;
    private MagazinePojo mMagazinePojo;
    private TitleInfoAdapter mAdapter;

    // Configuration
    private boolean mPhoneMode;

    // Views
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    private View mListLoadSpinner;

    // Listeners
    private PaginationScrollListener mPaginationScrollListener;

    // State
    private int mYearFilter = -1;
    /**
     * Page number for the next issue request, starting at 1; with mYearFilter, where -1 means no
     * year chosen, it makes up the request.
     */
    private int mLastPage = 1;


    //
    // Invocation
    //

    public TitleInfoDialog setMagazineId(int magazineId) {
        // Set
        this.mMagazineId = magazineId;

        // Returns this so the call can be chained; the id must be set before the view is created,
        // because loading uses it.
        return this;
    }


    //
    // Lifecycle
    //


    @Override
    public void onCreate() {
        super.onCreate();
        // Needs mPillarDialog, so it runs after super.onCreate.
        CompatScreen.setWindowStatusAndNavbarColors(mPillarDialog.getWindow(),
                Color.WHITE, Color.BLACK);
        DashboardActivity.setLightStatusBar(this);
    }

    @Override
    public void show() {
        // If the dialog is launched from Dashboard, use its main canvas as background
        if (AppActivity.get() instanceof DashboardActivity) {
            // The canvas must be set before super.show.
            setBgCanvas(((DashboardActivity) AppActivity.get()).getMainCanvas());
        }
        super.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Ui handler
        mUiHandler = AppActivity.getUiHandler();

        // Context
        mContext = getActivity();

        // Inflate
        View view = inflater.inflate(R.layout.fragment_title_info, container, false);

        // Phone mode
        if (!CompatScreen.isDeviceTablet(mContext)) {
            // mPhoneMode stays false on tablets; configureLayout uses it for the drawer width, and
            // it is passed to the adapter.
            mPhoneMode = true;
        }

        // Configure
        configureLayout(view);

        // Get views
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(mDrawerListener);
        mListLoadSpinner = view.findViewById(R.id.load_spinner);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.title_info_recycler);
        // Must run before loadData, because loading uses mAdapter and, in processIssueList, the
        // pagination listener.
        setupRecyclerView();

        // Load data
        loadData();

        return view;
    }

    @Override
    public void onViewCreated(View v) {
        super.onViewCreated(v);

        // Track a segment event
        StSegment.track("Viewed Magazine Title info");
    }

    @Override
    protected int dialogThemeResource() {
        return R.style.Soldador_Dialog_Fullscreen_Light;
    }

    @Override
    protected void onFragmentGlobalLayout() {
        // The drawer opens only after layout, which plays the slide-in; the listener below turns
        // its closing into a dismiss.
        super.onFragmentGlobalLayout();

        // Begin transition animation
        mDrawerLayout.openDrawer(Gravity.END);
    }

    // Drawer listener
    private final DrawerLayout.DrawerListener mDrawerListener
            = new DrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerStateChanged(int newState) {
            // While the drawer animates, the dialog takes no touches; every other state turns
            // touches back on.
            if (newState == DrawerLayout.STATE_SETTLING) {
                // Ignore touches while the drawer is settling
                setTouchable(false);
            } else {
                // Release DrawerLayout and get taps on dimmed area
                setTouchable(true);
            }
        }

        // However the drawer closes, the dialog is dismissed.
        @Override
        public void onDrawerClosed(View drawerView) {
            // Dismiss this dialog
            dismiss();
        }
    };

    private void configureLayout(View view) {
        // Get the real screen size
        Point realScreenSize = CompatScreen.getDeviceRealScreenSize(getActivity());
        int shortSideSize;
        // Picks the shorter side of the real screen. Example: 1080 x 2340 gives 1080; on a phone,
        // or when the xml width is larger than 1080, the drawer width is set to 1080.
        if (realScreenSize.x < realScreenSize.y) {
            shortSideSize = realScreenSize.x;
        } else {
            shortSideSize = realScreenSize.y;
        }

        // Get the title info width as defined in xml
        int titleInfoWidth = (int) AppResources.getDimension(R.dimen.title_info_width);

        // On phones or when the defined width does not fit
        if (mPhoneMode || titleInfoWidth > shortSideSize) {
            // Adjust the drawer width
            View rightDrawer = view.findViewById(R.id.right_drawer);
            ViewGroup.LayoutParams layoutParams = rightDrawer.getLayoutParams();
            layoutParams.width = shortSideSize;
            rightDrawer.setLayoutParams(layoutParams);
        }
    }

    private void setupRecyclerView() {
        // Keeps an adapter from an earlier view creation and only reattaches this dialog as its
        // listener.
        if (mAdapter == null) {
            mAdapter = new TitleInfoAdapter(this);
        } else {
            mAdapter.setListener(this);
        }

        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new GridLayoutManager(mContext, 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Wide items span both columns of the two-column grid; all other items take one.
                return mAdapter.isWideItem(position) ? 2 : 1;
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        // onPaginate loads the next page; refreshBackIssues and processIssueList set its
        // reached-end flag.
        mPaginationScrollListener = new PaginationScrollListener(mRecyclerView) {
            @Override
            public void onPaginate() {
                paginateBackIssues();
            }
        };
    }

    //
    // Year selection
    //

    @Override
    public void onAllYearsSelected() {
        // -1 is the no-filter value; choosing the filter already active does not reload.
        if (mYearFilter != -1) {
            mYearFilter = -1;
            refreshBackIssues();
        }
    }

    @Override
    public void onYearSelected(int filterYear) {
        if (mYearFilter != filterYear) {
            mYearFilter = filterYear;
            refreshBackIssues();
        }
    }

    //
    // Retrieve issues list
    //

    private void refreshBackIssues() {
        // Drops the loaded issues except element 0, then restarts from page 1 with the end flag
        // cleared.
        mAdapter.clearIssues();

        mLastPage = 1;
        mPaginationScrollListener.setReachedEnd(false);

        getBackIssues();
    }

    //
    // Fetch data
    //

    private void setLoading(boolean loading) {
        // Configure
        mListLoadSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Only one of the spinner and the grid is shown at a time.
        mRecyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void dismissWithError(String error) {
        showError(error);
        dismiss();
    }

    private void showError(String error) {
        // Show error
        if (error != null) {
            Ton.get().showToast(error, true, false);
        }
    }

    private void loadData() {
        // Reset loading state
        setLoading(true);

        // Get Magazine if it is not at hand
        boolean magazineSetupOk = true;
        // Without a magazine the spinner stays until getMagazine's callback; with one, it is
        // cleared only if the adapter accepts the data, which needs issues to be loaded already.
        if (mMagazinePojo == null) {
            // Fetch data
            getMagazine();
            magazineSetupOk = false; // Don't remove the loading state yet
        } else {
            // Try to setup
            magazineSetupOk = setupMagazine(mMagazinePojo);
        }
        if (magazineSetupOk) {
            setLoading(false);
        }

        // Issues
        // Get MagazineIssues from server, try to setup when done in async
        if (getBackIssues()) {
            setLoading(false);
        }
    }

    private void getMagazine() {
        // The callback runs on mUiHandler and uses the first result entry. For an invalid or empty
        // result the dialog is dismissed with the operation's message; setupOk stays true, so the
        // spinner is cleared as well.
        MagazineDataStore.refreshMagazineAsync(mMagazineId, result -> {
            boolean setupOk = true;
            if (result.isValidDataWithResults()) {
                setupOk = setupMagazine(result.data.get(0));
            } else {
                dismissWithError(result.operation.getMessage());
            }
            if (setupOk) {
                setLoading(false);
            }
        }, mUiHandler);
    }

    private boolean setupMagazine(MagazinePojo magazinePojo) {
        // Set title
        setTitle();

        // Set data
        return mAdapter.setData(magazinePojo, mPhoneMode);
    }

    // API
    private void paginateBackIssues() {
        // Advances the page before the request; processIssueList uses mLastPage to choose between
        // replacing and appending.
        mLastPage++;
        getBackIssues();
    }

    private boolean getBackIssues() {

        // Loading mode stays on while the request runs and is switched off on the UI thread when
        // any response arrives.
        mAdapter.setLoadingMode(true);

        //GETMagazinesIssues
        ApiPod.get().GETissuesMagazineIdYear(true, mMagazineId, mYearFilter, mLastPage, BACK_ISSUES_PAGINATION_BUNCH)
                .addListener(deed -> {
                    AppActivity.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setLoadingMode(false);
                        }
                    });

                    // A failure or a missing payload dismisses the dialog with the generic API
                    // error, on later pages too.
                    if (deed.isFailed() || !deed.hasPayload()) {
                        AppActivity.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissWithError(Ton.get().failedApiCallGenericMsg());
                            }
                        });
                    } else {
                        final List<IssuePojo> issuePojos = new ArrayList<IssuePojo>(deed.getPayload().data().issues.size());

                        // Ids are collected in response order so locked data for the whole page is
                        // requested before each IssuePojo is built with its locked flag.
                        Integer[] issueIds = new Integer[deed.getPayload().data().issues.size()];
                        int c = 0;
                        for (GSONissue gid : deed.getPayload().data().issues) {
                            issueIds[c] = gid.id;
                            c++;
                        }

                        SoldadorBiz.getLockedIssueHandler().fetchIssueLockedData(issueIds);

                        for (GSONissue gid : deed.getPayload().data().issues) {
                            IssuePojo p = new IssuePojo(SoldadorBiz.getLockedIssueHandler().isIssueLocked(gid.id), gid, true);
                            issuePojos.add(p);
                        }

                        // Process response
                        AppActivity.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Every adapter and view update is posted to the UI handler,
                                // whichever thread delivers the response.
                                processIssueList(issuePojos);
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.requestLayout();
                            }
                        });
                    }
                });

        return false;
    }

    private void processIssueList(List<IssuePojo> issuePojos) {
        // Measured before the page-1 copy is added: 15 issues keep paging open, 14 mark the end.
        boolean reachedEnd = issuePojos.size() < BACK_ISSUES_PAGINATION_BUNCH;
        // Set data
        if (mLastPage == 1) {
            // on first page but list contains 1 or more items -> add first to start and prevent removal on sorting
            if (issuePojos != null && issuePojos.size() > 0) {
                // Example: [A, B, C] becomes [A, A, B, C].
                issuePojos.add(0, issuePojos.get(0));
            }
            if (mAdapter.setIssues(issuePojos, mYearFilter)) {
                setLoading(false);
            }
        } else {
            // Later pages are appended and the spinner is always cleared.
            mAdapter.appendData(issuePojos);
            setLoading(false);
        }

        // Check if we reached the end
        if (reachedEnd) {
            mPaginationScrollListener.setReachedEnd(true);
        }

        // Refresh issuereadinfos
        StMagazineMain.refreshIssuesReadInfos(issuePojos);
    }

    /**
     * Empty, so the title step in setupMagazine has no effect.
     */
    private void setTitle() {}

}
