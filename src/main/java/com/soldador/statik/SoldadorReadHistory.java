/*
 * Keeps a per-profile list of recently read issues as a JSON array in an internal-storage file,
 * and caches it in memory for the last profile loaded. updateReadHistoryArray loads that list and
 * moves or appends the issue as the newest entry at the end. It then caps the list at
 * HISTORY_ENTRYS_MAX and rewrites the whole file.
 */
package com.soldador.statik;

import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * A singleton that keeps track of read history
 */
public class SoldadorReadHistory {

    // maximum amount of entrys in the json array
    private static final int HISTORY_ENTRYS_MAX = 50;

    // identifiers
    private static final String READ_HISTORY_DIR = "read_history_dir";
    private static final String READ_HISTORY_ARRAY_FILE = "read_history_array_file";
    //keys
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_RATIO = "ratio";

    /**
     * Cached for profileId only; this same list is returned to callers, so their changes alter the
     * cache and the next file written.
     */
    private ArrayList<JSONObject> readHistoryList;
    private int profileId;

    public static SoldadorReadHistory get() {
        return TON;
    }

    private static SoldadorReadHistory TON = new SoldadorReadHistory();      // our beloved masking zingleton (The Only Necessary)

    private SoldadorReadHistory() {
        // A profile of -1 together with a null list makes the first load always read from storage.
        profileId = -1;
    }

    /**
     * Loads readHistoryList from internal storage
     *
     * @param _profileId
     * @return the loaded readHistoryList
     */
    public ArrayList<JSONObject> loadReadHistoryList(int _profileId) {
        // Storage is read again only when nothing is cached or a different profile is requested.
        if (readHistoryList == null || profileId != _profileId) {

            readHistoryList = new ArrayList<JSONObject>();

            String readHistoryString = StInternalStorage.readFromFile(getReadHistoryArrayFile(_profileId));
            if (readHistoryString != null) {
                try {
                    JSONArray jsonArray = new JSONArray(readHistoryString);
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        readHistoryList.add(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    // On a parse error, the objects read before the bad element stay in the list
                    // and the profile is still marked loaded, so the partial list is what gets
                    // cached.
                    StLog.logException(e);
                    e.printStackTrace();
                }
            }

            profileId = _profileId;
        }
        return readHistoryList;
    }

    /**
     * Update the history array in local storage with the new history pointer
     *
     * @param _profileId
     * @param _issueId
     * @param _issueName
     * @param _coverImageUrl
     * @param _ratio
     */
    public void updateReadHistoryArray(int _profileId, int _issueId, String _issueName, String _coverImageUrl, float _ratio) {

        loadReadHistoryList(_profileId);

        try {

            // Removes the first entry with the same id so the issue is re-added at the end as the
            // newest; an entry without an int id throws and aborts the update without writing.
            for (int i = 0, len = readHistoryList.size(); i < len; i++) {
                if (readHistoryList.get(i).getInt(JSON_KEY_ID) == _issueId) {
                    readHistoryList.remove(i);
                    break;
                }
            }

            JSONObject newHistoryObject = new JSONObject();
            newHistoryObject.put(JSON_KEY_ID, _issueId);
            newHistoryObject.put(JSON_KEY_NAME, _issueName);
            newHistoryObject.put(JSON_KEY_URL, _coverImageUrl);
            // org.json rejects a NaN or infinite ratio with JSONException, which also skips the
            // write.
            newHistoryObject.put(JSON_KEY_RATIO, _ratio);

            readHistoryList.add(newHistoryObject);

            JSONArray historyArray = new JSONArray();

            //trimming the front if we are over max entrys
            if (readHistoryList.size() > HISTORY_ENTRYS_MAX) {
                // With 51 entries over is 1, so only index 0, the oldest entry, is removed.
                int over = readHistoryList.size() - HISTORY_ENTRYS_MAX;
                for (int i = 0; i < over; i++) {
                    readHistoryList.remove(i);
                }
            }

            //Adding to array from list
            for (int i = 0, len = readHistoryList.size(); i < len; i++) {
                historyArray.put(readHistoryList.get(i));
            }

            StInternalStorage.writeToFile(getReadHistoryArrayFile(_profileId), historyArray.toString());

        } catch(JSONException e){
            StLog.logException(e);
            e.printStackTrace();
        }
    }

    private static File getReadHistoryArrayFile(int _profileId) {
        // The profile id is appended to the name, so profile 7 uses "read_history_array_file7"
        // inside read_history_dir.
        return StInternalStorage.getInternalFile(AppContext.get(), READ_HISTORY_DIR, READ_HISTORY_ARRAY_FILE + _profileId);
    }
}
