package com.soldador.biz.lockedissue;

import com.soldador.biz.sync.Syncable;

/**
 * BizLockedIssue handler.
 * Keeps tracks of all locked issues.
 */
public interface BizLockedIssueHandler extends Syncable {
    /**
     * Tracks which issues are locked.
     */
    boolean isIssueLocked(int issueId);
    void fetchIssueLockedData(Integer[] issueIds);
}
