/*
 * Stores each ReadSession as a JSON file in an internal "sessions" folder and uploads all stored
 * files in one request to the tracking API. persistSession, sendToServer and the delete step after
 * an upload share lockObject, so writes and deletes do not interleave. sendToServer passes a
 * Runnable to apiSyncLock.runUnlocked. That runnable locks apiSyncLock, reads every file, builds
 * the request and starts a background thread for the POST. The lock is released on each early
 * exit, on an exception, or at the end of the background thread. When the reply has "received"
 * true, a file is deleted only if its content still matches what was sent.
 */
package com.soldador.reader.tracking;

import com.soldador.global.stpo.Ton;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.synch.AsyncThreadLock;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles persistance and syncing with server
 */
public class ReadSessionPersist {

    // Properties


    private static final Object lockObject = new Object();
    private static AsyncThreadLock apiSyncLock = new AsyncThreadLock();

    static {
        // unlock() runs once at class load, before any sync uses the lock. It matches the unlock
        // that ends each sync run.
        apiSyncLock.unlock();
    }

    private static final String
            TRACKING_API_URL = "https://api.reader-tracking.example/v1/track.json",
            TRACKING_API_STAGING_URL = "https://api.staging-reader-tracking.example/v1/track.json";

    private static final String
            INTERNAL_STORAGE_FOLDER = "sessions";

    // Util

    public static String getTrackingApiUrl() {
        // Chooses the staging or production URL by SoldadorHttp.getStagingServer, then passes it
        // through SoldadorHttp.serverUrl.
        return SoldadorHttp.serverUrl(SoldadorHttp.getStagingServer() ? TRACKING_API_STAGING_URL : TRACKING_API_URL);
    }


    public static boolean deleteAllStoredSessions() {
        File dir = StInternalStorage.getInternalFolder(AppContext.get(), INTERNAL_STORAGE_FOLDER);
        // Returns false when the folder does not exist; otherwise returns deleteFileOrDir's result
        // for the whole folder.
        if (!dir.exists()) return false;
        return StInternalStorage.deleteFileOrDir(dir);
    }

    /**
     * Returns true only after a successful write. A session without pages (toJSON returns null) or
     * one that raises JSONException writes nothing and returns false.
     */
    public static boolean persistSession(ReadSession readSession) {
        synchronized (lockObject) {
            // Create JSON object
            JSONObject jsonObject;
            try {
                jsonObject = readSession.toJSON();
                if (jsonObject != null) {
                    String content = jsonObject.toString();
                    // The same issue id and start time always map to the same file.
                    File file = getSessionFile(readSession);

                    // Store session
                    if (StInternalStorage.writeToFile(file, content))
                        return true;
                    else
                        StInternalStorage.deleteFileOrDir(file);
                }
            } catch (JSONException e) {
                StLog.logException(e);
                e.printStackTrace();
            }
            return false;
        }
    }

    public static boolean sendToServer() {
        synchronized (lockObject) {
            // When offline it returns false and the files stay for a later sync.
            if (!Ton.get().isOnline()) return false;

            // Get stored sessions
            File dir = StInternalStorage.getInternalFolder(AppContext.get(), INTERNAL_STORAGE_FOLDER);
            if (!dir.exists()) return false;

            // Returns true once the sync is handed off, even though the upload may still fail
            // later.
            apiSyncLock.runUnlocked(serverSyncUIrun(dir));

            // Event handled
            return true;
        }
    }

    private static Runnable serverSyncUIrun(File dir) {
        return () -> {

            apiSyncLock.lock();

            // Prepare JSON request object
            File[] files = dir.listFiles();
            // An empty or unlistable folder releases the lock and exits.
            if (files == null || files.length == 0) {
                apiSyncLock.unlock();
                return;
            }

            try {
                // The strings are indexed like files and kept so that, after upload, each file can
                // be compared with what was sent.
                String[] sessionStrings = new String[files.length];
                for (int i=0; i<files.length; i++)
                    sessionStrings[i] = getSessionAsString(files[i]);


                final JSONObject sendJSON = generateJSONObject(sessionStrings);
                // The result is null when no content parses as a JSON object. Such files can never
                // be sent, so all of them are deleted.
                if (sendJSON == null) {
                    if (StLog.LOG_ENABLED)
                        StLog.log(ReadSessionPersist.class, "No valid sessions to send, deleting files", files);
                    for (File file : files)
                        StInternalStorage.deleteFileOrDir(file);
                    apiSyncLock.unlock();
                    return;
                }

                // Run BG sync HTTP
                new Thread(serverSyncBGrun(sendJSON, files, sessionStrings)).start();
            } catch (Exception e) {
                StLog.logException(e);
                e.printStackTrace();
                apiSyncLock.unlock();
            }
        };
    }

    /**
     * sentSessionStrings holds the contents that were sent, by index of files; a file whose
     * content changed since is kept for the next sync.
     */
    private static Runnable serverSyncBGrun(JSONObject sendJSON, File[] files, String[] sentSessionStrings) {
        return () -> {
            try {
                SoldadorHttp.JSONResponse response = SoldadorHttp.postRawJSON(getTrackingApiUrl(), sendJSON);
                if (StLog.LOG_ENABLED)
                    StLog.log(ReadSessionPersist.class, "response.isSuccessful()", response.isSuccessful(), "sendJSON", sendJSON.optJSONArray("reading_sessions"), "response.getJSONObject()", response.getJSONObject());
                // Deletion needs three things: a successful response, a JSON body, and "received"
                // true. Otherwise the files are kept and retried on the next sync.
                if (response.isSuccessful() && response.getJSONObject() != null && response.getJSONObject().optBoolean("received", false))
                    synchronized (lockObject) {
                        for (int i = 0; i < files.length; i++)
                            if (Objects.equals(sentSessionStrings[i], getSessionAsString(files[i])))
                                StInternalStorage.deleteFileOrDir(files[i]);
                    }
            } catch (IOException e) {
                StLog.logException(e);
                e.printStackTrace();
            }

            // Reached after the response is handled or after an IOException.
            apiSyncLock.unlock();
        };
    }

    private static JSONObject generateJSONObject(String[] sessionStrings) throws JSONException {
        JSONObject sendJSON = new JSONObject();
        sendJSON.put("auth_id", Ton.get().getTokenUid().getUid());
        sendJSON.put("auth_token", Ton.get().getTokenUid().getToken());
        JSONArray jsonArray = new JSONArray();
        JSONObject sessionJSON;
        for (String sessionString : sessionStrings) {
            try {
                sessionJSON = new JSONObject(sessionString);
                jsonArray.put(sessionJSON);
            } catch (JSONException e) {
                StLog.logException(e);
                if (StLog.LOG_ENABLED)
                    e.printStackTrace();
            }
        }
        if (jsonArray.length() == 0)
            return null;
        sendJSON.put("reading_sessions", jsonArray);
        return sendJSON;
    }


    // Disk storage

    private static String getSessionAsString(File file) {
        return StInternalStorage.readFromFile(file);
    }

    private static File getSessionFile(ReadSession readSession) {
        // The file name is "<issueId>-<startTime>". Example: issue 42 with startTime 123456 gives
        // "42-123456".
        return StInternalStorage.getInternalFile(AppContext.get(), INTERNAL_STORAGE_FOLDER, readSession.getIssueId() + "-" + readSession.getStartTime());
    }

}
