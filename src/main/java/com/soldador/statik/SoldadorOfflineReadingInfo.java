/*
 * Stores one offline-reading info record per local issue in private SharedPreferences, as Gson
 * JSON keyed by _localIssueId, after fetching it from the API by _oriIssueId. fetchAndUpsertInfo
 * either fetches on the calling thread or registers a listener that runs the same upsert when the
 * request finishes. Both paths stamp the record with the current time and keep a stored record
 * whose end timestamp is later. Every read, write and remove takes one static lock, so concurrent
 * upserts are serialised.
 */
package com.soldador.statik;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.offline_reading_info.GSONofflineReadingInfo;
import com.soldador.pod.api.gson.offline_reading_info.GSONofflineReadingInfoResponse;
import com.soldador.support.app.AppContext;
import com.soldador.support.pod.http.StHttpPod;

public class SoldadorOfflineReadingInfo {

    ////////////////////////////// STRING CONSTANTS ////////////////////////////////
    private static final String SP_FILE = SoldadorOfflineReadingInfo.class.getSimpleName();
    /**
     * Keys are this prefix plus the local id, so issue 42 is stored under "issue_id=42" in a
     * preferences file named after the class's simple name.
     */
    private static final String SP_ISSUE_ID_PREFIX = "issue_id=";

    ///////////////////////////////// LOCKING //////////////////////////////////////
    private static final Object sLockObject = new Object();

    ///////////////////////////////// METHODS ////////////////////////////////////////

    public static boolean fetchAndUpsertInfo(boolean _async, final Context _context, final int _oriIssueId, final int _localIssueId) {
        // Async mode returns true as soon as the request is issued, and a failed request is then
        // dropped silently; sync mode returns whether the record was actually saved.
        if(_async) {
            ApiPod.get().GETofflineReadingInfo(true, _oriIssueId).addListener(_deed -> {
                if(_deed.isFailed())
                    return;
                innerFetchAndUpsertInfo(_context, _deed.getPayload().data().offlineReadingInfo, _localIssueId);
            }, null);
            return true;
        }else{
            GSONofflineReadingInfo fetched = fetchRemoteInfo(_oriIssueId);
            return innerFetchAndUpsertInfo(_context, fetched, _localIssueId);
        }
    }

    private static boolean innerFetchAndUpsertInfo(Context _context, GSONofflineReadingInfo _fetched, int _localIssueId) {
        // The lock is reentrant, so the nested loadInfo and saveInfo calls take it again without
        // blocking, and the compare-then-write stays atomic.
        synchronized (sLockObject) {
            if (_fetched == null)
                return false;

            // Set the current timestamp.
            _fetched.setTimestamp(System.currentTimeMillis());

            // Check for old info.
            GSONofflineReadingInfo oldInfo = loadInfo(_context, _localIssueId);
            // Only a strictly later stored end wins: stored 2000 against fetched 1500 keeps the
            // old record and returns false, while equal values let the new one overwrite it.
            if (oldInfo != null && oldInfo.getEndTimestamp() > _fetched.getEndTimestamp())
                return false;

            // Save (upsert).
            return saveInfo(AppContext.get(), _localIssueId, _fetched);
        }
    }

    public static GSONofflineReadingInfo loadInfo(Context _context, int _localIssueId) {
        synchronized (sLockObject) {
            SharedPreferences sP = _context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
            String json = sP.getString(SP_ISSUE_ID_PREFIX + _localIssueId, null);
            // Nothing stored for this id gives null, which the upsert treats as "no older record".
            if (json == null)
                return null;
            return StHttpPod.createGson().fromJson(json, GSONofflineReadingInfo.class);
        }
    }

    public static boolean removeInfo(Context _context, int _localIssueId) {
        synchronized (sLockObject) {
            SharedPreferences sP = _context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sP.edit();
            edit.remove(SP_ISSUE_ID_PREFIX + _localIssueId);
            // commit() writes on the calling thread and returns false if the write fails; saveInfo
            // reports its result the same way.
            return edit.commit();
        }
    }

    private static boolean saveInfo(Context _context, int _localIssueId, GSONofflineReadingInfo _info) {
        synchronized (sLockObject) {
            String json = StHttpPod.createGson().toJson(_info);
            SharedPreferences sP = _context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sP.edit();
            edit.putString(SP_ISSUE_ID_PREFIX + _localIssueId, json);
            return edit.commit();
        }
    }

    private static GSONofflineReadingInfo fetchRemoteInfo(int _oriIssueId) {
        synchronized (sLockObject) {
            // The blocking request runs while the static lock is held, so loads, saves and removes
            // on other threads wait until it completes.
            Deed fetchDeed = ApiPod.get().GETofflineReadingInfo(false, _oriIssueId);
            if (fetchDeed.isFailed())
                return null;

            GSONofflineReadingInfoResponse fetchResponse = (GSONofflineReadingInfoResponse) fetchDeed.getPayload();
            GSONofflineReadingInfoResponse.GSONofflineReadingInfoWrap fetchWrap =
                    (GSONofflineReadingInfoResponse.GSONofflineReadingInfoWrap) fetchResponse.data();
            return fetchWrap.offlineReadingInfo;
        }
    }
}
