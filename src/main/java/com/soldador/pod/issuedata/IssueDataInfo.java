/*
 * Immutable pair of a download and a page number; issueId is copied from the download when it is
 * built, so pDownload must not be null.
 */
package com.soldador.pod.issuedata;

/**
 * Deed data of IssueDataPod: the download of an issue and the page that was just saved (-1 when
 * the task saved no page).
 */
public class IssueDataInfo {

    public final IssueDataDownload download;
    public final int issueId;
    public final int page;

    public IssueDataInfo(final IssueDataDownload pDownload, final int pPage) {
        download = pDownload;
        issueId = pDownload.issueId;
        page = pPage;
    }
}
