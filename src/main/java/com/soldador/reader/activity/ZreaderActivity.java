/*
 * Drives the reader from IssueDataPod deeds delivered on the UI handler. onIssueDataDeed turns the
 * first deed with data into initIssue, which copies the issue fields into this activity and sets
 * up the canvas; each later deed only loads a saved page's thumbnail and updates the progress.
 * mIssueDataDownload doubles as the loaded flag, so saving the last page, reordering the download
 * and unloading thumbnails all wait for it. mTrackedPageId and mTrackedPageString let pause and
 * resume end and restart the same page. The free session's magazine lookup runs on a background
 * pool and posts its result back to the UI thread.
 */
package com.soldador.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldador.api.SoldadorApi;
import com.soldador.api.StApi;
import com.soldador.api.model.responses.MagazineInfoResponse;
import com.soldador.biz.SoldadorBiz;
import com.soldador.datastore.readinfo.ReadInfoDataStore;
import com.soldador.datastore.readinfo.ReadInfoOperationParam;
import com.soldador.datastore.readinfo.ReadInfoPojo;
import com.soldador.facebook.FbLifecycleHandler;
import com.soldador.facebook.FbLifecycleHolder;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.RunObject;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.main.R;
import com.soldador.pod.api.gson.issues.GSONissueForReader;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.pod.issuedata.IssueDataInfo;
import com.soldador.pod.issuedata.IssueDataPod;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.dialog.UpgradeAccountDialog;
import com.soldador.reader.draw.menu.toc.MenuTocDialog;
import com.soldador.reader.tracking.ReadSession;
import com.soldador.statik.SoldadorBg;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.statik.constant.Constants;
import com.soldador.statik.free.read.FreeReadSession;
import com.soldador.support.compat.Compat;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.activity.PillarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader of one issue, started by ZreaderLaunch. It downloads the issue through IssueDataPod
 * behind a loading page, hands the pages to its Zcanvas once the first download event arrives,
 * and opens at the page asked for or else at the last read page. While resumed it tracks the
 * pages read (ReadSession) and, for free users, runs a free reading session.
 */
public class ZreaderActivity extends PillarActivity implements FbLifecycleHolder {

    // ============================================
    // Constants
    // ============================================
    /**
     * When the reader was last paused, epoch ms; 0 before any pause.
     */
    public static long sTimestampPause = 0;

    // ============================================
    // Fields
    // ============================================
    private final ZreaderIntent mZreaderIntent = new ZreaderIntent();
    private Zcanvas mZcanvas;
    private FbLifecycleHandler mFbLifecycleHandler;
    /**
     * Kept so that onDestroy removes exactly this listener from the shared pod.
     */
    private HappeningListener mIssueDataListener;

    /** Set by the first download event of the issue; null until then. */
    private IssueDataDownload mIssueDataDownload;
    /**
     * -1 until initIssue copies the issue's magazine id.
     */
    private int mMagazineId = -1;
    /**
     * Empty strings by default, so these getters never give null; nonNull keeps that true when the
     * issue fields are null.
     */
    private String mReadingTitle = "";
    private String mReadingPublisherName = "";
    private String mDescription = "";
    private boolean mIsForKids = false;
    /**
     * Empty until initIssue, and replaced only when the reader data has non-null lists.
     */
    private List<GSONissueForReader.Article> mArticles = new ArrayList<>();
    private List<GSONissueForReader.IssueArticle> mIssueArticles = new ArrayList<>();

    /** The page being tracked in the read session: -1 and null before the first page. */
    private int mTrackedPageId = -1;
    private String mTrackedPageString = null;

    /**
     * Created on the UI thread only after the magazine lookup, so it is null for subscribers and
     * until then.
     */
    private FreeReadSession mFreeReadSession;
    private UpgradeAccountDialog mUpgradeAccountDialog;
    /**
     * Lets a session created while the reader is paused wait for onResume to start it.
     */
    private boolean mResumed = false;

    // ============================================
    // Lifecycle
    // ============================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        mFbLifecycleHandler = new FbLifecycleHandler(this);

        mZcanvas = new Zcanvas(this);
        setContentView(mZcanvas);
        // The loading page stays until initIssue removes it at the first deed with data.
        mZcanvas.addLoadPage();
        // true takes the setWindowHideNavigation branch while the loading page shows.
        setFullScreenState(true);

        // Deeds of other issues are skipped; the pod runs one task per page, all with the issue
        // id as task id.
        mIssueDataListener = IssueDataPod.get().podAddListener(deed -> {
            // isKilled is true after onDestroy, so deeds already posted to the UI handler are
            // dropped.
            if (deed.getTaskId() != mZreaderIntent.issueId || mZcanvas.isKilled()) return;
            onIssueDataDeed(deed);
        }, getUiHandler(), getActivityId());
        // Started after the listener is added, so no deed of this issue arrives before the
        // listener is in place.
        IssueDataPod.get().download(mZreaderIntent.issueId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // The window state follows the menu's visibility again on return.
        setFullScreenState(mZcanvas.isReaderMenuVisible());
        // Reading goes on with the page that was read when the reader was paused.
        if (mTrackedPageId != -1 || mTrackedPageString != null) {
            trackPageStart(ReadSession.getSession(mZreaderIntent.issueId, null));
        }
        // Null for subscribers, or before the lookup's post has run; in that case the post starts
        // the session if the reader is resumed.
        if (mFreeReadSession != null) {
            mFreeReadSession.apiReadStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Static, so it outlives this activity and keeps the last pause of any reader.
        sTimestampPause = System.currentTimeMillis();

        final ReadSession readSession = ReadSession.getSession(mZreaderIntent.issueId, null);
        readSession.trackPageEndReading();
        readSession.trackEndReading();

        if (mFreeReadSession != null) {
            mFreeReadSession.apiReadEnd();
        }
        mZcanvas.activityOnPause();
        // Does nothing before the issue has loaded, so an issue that never opened keeps its stored
        // last page.
        saveLastPage();
    }

    @Override
    protected void onDestroy() {
        // The canvas is marked killed first, so the listener drops deeds that are already posted.
        mZcanvas.setKilled();
        IssueDataPod.get().podRemoveListener(mIssueDataListener);
        // The thumbnail cache is loaded only once initIssue has run, so it is unloaded only then.
        if (mIssueDataDownload != null) {
            mZcanvas.getPageHolder().unloadThumbCache();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the kids last-page screen is handled here.
        if (requestCode != Constants.REQUEST_CODE_ACTIVITY_KIDS_LAST_PAGE) return;

        if (resultCode == Constants.RESPONSE_CODE_CLOSE_READER) {
            finish();
            // Called right after finish, so the reader closes with its own exit animations.
            overridePendingTransition(R.anim.anim_reader_exit_in, R.anim.anim_reader_exit_out);
            return;
        }
        // Any other result (RESPONSE_CODE_CLOSE_KIDS_LAST_PAGE, a tap beside the buttons, or back) returns to the last page.
        mZcanvas.getPageHolder().hideKidsLastPage();
        if (resultCode == Constants.RESPONSE_CODE_KIDS_READ_AGAIN) {
            // Read again also rewinds to the first page once the last page is hidden.
            mZcanvas.setScrollerToFirstPage();
        }
    }

    /**
     * Back presses go to the open dialogs first; when the reader itself closes, it leaves with
     * the reader's exit animation.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedInner(true)) {
            overridePendingTransition(R.anim.anim_reader_exit_in, R.anim.anim_reader_exit_out);
        }
    }

    @Override
    public FbLifecycleHandler getFbLifecycleHandler() {
        return mFbLifecycleHandler;
    }

    // ============================================
    // Private methods
    // ============================================
    private void readIntent(Intent intent) {
        mZreaderIntent.magArtId = intent.getStringExtra("magId");
        // A missing or non-numeric magId extra throws NumberFormatException here, before any view
        // is created.
        mZreaderIntent.issueId = Integer.parseInt(mZreaderIntent.magArtId);
        mZreaderIntent.readingTitle = intent.getStringExtra("reading_title");
        // -1 when the extra is absent; initIssue treats only values above 0 as a page link.
        mZreaderIntent.intentReadingPage = intent.getIntExtra("reading_page", -1);
        // Kids mode comes from the active profile, not from the intent.
        mZreaderIntent.isKidsMode = SoldadorBiz.getProfileHandler().isActiveProfileForKids();
        // An empty or missing title leaves mReadingTitle to be taken from the issue in initIssue.
        if (!TextUtils.isEmpty(mZreaderIntent.readingTitle)) {
            mReadingTitle = mZreaderIntent.readingTitle;
        }
    }

    private void onIssueDataDeed(Deed<IssueDataInfo, ?> deed) {
        // Once the issue is shown, deeds without data are ignored, so a failed page keeps the
        // reader open.
        if (!deed.hasData()) {
            // A failure before the issue could be shown leaves nothing to read.
            if (mIssueDataDownload == null) {
                StLog.logException(deed.getException());
                Ton.get().displayAlert(Ton.get().failedApiCallGenericMsg(), this::finish);
            }
            return;
        }
        final IssueDataInfo info = deed.getData();
        // The first deed with data opens the issue; later ones only add pages.
        if (mIssueDataDownload == null) {
            initIssue(info.download);
        }
        if (info.page != -1) {
            mZcanvas.getPageHolder().loadThumbCache(info.page);
            // The page may be on screen already, waiting for its image.
            mZcanvas.pageHolderLoadCurrPage();
        }
        // Updated for every deed; for example, 30 saved of 120 pages gives 0.25.
        mZcanvas.setDlProgress(info.download.getPercentDone());
    }

    /**
     * Runs once, at the first download event: takes the issue data and opens the pages.
     */
    private void initIssue(IssueDataDownload download) {
        mIssueDataDownload = download;
        // Requires download.issue to be non-null; a download without issue data throws here.
        mMagazineId = download.issue.magazineId;
        mReadingPublisherName = nonNull(download.issue.magazineName);
        // The intent's title wins, and the issue name is used only when none was given.
        if (TextUtils.isEmpty(mZreaderIntent.readingTitle)) {
            mReadingTitle = nonNull(download.issue.name);
        }
        mDescription = nonNull(download.issue.description);
        mIsForKids = download.issue.forKids;
        if (download.issueForReader != null) {
            if (download.issueForReader.articles != null) mArticles = download.issueForReader.articles;
            if (download.issueForReader.issueArticles != null) mIssueArticles = download.issueForReader.issueArticles;
        }

        final int totalPages = download.getTotalPages();
        // Pages start at 1, so a link to page 0 or -1 is not a page link.
        final boolean isPageLink = mZreaderIntent.intentReadingPage > 0;
        int startPage = 1;
        if (isPageLink) {
            startPage = mZreaderIntent.intentReadingPage;
        } else if (mZreaderIntent.checkBookmark) {
            final ReadInfoPojo readInfo = ReadInfoDataStore.query(mZreaderIntent.issueId);
            if (readInfo != null && readInfo.valLastPage() > 0) {
                // Clamped to the page count, so a stored page 50 in a 40-page issue opens at 40.
                startPage = Math.min(readInfo.valLastPage(), totalPages);
            }
        }

        // Pages run from 1 to totalPages, and startPage stays 1 when neither a link nor a bookmark
        // gives one.
        mZcanvas.initReaderPages(1, totalPages, startPage, isPageLink);
        mZcanvas.getPageHolder().loadThumbCache();
        mZcanvas.refreshMenu();
        // The text mode button is rendered once if any issue article has a text article; the loop
        // stops at the first such article.
        for (GSONissueForReader.IssueArticle issueArticle : mIssueArticles) {
            if (issueArticle.textArticle != null) {
                mZcanvas.getReaderMenu().renderTextmodeButton();
                break;
            }
        }
        // Removed only after the pages and menu are set up, so the loading page covers the setup.
        mZcanvas.removeLoadPage();

        FbLifecycleHandler.eventLogReadContent(getActivityId(), mMagazineId);
        // Started only after mMagazineId is set, because the session is built from it.
        startFreeReadSession();
    }

    /**
     * Free users read on a free reading session, which ends the reading (UpgradeAccountDialog)
     * when it cannot reach the server or the free time is used up. Partner magazines are read
     * without a time limit.
     */
    private void startFreeReadSession() {
        // Subscribers get no session, and so no time limit.
        if (!SoldadorSubscription.isFreeUser()) return;
        final String magazineId = String.valueOf(mMagazineId);
        // The lookup runs off the UI thread on the pool, and its result comes back through
        // getUiHandler.
        SoldadorBg.get().poolSingleGamma().execTask(ignored -> {
            final MagazineInfoResponse response = SoldadorApi.getMagazineInfo(magazineId);
            // A failed call or missing magazine info counts as not a partner magazine, so the time
            // limit applies.
            final boolean isPartnerMagazine = StApi.callSuccessful(response)
                    && response.getMagazineInfo() != null
                    && response.getMagazineInfo().getMagazine().isPartnerMagazine();
            getUiHandler().post(() -> {
                // A reader that closed while the lookup ran gets no session.
                if (isFinishing()) return;
                mFreeReadSession = new FreeReadSession(magazineId, isPartnerMagazine,
                        upgradeAccountRun(true), upgradeAccountRun(false));
                // When the reader is paused, onResume starts the session instead.
                if (mResumed) mFreeReadSession.apiReadStart();
            });
            return null;
        });
    }

    /**
     * The session calls this on a background thread; the dialog finishes the reader when it is
     * dismissed.
     */
    private RunObject upgradeAccountRun(final boolean isOffline) {
        return ignored -> {
            getUiHandler().post(() -> {
                // Skipped when the reader is closing or a dialog is already showing, so repeated
                // calls show only one dialog.
                if (isFinishing() || (mUpgradeAccountDialog != null && mUpgradeAccountDialog.isShowing())) return;
                mUpgradeAccountDialog = new UpgradeAccountDialog(this, isOffline);
                mUpgradeAccountDialog.show();
            });
            return null;
        };
    }

    private void trackPageStart(ReadSession readSession) {
        // The spread flag is read at each start, so a rotation between pages is picked up.
        final boolean spread = mZcanvas.getCanvasSettings().isScreenLandscapeAndSpreadMode();
        // A text page id takes precedence over the page number.
        if (mTrackedPageString != null) {
            readSession.trackPageStartReading(mTrackedPageString, spread);
        } else {
            readSession.trackPageStartReading(mTrackedPageId, spread);
        }
    }

    /**
     * Stores the current page as the issue's last read page.
     */
    private void saveLastPage() {
        // Before the issue has loaded there is no real current page, so nothing is stored.
        if (mIssueDataDownload == null) return;
        StDataStore.eventSend(ReadInfoDataStore.class, new DataStoreOperation<>(true, 3,
                new ReadInfoOperationParam()
                        .setIssueId(mZreaderIntent.issueId)
                        .setLastPage(mZcanvas.getScrollerCurrentPage())));
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    // ============================================
    // Public methods (called by Zcanvas and the reader's views)
    // ============================================

    /**
     * System bars show with the menu; without it the reader is full screen. The layout stays
     * under the bars in both states, so the canvas keeps its size.
     */
    public void setFullScreenState(boolean menuVisible) {
        if (menuVisible) {
            Compat.setWindowHideNavigation(getWindow());
        } else {
            Compat.setWindowFullScreen(getWindow());
        }
    }

    /**
     * Opens the table of contents; the dialog adds itself to the canvas.
     */
    public void createNewBottomMenuToc() {
        new MenuTocDialog(this, mZcanvas, mZreaderIntent.issueId);
    }

    /**
     * Pages not downloaded yet are fetched from this page on first.
     */
    public void setDownloadPageOrder(int pageId) {
        // Ignored until the first deed with data, because there is no download to reorder yet.
        if (mIssueDataDownload != null) {
            mIssueDataDownload.setDownloadPageOrder(pageId);
        }
    }

    /**
     * Starts tracking the page in the read session, ending the page tracked before; the page
     * tracked already is not started again.
     *
     * @param strPageTrackId the page as text, or null to track pageId
     */
    public void trackPageRead(String strPageTrackId, int pageId) {
        // Unchanged when both are text and equal, or both have no text and the numbers match. For
        // example, (null, 5) after (null, 5) returns early, while ("a", 5) after (null, 5) does
        // not.
        if (strPageTrackId == null ? mTrackedPageString == null && pageId == mTrackedPageId
                : strPageTrackId.equals(mTrackedPageString)) return;
        // Stored before tracking, so onResume can restart this page after a pause.
        mTrackedPageString = strPageTrackId;
        mTrackedPageId = pageId;

        final ReadSession readSession = ReadSession.getSession(mZreaderIntent.issueId, null);
        readSession.trackPageEndReading();
        trackPageStart(readSession);
    }

    public int getIssueId() {
        return mZreaderIntent.issueId;
    }

    public int getMagazineId() {
        // -1 until the issue has loaded.
        return mMagazineId;
    }

    public String getReadingTitle() {
        return mReadingTitle;
    }

    public String getReadingPublisherName() {
        return mReadingPublisherName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isForKids() {
        return mIsForKids;
    }

    public boolean isKidsMode() {
        return mZreaderIntent.isKidsMode;
    }

    public List<GSONissueForReader.Article> getArticles() {
        // The same list objects that the reader data holds, not copies.
        return mArticles;
    }

    public List<GSONissueForReader.IssueArticle> getIssueArticles() {
        return mIssueArticles;
    }

    public IssueDataDownload getIssueDataDownload() {
        return mIssueDataDownload;
    }
}
