/*
 * Keeps a process-wide map of downloads by issue id, filled once from the issue folders on first
 * use, and the page bookkeeping of each download. Static methods lock the class and manage the
 * map. Instance methods lock the download and move each page between three states: not started,
 * claimed in mPagesInProgress by getPageToDownload, and saved in mDonePages by
 * setPageDoneDownloading. cancel, setFailed and completion clear mActive so that no new page is
 * claimed. Only the issue data, the date and the saved page set reach disk.
 */
package com.soldador.pod.issuedata;

import com.soldador.pod.api.gson.issues.GSONissue;
import com.soldador.pod.api.gson.issues.GSONissueForReader;
import com.soldador.pod.file.SoldadorFile;
import com.soldador.support.pod.file.FileAction;
import com.soldador.support.pod.file.FileGSON;
import com.soldador.support.pod.file.FilePath;
import com.soldador.support.time.StTimestamp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The download of one issue: its issue and reader data, which pages are saved and which are being
 * fetched. It is kept as JSON beside its page files (SoldadorFile, folder "issue_<id>"), so a
 * downloaded issue opens without the API. Whether it is downloading right now (active) is not
 * stored: after a restart a download is paused until it is resumed.
 */
public class IssueDataDownload {

    // =============================================================================================
    // Stored downloads
    // =============================================================================================

    private static final String FOLDER_PREFIX = "issue_";
    /**
     * The state file sits inside the issue folder with the pages, so deleting that folder removes
     * both.
     */
    private static final String STATE_FILE = "download.json";
    /**
     * Page files are the prefix plus the page number with no extension; for example, page 3 is
     * page_3 and thumb_3.
     */
    private static final String IMAGE_FILE_PREFIX = "page_";
    private static final String THUMB_FILE_PREFIX = "thumb_";

    /**
     * Guarded by the class lock: every static method that touches it is synchronized, and loadAll
     * is called only from them.
     */
    private static final Map<Integer, IssueDataDownload> sDownloads = new HashMap<>();
    /**
     * Set before scanning, so an empty or interrupted scan is not repeated in this process.
     */
    private static boolean sLoaded = false;

    /**
     * Registers a new download of the issue (replacing any earlier one) and stores it.
     *
     * @param paused true to register it without downloading yet.
     */
    public static synchronized IssueDataDownload startDownload(final int issueId, final GSONissue issue,
                                                               final GSONissueForReader issueForReader,
                                                               final boolean paused) {
        // Loading first puts any stored download in the map. A later scan could otherwise put the
        // old stored one back over this new one.
        loadAll();
        final IssueDataDownload download = new IssueDataDownload(issueId, issue, issueForReader);
        download.mDownloadDate = StTimestamp.currentTimeSeconds();
        // An issue with no pages is complete at once (0 >= 0), so it starts inactive even when not
        // paused.
        download.mActive = !paused && !download.isDownloadComplete();
        sDownloads.put(issueId, download);
        // Written at once, so the download outlives a restart before its first page is saved.
        download.save();
        return download;
    }

    /**
     * The download of the issue, or null.
     */
    public static synchronized IssueDataDownload getDownload(final int issueId) {
        loadAll();
        return sDownloads.get(issueId);
    }

    /**
     * The download of the issue if it is downloading now, else null.
     */
    public static synchronized IssueDataDownload getActiveDownload(final int issueId) {
        final IssueDataDownload download = getDownload(issueId);
        // A stored download that has not been resumed since loading is inactive, so this gives
        // null for it.
        return download != null && download.isActive() ? download : null;
    }

    /**
     * The download of the issue, set downloading again unless it is complete; null when there is
     * none.
     */
    public static synchronized IssueDataDownload getAndResumeDownload(final int issueId) {
        final IssueDataDownload download = getDownload(issueId);
        if (download != null) {
            download.resume();
        }
        return download;
    }

    public static synchronized List<IssueDataDownload> getAllDownloads() {
        loadAll();
        // A copy, so callers can iterate it while downloads are added or removed.
        return new ArrayList<>(sDownloads.values());
    }

    /**
     * Pauses the download of the issue: pages being fetched finish, no new ones start.
     */
    public static synchronized IssueDataDownload cancelDownload(final int issueId) {
        final IssueDataDownload download = getDownload(issueId);
        if (download != null) {
            // Only clears the active flag; claimed pages stay in progress until they are reported.
            download.cancel();
        }
        return download;
    }

    /**
     * Stops the download of the issue and deletes it with its files.
     */
    public static synchronized IssueDataDownload deleteDownload(final int issueId) {
        final IssueDataDownload download = getDownload(issueId);
        if (download != null) {
            // Sets mDeleted, so a fetch still holding this object can't write its state back into
            // the removed folder.
            download.delete();
            sDownloads.remove(issueId);
        }
        return download;
    }

    public static synchronized void cancelAllDownloads() {
        // Downloads not loaded yet are all paused.
        for (IssueDataDownload download : sDownloads.values()) {
            download.cancel();
        }
    }

    private static void loadAll() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        // listFiles gives null when the base path is not a readable directory, and then nothing is
        // loaded.
        final File[] folders = SoldadorFile.external().getBasePathFolder(FilePath.SCOPE_ACCOUNT).listFiles();
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            final String name = folder.getName();
            // Only folders named issue_ plus a number count; for example issue_42 is read, and
            // issue_x fails the parse below and is skipped.
            if (!folder.isDirectory() || !name.startsWith(FOLDER_PREFIX)) {
                continue;
            }
            final int issueId;
            try {
                issueId = Integer.parseInt(name.substring(FOLDER_PREFIX.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            final IssueDataDownload download = new FileGSON<IssueDataDownload>(IssueDataDownload.class,
                    getFilePath(issueId, STATE_FILE)).load().gson();
            // A folder whose state yields no object is skipped but left on disk.
            if (download != null) {
                // Keyed by the id stored in the JSON, not by the number in the folder name.
                sDownloads.put(download.issueId, download);
            }
        }
    }

    private static FilePath getFilePath(final int issueId, final String fileName) {
        // delete passes a null fileName here to address the whole issue_<id> folder.
        return new FilePath(SoldadorFile.external(), FilePath.SCOPE_ACCOUNT, FOLDER_PREFIX + issueId, fileName);
    }

    // =============================================================================================
    // One download
    // =============================================================================================

    public final int issueId;
    /**
     * Gson sets these, and the final issueId, by reflection when a stored download loads,
     * replacing the constructor's 0 and nulls.
     */
    public GSONissue issue;
    public GSONissueForReader issueForReader;

    /** When the download was started, epoch seconds. */
    private long mDownloadDate;
    /** Numbers of the pages whose image and thumbnail are saved. */
    private Set<Integer> mDonePages = new HashSet<>();

    /**
     * Gson neither writes nor reads transient fields, and it builds stored downloads through the
     * no-arg constructor. So after a load these keep their initial values: inactive, nothing in
     * progress, not failed.
     */
    private transient boolean mActive = false;
    private transient Set<Integer> mPagesInProgress = new HashSet<>();
    private transient boolean mFailed = false;
    private transient Exception mLastException;
    /**
     * Never cleared once set, so this object never saves again.
     */
    private transient boolean mDeleted = false;
    /** Page from which pages are fetched first (setDownloadPageOrder). */
    private transient int mDownloadPageOrder = 0;

    // Used by Gson when a stored download is loaded.
    private IssueDataDownload() {
        this(0, null, null);
    }

    private IssueDataDownload(final int pIssueId, final GSONissue pIssue, final GSONissueForReader pIssueForReader) {
        issueId = pIssueId;
        issue = pIssue;
        issueForReader = pIssueForReader;
    }

    public int getTotalPages() {
        // 0 when the reader data or its page list is missing, which also makes isDownloadComplete
        // true.
        return issueForReader == null || issueForReader.pages == null ? 0 : issueForReader.pages.size();
    }

    public synchronized boolean isActive() {
        return mActive;
    }

    public synchronized boolean isDownloadComplete() {
        // Uses >= rather than ==, so a done set larger than the page list (for example 12 saved of
        // 10 pages) still counts as complete.
        return mDonePages.size() >= getTotalPages();
    }

    public synchronized boolean shouldKeepDownloading() {
        return mActive && !mFailed && !isDownloadComplete();
    }

    /**
     * The next page, in page order from the setDownloadPageOrder page on and then from the start,
     * that is neither saved nor being fetched, now counted as being fetched; null when there is
     * none or the download should stop.
     */
    public synchronized GSONissueForReader.Page getPageToDownload() {
        if (!shouldKeepDownloading()) {
            return null;
        }
        // Two passes in list order: first the pages at or after mDownloadPageOrder, then those
        // before it. With order 5 and pages 1 to 8 all open, successive calls give 5, 6, 7, 8, 1,
        // 2, 3, 4.
        for (int pass = 0; pass < 2; pass++) {
            for (GSONissueForReader.Page page : issueForReader.pages) {
                // The equality picks pass 0 for pages on or after the order page and pass 1 for
                // the rest, so each page is seen in exactly one pass.
                if ((page.page >= mDownloadPageOrder) == (pass == 0)
                        && !mDonePages.contains(page.page) && !mPagesInProgress.contains(page.page)) {
                    // Claimed under the download's lock, so two callers never get the same page.
                    mPagesInProgress.add(page.page);
                    return page;
                }
            }
        }
        // Null here can also mean that every remaining page is already claimed, not that the
        // download is done.
        return null;
    }

    /**
     * Pages from this one on are fetched before the pages in front of it.
     */
    public synchronized void setDownloadPageOrder(final int page) {
        // Takes effect at the next getPageToDownload; pages already claimed are unaffected.
        mDownloadPageOrder = page;
    }

    /**
     * Marks the page as saved and stores the download; the last page ends the download.
     */
    public synchronized void setPageDoneDownloading(final GSONissueForReader.Page page) {
        mPagesInProgress.remove(page.page);
        // Both are sets, so a page reported twice is counted once.
        mDonePages.add(page.page);
        if (isDownloadComplete()) {
            // Completion clears mActive, so getActiveDownload gives null for a finished issue.
            mActive = false;
        }
        // Saved after each page, so a restart keeps every finished page.
        save();
    }

    /**
     * Number of pages being fetched now.
     */
    public synchronized int getActiveDownloads() {
        return mPagesInProgress.size();
    }

    /**
     * Share of the pages saved, 0..1.
     */
    public synchronized float getPercentDone() {
        final int totalPages = getTotalPages();
        // No pages counts as fully done (1); for example, 3 saved of 12 gives 0.25.
        return totalPages == 0 ? 1f : (float) mDonePages.size() / totalPages;
    }

    public long getDownloadDate() {
        return mDownloadDate;
    }

    public synchronized boolean isFailed() {
        return mFailed;
    }

    /**
     * Stops the download after a failed page; resuming it starts again.
     */
    public synchronized void setFailed(final Exception e) {
        mFailed = true;
        mLastException = e;
        // Claimed pages stay in mPagesInProgress until resume clears them.
        mActive = false;
    }

    public synchronized Exception getLastException() {
        return mLastException;
    }

    public FilePath getImageFilePath(final int page) {
        // For example, page 7 of issue 42 is the file page_7 in folder issue_42.
        return getFilePath(issueId, IMAGE_FILE_PREFIX + page);
    }

    public FilePath getThumbFilePath(final int page) {
        return getFilePath(issueId, THUMB_FILE_PREFIX + page);
    }

    private synchronized void resume() {
        // An active download is left as it is, so its claimed pages are not cleared and handed out
        // twice.
        if (mActive) {
            return;
        }
        mFailed = false;
        mLastException = null;
        // Claims from before the pause or failure are dropped, so those pages can be handed out
        // again.
        mPagesInProgress.clear();
        // A complete download stays inactive after resume.
        mActive = !isDownloadComplete();
    }

    private synchronized void cancel() {
        mActive = false;
    }

    private synchronized void delete() {
        mDeleted = true;
        mActive = false;
        // The folder is removed through the file pod as a FileAction on the issue folder path.
        SoldadorFile.external().pod(FileAction.delete(getFilePath(issueId, null)));
    }

    // A deleted download is not stored again by pages that were still being fetched.
    private void save() {
        if (!mDeleted) {
            // Gson writes only the non-transient fields: issueId, issue, issueForReader,
            // mDownloadDate and mDonePages.
            new FileGSON<IssueDataDownload>(this, getFilePath(issueId, STATE_FILE)).save();
        }
    }
}
