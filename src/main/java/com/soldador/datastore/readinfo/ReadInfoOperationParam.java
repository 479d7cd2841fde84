/*
 * Collects key/value parameters for a read-info operation, and updateReadInfo copies whichever
 * keys are present onto a ReadInfoRealm. issue_id is always stored as a string, either a single ID
 * or a comma-joined list. per_page is set to the number of IDs and page to 1, so one page holds
 * them all. Getters return -1 or "" when a key is absent, and timestamps are in seconds.
 */
package com.soldador.datastore.readinfo;

import android.text.TextUtils;

import com.soldador.support.datastore.DataStoreParam;

import java.util.List;

/**
 * Read info operation param
 */
public class ReadInfoOperationParam extends DataStoreParam {

    /* Constructor */
    public ReadInfoOperationParam() {
        super(9);
    }

    /* Public methods */
    public ReadInfoOperationParam setId(int id) {
        put("id", id);
        return this;
    }

    public int getId() {
        if (contains("id")) {
            return getInt("id");
        } else {
            return -1;
        }
    }

    public ReadInfoOperationParam setIssueId(int issueId) {
        put("issue_id", String.valueOf(issueId));
        put("per_page", 1);
        put("page", 1);
        return this;
    }

    /**
     * For [4, 9] this stores issue_id "4,9" with per_page 2; an empty list stores "" and per_page
     * 0.
     */
    public ReadInfoOperationParam setIssueIds(List<Integer> issueIds) {
        put("issue_id", TextUtils.join(",", issueIds));
        put("per_page", issueIds.size());
        put("page", 1);
        return this;
    }

    public boolean hasIssueId() {
        return contains("issue_id");
    }

    public String getIssueId() {
        if (contains("issue_id")) {
            return getString("issue_id");
        } else {
            return "";
        }
    }

    /**
     * A joined list such as "4,9" fails to parse and, like a missing key, yields -1.
     */
    public int getIssueIdInt() {
        if (contains("issue_id")) {
            try {
                return Integer.parseInt(getString("issue_id"));
            } catch (NumberFormatException ignored) {
                // Do nothing
            }
        }
        return -1;
    }

    public ReadInfoOperationParam setLastPage(int lastPage) {
        return setLastPage(lastPage, true);
    }

    public ReadInfoOperationParam setLastPage(int lastPage, boolean updateReadAt) {
        put("last_page", lastPage);

        // Timestamps are in seconds
        if (updateReadAt) {
            // Dividing milliseconds by 1000 truncates, e.g. 1234567 ms becomes 1234 s, and both
            // keys get that same value.
            long currentTimestamp = (System.currentTimeMillis() / 1000);
            put("last_read_at", currentTimestamp);
            put("updated_at", currentTimestamp);
        }
        return this;
    }

    public ReadInfoOperationParam setUpdateTime(long updateTime) {
        put("last_read_at", updateTime);
        put("updated_at", updateTime);
        return this;
    }

    long getLastReadAt() {
        if (contains("last_read_at")) {
            return getLong("last_read_at");
        } else {
            return -1;
        }
    }

    /**
     * Only keys present in the map overwrite the Realm object, so fields never set here keep their
     * stored values. issue_id goes through getIssueIdInt, so a comma-joined list is written as -1.
     */
    public void updateReadInfo(ReadInfoRealm readInfoRealm) {
        if (contains("issue_id")) {
            readInfoRealm.setIssueId(getIssueIdInt());
        }
        if (contains("last_page")) {
            readInfoRealm.setLastPage(getInt("last_page"));
        }
        if (contains("last_read_at")) {
            readInfoRealm.setLastReadAt(getLong("last_read_at"));
        }
        if (contains("updated_at")) {
            readInfoRealm.setUpdatedAt(getLong("updated_at"));
        }

        // Updated read info is always unhidden
        readInfoRealm.setHidden(false);
    }

}
