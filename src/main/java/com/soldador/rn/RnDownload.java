/*
 * Exposes issue downloads to JavaScript: listing, reading, starting, pausing and deleting them
 * through IssueDataDownload and IssueDataPod. Single-download methods take a map with an issueId
 * and resolve with a map of issueId, progress and downloading, or null when nothing matches. Any
 * exception rejects the Promise with its message. Each bridge method calls Ton.get().init() first.
 * sendEventToReact emits events through the statically stored context and drops any error.
 */
package com.soldador.rn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.soldador.global.stpo.Ton;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.pod.issuedata.IssueDataInfo;
import com.soldador.pod.issuedata.IssueDataPod;

import java.util.List;

public class RnDownload extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    RnDownload(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "RnDownload";
    }

    public static WritableMap createMap() { return Arguments.createMap(); }

    @ReactMethod
    public static void sendEventToReact(String eventName, WritableMap params) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } catch(Exception ex) {}
    }

    @ReactMethod
    public void getDownloadList(boolean forKids, final Promise promise) {
        try {
            Ton.get().init();
            List<IssueDataDownload> downloadList = IssueDataDownload.getAllDownloads();
            WritableArray downloadJsonArray = Arguments.createArray();

            for (IssueDataDownload download : downloadList) {
                // Only finished downloads whose issue matches the forKids flag are listed; entries
                // still in progress are skipped.
                if (forKids == download.issue.forKids && download.isDownloadComplete()) {
                    WritableMap issueMap = Arguments.createMap();
                    // WritableMap holds numbers only as int or double, so the dates and the cover
                    // ratio go out through putDouble.
                    issueMap.putInt("id", download.issueId);
                    issueMap.putDouble("progress", download.getPercentDone());
                    issueMap.putBoolean("downloading", download.isActive());
                    issueMap.putDouble("cover_ratio", download.issue.coverRatio);
                    issueMap.putString("cover_url", download.issue.coverUrl);
                    issueMap.putDouble("release_date", download.issue.releaseDate);
                    issueMap.putDouble("updated_at", download.getDownloadDate());
                    issueMap.putDouble("created_at", download.issue.createdAt);
                    downloadJsonArray.pushMap(issueMap);
                }
            }
            // With no matching downloads this resolves an empty array, not null.
            promise.resolve(downloadJsonArray);
        } catch (Exception e) {
            promise.reject("RnDownload.getUserAuth", "REJECT:" + e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getDownload(final ReadableMap downloadData, final Promise promise) {
        try {
            Ton.get().init();
            // A request without issueId makes getInt throw, which rejects the promise.
            IssueDataDownload download = IssueDataDownload.getDownload(downloadData.getInt("issueId"));
            if (download != null) {
                WritableMap downloadMap = Arguments.createMap();
                downloadMap.putInt("issueId", download.issueId);
                downloadMap.putDouble("progress", download.getPercentDone());
                downloadMap.putBoolean("downloading", download.isActive());
                promise.resolve(downloadMap);
            } else {
                promise.resolve(null);
            }
        } catch (Exception e) {
            promise.reject("RnDownload.getUserAuth", "REJECT:" + e.getMessage(), e);
        }
    }

    @ReactMethod
    public void startDownload(final ReadableMap downloadData, final Promise promise) {
        try {
            Ton.get().init();
            // The result data is cast to IssueDataInfo, so data of another type throws and
            // rejects, while null data resolves null.
            IssueDataInfo issueInfo = (IssueDataInfo) IssueDataPod.get().download(downloadData.getInt("issueId")).getData();
            if (issueInfo != null) {
                IssueDataDownload download = issueInfo.download;
                WritableMap downloadMap = Arguments.createMap();
                downloadMap.putInt("issueId", download.issueId);
                downloadMap.putDouble("progress", download.getPercentDone());
                downloadMap.putBoolean("downloading", download.isActive());
                promise.resolve(downloadMap);
            } else {
                promise.resolve(null);
            }
        } catch (Exception e) {
            promise.reject("RnDownload.getUserAuth", "REJECT:" + e.getMessage(), e);
        }
    }

    @ReactMethod
    public void pauseDownload(final ReadableMap downloadData, final Promise promise) {
        try {
            Ton.get().init();
            // Pausing is carried out by cancelDownload, and the entry it returns, if any, is what
            // gets reported back.
            IssueDataDownload pausedDownload = IssueDataDownload.cancelDownload(downloadData.getInt("issueId"));
            if (pausedDownload != null) {
                WritableMap downloadMap = Arguments.createMap();
                downloadMap.putInt("issueId", pausedDownload.issueId);
                downloadMap.putDouble("progress", pausedDownload.getPercentDone());
                downloadMap.putBoolean("downloading", pausedDownload.isActive());
                promise.resolve(downloadMap);
            } else {
                promise.resolve(null);
            }
        } catch (Exception e) {
            promise.reject("RnDownload.getUserAuth", "REJECT:" + e.getMessage(), e);
        }
    }

    @ReactMethod
    public void deleteDownload(final ReadableMap download, final Promise promise) {
        try {
            Ton.get().init();
            IssueDataDownload deletedDownload = IssueDataDownload.deleteDownload(download.getInt("issueId"));
            if (deletedDownload != null) {
                WritableMap downloadMap = Arguments.createMap();
                downloadMap.putInt("issueId", deletedDownload.issueId);
                downloadMap.putDouble("progress", deletedDownload.getPercentDone());
                downloadMap.putBoolean("downloading", deletedDownload.isActive());
                promise.resolve(downloadMap);
            } else {
                // When nothing was deleted, listeners still receive a DownloadProgress event with
                // progress 0 and downloading false for the requested issue.
                sendDownloadProgressToRN(download);
                promise.resolve(null);
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("RnDownload.deleteDownload", "REJECT:" + e.getMessage(), e);
        }
    }

    /**
     * Builds the event from the request's own issueId, because there is no download entry to read
     * it from.
     */
    private void sendDownloadProgressToRN(final ReadableMap download) {
        WritableMap downloadMap = createMap();
        downloadMap.putInt("issueId", download.getInt("issueId"));
        downloadMap.putDouble("progress", 0);
        downloadMap.putBoolean("downloading", false);
        sendEventToReact("DownloadProgress", downloadMap);
    }

    @ReactMethod
    public void deleteAllDownloads(Promise promise) {
        try {
            Ton.get().init();
            // The full list is fetched first and then deleted id by id. The return values are
            // ignored, so this resolves true even if some deletions return null.
            List<IssueDataDownload> allDownloads = IssueDataDownload.getAllDownloads();

            for (IssueDataDownload issuedownload : allDownloads) {
                IssueDataDownload.deleteDownload(issuedownload.issueId);
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("RnDownload.deleteDownload", "REJECT:" + e.getMessage(), e);
        }
    }

    @ReactMethod
    public void deleteDownloads(ReadableArray downloads, Promise promise) {
        try {
            Ton.get().init();
            // Each element is taken as an int issue id. A non-integer element throws and rejects
            // the promise, and deletions already done are not undone.
            for (int i = 0; i < downloads.size(); i++) {
                IssueDataDownload.deleteDownload(downloads.getInt(i));
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("RnDownload.deleteDownloads", "REJECT: " + e.getMessage(), e);
        }
    }

}
