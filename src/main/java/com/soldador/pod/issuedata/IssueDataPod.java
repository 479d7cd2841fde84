package com.soldador.pod.issuedata;

import com.facebook.react.bridge.WritableMap;
import com.soldador.biz.SoldadorBiz;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.happening.deed.DeedException;
import com.soldador.lib.happening.deed.DeedSetter;
import com.soldador.lib.happening.pod.HappeningPod;
import com.soldador.lib.happening.pod.PodResult;
import com.soldador.lib.happening.typed.Slab;
import com.soldador.lib.happening.typed.TypedMap;
import com.soldador.lib.happening.typed.TypedPayload;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.issues.GSONissue;
import com.soldador.pod.api.gson.issues.GSONissueForReader;
import com.soldador.pod.api.gson.issues.GSONissueForReaderResponse;
import com.soldador.pod.api.gson.issues.GSONissueResponse;
import com.soldador.pod.file.SoldadorFile;
import com.soldador.pod.httpbinary.HttpBinaryPod;
import com.soldador.rn.RnDownload;
import com.soldador.statik.SoldadorChannel;
import com.soldador.statik.SoldadorOfflineReadingInfo;
import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.file.FileAction;
import com.soldador.support.pod.http.HttpData;

import java.util.concurrent.CountDownLatch;

/**
 * Downloads one issue page per task; the task ID is the issue ID, so pages of the same issue share
 * one ID and one IssueDataDownload.
 */
public class IssueDataPod extends HappeningPod<IssueDataInfo> {

	public final static int CONCURRENT_ISSUE_DOWNLOADS = 3;

	public final static int CONCURRENT_TASKS_PER_ISSUE = 3;

	/**
	 * Executor pool size: 3 issues times 3 pages each gives 9 threads.
	 */
	public final static int CONCURRENT_TASKS = CONCURRENT_TASKS_PER_ISSUE * CONCURRENT_ISSUE_DOWNLOADS;

	private static IssueDataPod sInstance = new IssueDataPod();

	private final static String ISSUE_ID = "issue_id";

	public static IssueDataPod get() {
		return sInstance;
	}

	/**
	 * Call this explicitly to start the download.
	 * 
	 * @param issueId
	 *            the issue to download
	 * @return the deed of the download task
	 */
	public final Deed<IssueDataInfo, Void> download(int issueId) {
		// Carries only the issue ID, so podProcess sees no IssueDataDownload and takes the
		// first-page path.
		return pod(true, new Slab().putSlab(ISSUE_ID, issueId));
	}

	/**
	 * Queues a follow-up page task; the parcel carries the shared IssueDataDownload, so podProcess
	 * skips setup and uses the given page.
	 */
	private Deed<IssueDataInfo, Void> podDownloadPage(IssueDataDownload issueDataDownload,
			GSONissueForReader.Page page) {
		return pod(true, new Slab().putSlab(ISSUE_ID, issueDataDownload.issueId)
				.putSlab(IssueDataDownload.class.getName(), issueDataDownload)
				.putSlab(GSONissueForReader.Page.class.getName(), page));

	}

	@Override
	@SuppressWarnings({ "unchecked" })
	protected <P, Q extends TypedMap<String, ?> & TypedPayload<P>> void podProcess(
			Q parcel, DeedSetter<IssueDataInfo, P> setter) throws Exception {

		// Null marks the first task for an issue; follow-up tasks from podDownloadPage carry it.
		IssueDataDownload issueDataDownload = parcel.typed(IssueDataDownload.class.getName());

		GSONissueForReader.Page pageToDownload;
		try {
			if (issueDataDownload == null) {
				// If we haven't made the issueDataDownload yet, then it's the
				// start for this issueId
				int issueId = setter.getTaskId();
				// Resumes an existing download for this issue if there is one, otherwise fetches
				// issue metadata and starts a new one.
				issueDataDownload = podInitNewIssueDataDownload(issueId);

				// Pre-load the crossword model for the issue we're downloading,
				// might not get here in time but it's worth a try
				SoldadorBiz.getCrosswordHandler()
						.preloadCrosswords(issueDataDownload.issueId,
								issueDataDownload.getTotalPages());

				if (issueDataDownload.shouldKeepDownloading()) {
					// Time to get the first page
					pageToDownload = issueDataDownload.getPageToDownload();
					if (pageToDownload == null) {
						// No page left to fetch: report success with page -1 rather than
						// downloading nothing.
						setter.setSuccess(podSecret(), new IssueDataInfo(issueDataDownload, -1));
						return;
					}
				} else {
					setter.setSuccess(podSecret(), new IssueDataInfo(issueDataDownload, -1));
					return;
				}

			} else {
				pageToDownload = parcel.typed(GSONissueForReader.Page.class.getName());
			}

			// Wait for image & thumb and throw exception if failed
			podDownloadAndSaveImageAndThumb(issueDataDownload, pageToDownload);

			// Success is set before the progress event and before more pages are queued, so
			// listeners see this page finished first.
			setter.setSuccess(podSecret(), new IssueDataInfo(issueDataDownload, pageToDownload.page));
			WritableMap writableMap = RnDownload.createMap();
			writableMap.putInt("issueId", issueDataDownload.issueId);
			writableMap.putDouble("progress", issueDataDownload.getPercentDone());
			writableMap.putBoolean("downloading", issueDataDownload.isActive());
			RnDownload.sendEventToReact("DownloadProgress", writableMap);
			// Check for next page to download
			podCheckNextPageToDownload(issueDataDownload);

		} catch (Exception e) {
			if (issueDataDownload != null) {
				// Marks the whole issue download failed, so page tasks still running throw once
				// they finish their page.
				issueDataDownload.setFailed(e);
			}
			throw e;
		}

	}

	/**
	 * Synchronized so two finishing pages cannot both see a free slot and push the issue past
	 * CONCURRENT_TASKS_PER_ISSUE downloads.
	 */
	private synchronized void podCheckNextPageToDownload(
			IssueDataDownload issueDataDownload) {
		// Keeps queuing until the issue has 3 active downloads or no pages remain.
		while (issueDataDownload.getActiveDownloads() < CONCURRENT_TASKS_PER_ISSUE) {
			GSONissueForReader.Page nextPageToDownload = issueDataDownload
					.getPageToDownload();

			if (nextPageToDownload == null) {
				break;
			}

			podDownloadPage(issueDataDownload, nextPageToDownload);
		}
	}

	/**
	 * Blocks on two API calls when the issue is not already downloading; run only on the pod
	 * executor.
	 */
	private static IssueDataDownload podInitNewIssueDataDownload(int issueId) throws DeedException {
		IssueDataDownload issueDataDownload = null;

		// Check if we're downloading this already
		issueDataDownload = IssueDataDownload.getAndResumeDownload(issueId);

		if (issueDataDownload == null) {
			// We're not downloading it yet, time to start
			GSONissue gSONissue = ApiPod.get()
					.GETissues(false, issueId)
					.getPayload()
					.data()
					.issue;

			GSONissueForReader gSONissueForReader = ApiPod.get()
					.GETissuesForReader(false, issueId)
					.getPayload()
					.data()
					.issueForReader;

			/*
			 * SOLDADOR OFFLINE READING: Fetch and upsert the offline reading info
			 * of the issue, only if the user has a channel.
			 */
			if (SoldadorChannel.hasChannel())
				if (gSONissue != null)
					SoldadorOfflineReadingInfo.fetchAndUpsertInfo(false, AppContext.get(),
							gSONissue.magazineId, gSONissue.id);

			// Download the crosswords manually in the background
			SoldadorBiz.getCrosswordHandler().downloadCrosswords(issueId);

			issueDataDownload = IssueDataDownload.startDownload(
					issueId, gSONissue, gSONissueForReader, false);
		}
		return issueDataDownload;
	}

	private static void podDownloadAndSaveImageAndThumb(IssueDataDownload issueDataDownload,
			final GSONissueForReader.Page page) throws DeedException, InterruptedException {

		// Counts down once per download, for the full image and the thumbnail.
		final CountDownLatch doneSignal = new CountDownLatch(2);

		// Start full image download
		Deed<HttpData, Void> fullDeed = HttpBinaryPod.get()
				.callGET(true, page.imageUrl);

		// The listener runs on success and failure alike, so the await below cannot hang on a
		// failed download.
		fullDeed.addListener(done -> doneSignal.countDown());

		// Start thumb image download
		Deed<HttpData, Void> thumbDeed = HttpBinaryPod.get()
				.callGET(true, page.thumbnailUrl);

		thumbDeed.addListener(done -> doneSignal.countDown());

		// Wait for both downloads to complete
		doneSignal.await();

		// Full image failure is checked first, so when both fail only its exception is raised.
		if (fullDeed.isFailed())
			throw new DeedException("Full image download failed",
					fullDeed.getException()
							.getCode(),
					fullDeed.getException());

		if (thumbDeed.isFailed())
			throw new DeedException("Thumbnail download failed",
					thumbDeed.getException()
							.getCode(),
					thumbDeed.getException());

		// Save full image
		Deed fullSaveDeed = SoldadorFile.external().pod(
				FileAction.save(
						issueDataDownload.getImageFilePath(page.page),
						fullDeed.getData()
								.getBytes()));

		// Save thumb image
		Deed thumbSaveDeed = SoldadorFile.external().pod(
				FileAction.save(
						issueDataDownload.getThumbFilePath(page.page),
						thumbDeed.getData()
								.getBytes()));

		// The save deeds are checked right after pod() returns, which relies on them having
		// finished by then.
		if (fullSaveDeed.isFailed())
			throw new DeedException("Full image save failed",
					fullSaveDeed.getException()
							.getCode(),
					fullSaveDeed.getException());

		if (thumbSaveDeed.isFailed())
			throw new DeedException("Thumbnail save failed",
					thumbSaveDeed.getException()
							.getCode(),
					thumbSaveDeed.getException());

		if (StLog.LOG_ENABLED)
			StLog.log(IssueDataPod.class, "DONE - issueId",
					issueDataDownload.issueId, "PAGE",
					page.page, "FULL",
					fullDeed.getData()
							.getBytes().length,
					"THUMB",
					thumbDeed.getData()
							.getBytes().length,
					"DLS",
					issueDataDownload.getActiveDownloads());

		// Mark the single page as done
		issueDataDownload.setPageDoneDownloading(page);

		// Throw exception if IssueDataDownload failed
		if (issueDataDownload.isFailed())
			throw new DeedException("issueDataDownload.isFailed()",
					-1, issueDataDownload.getLastException());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <P, Q extends TypedMap<String, ?> & TypedPayload<P>> DeedSetter<IssueDataInfo, P> podCreateResult(
			Q parcel) {

		// Find the issue ID defined for the download
		int issueId = parcel.typed(ISSUE_ID);

		// Task ID is the issueId
		return new PodResult<IssueDataInfo, P>(this, issueId);
	}

	@Override
	protected void podOnException(Exception e) {
		StLog.logException(e);
	}

	protected IssueDataPod() {
		super(podCreateExecutor(IssueDataPod.class.getSimpleName(), CONCURRENT_TASKS));
	}

}
