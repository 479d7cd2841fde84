/*
 * Holds the app's profile, crossword and locked-issue handlers in static fields. Each setter keeps
 * SoldadorBizUtil's list of syncables in step with the current handlers.
 */
package com.soldador.biz;

import com.soldador.biz.crossword.BizCrosswordHandler;
import com.soldador.biz.lockedissue.BizLockedIssueHandler;
import com.soldador.biz.profile.BizProfileHandler;

public class SoldadorBiz {

    // Handlers
    private static BizProfileHandler sBizProfileHandler;
    private static BizCrosswordHandler sBizCrosswordHandler;
    private static BizLockedIssueHandler sBizLockedIssueHandler;

    public static BizProfileHandler getProfileHandler() {
        return sBizProfileHandler;
    }

    public static void setProfileHandler(BizProfileHandler pValue) {
        // The old handler leaves the sync list before the new one joins. Both helpers skip null,
        // so passing null clears the slot and removes the old handler from syncing. Setting the
        // same instance again removes it and adds it back at the end of the list.
        SoldadorBizUtil.removeSyncableSafe(sBizProfileHandler);
        sBizProfileHandler = pValue;
        SoldadorBizUtil.addSyncableSafe(pValue);
    }

    public static BizCrosswordHandler getCrosswordHandler() {
        return sBizCrosswordHandler;
    }

    public static void setCrosswordHandler(BizCrosswordHandler pValue) {
        SoldadorBizUtil.removeSyncableSafe(sBizCrosswordHandler);
        sBizCrosswordHandler = pValue;
        SoldadorBizUtil.addSyncableSafe(pValue);
    }

    public static BizLockedIssueHandler getLockedIssueHandler() {
        return sBizLockedIssueHandler;
    }

    public static void setLockedIssueHandler(BizLockedIssueHandler pValue) {
        SoldadorBizUtil.removeSyncableSafe(sBizLockedIssueHandler);
        sBizLockedIssueHandler = pValue;
        SoldadorBizUtil.addSyncableSafe(pValue);
    }
}
