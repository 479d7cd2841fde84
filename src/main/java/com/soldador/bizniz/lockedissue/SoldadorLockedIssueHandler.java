/*
 * Caches, per issue id, whether an issue is locked for a free user, in a private SharedPreferences
 * file under keys "locked_<id>". fetchIssueLockedData asks the API which of the given issues are
 * unlocked and stores the inverse for each issue returned. isIssueLocked combines that cache with
 * the issue's offline reading allowance. executeSync wipes the whole cache when nobody is logged
 * in. Non-free users skip both the fetch and the lock check.
 */
package com.soldador.bizniz.lockedissue;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldador.biz.lockedissue.BizLockedIssueHandler;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.HappeningLog;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.offline_reading_info.GSONofflineReadingInfo;
import com.soldador.statik.SoldadorOfflineReadingInfo;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.http.HttpData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoldadorLockedIssueHandler implements BizLockedIssueHandler {

    // ------------
    // SharedPreferences
    // ------------

    private static SharedPreferences sSharedPreferences = AppContext.get().getSharedPreferences(SoldadorLockedIssueHandler.class.getName(), Context.MODE_PRIVATE);

    private static boolean getCachedLockedIssueStatus(int issueId) {
        // The default of true means an issue that was never fetched counts as locked until the API
        // reports it unlocked.
        return sSharedPreferences.getBoolean("locked_" + issueId, true);
    }

    private static void setCachedLockedIssueStatus(int issueId, boolean isLocked) {
        final SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean("locked_" + issueId, isLocked);
        editor.commit();
        HappeningLog.log(SoldadorLockedIssueHandler.class, "setCachedLockedIssueStatus issueId", issueId, "isLockedIssue", isLocked);
    }

    // ------------
    // BizLockedIssueHandler
    // ------------

    @Override
    public boolean executeSync() throws Exception {
        if (!Ton.get().isLoggedIn()) {
            // Clearing removes every "locked_" entry, so after logout each issue falls back to the
            // locked default.
            sSharedPreferences.edit().clear().commit();
        }
        // This always reports success; a logged-in user has nothing to sync here.
        return true;
    }

    @Override
    public void fetchIssueLockedData(Integer[] issueIdArray) {
        if (!SoldadorSubscription.isFreeUser()) {
            return;
        }
        if (issueIdArray == null || issueIdArray.length == 0) {
            return;
        }
        if (HappeningLog.LOG_ENABLED) {
            for (final Integer iter: issueIdArray) {
                HappeningLog.log(SoldadorLockedIssueHandler.class, "iterInt", iter);
            }
        }

        final ApiPod apiPod = ApiPod.get();
        final Deed<HttpData, JSONObject> got = apiPod.GETissueUnlocked(false, issueIdArray);
        if (got.isSuccessful() && got.hasPayload()) {
            try {
                if (HappeningLog.LOG_ENABLED) {
                    HappeningLog.log(SoldadorLockedIssueHandler.class, "json", got.getPayload().toString(4));
                }

                final JSONArray issueArray = got.getPayload().getJSONObject("data").getJSONArray("issues");
                for (int i = 0; i < issueArray.length(); i++) {
                    JSONObject obj = issueArray.getJSONObject(i);
                    // The server's "unlocked" flag is stored inverted. Ids missing from the
                    // response keep their previous cached value. A JSON error stops the loop, and
                    // entries already written stay.
                    setCachedLockedIssueStatus(obj.getInt("id"), !obj.getBoolean("unlocked"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                StLog.logException(e);
            }
        }
    }

    @Override
    public boolean isIssueLocked(int issueId) {
        if (!SoldadorSubscription.isFreeUser()) {
            return false;
        }
        // A cached unlocked state wins outright; only locked or never-fetched issues go on to the
        // offline check.
        if (getCachedLockedIssueStatus(issueId) == false) {
            return false;
        }
        final GSONofflineReadingInfo offlineReadingInfo = SoldadorOfflineReadingInfo.loadInfo(AppContext.get(), issueId);
        // A locked issue counts as locked only if it has no offline reading info or that info is
        // depleted. For example, cached locked with info that is not depleted gives false.
        return offlineReadingInfo == null || offlineReadingInfo.isDepleted();
    }

}
