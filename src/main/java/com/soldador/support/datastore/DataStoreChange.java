/*
 * One change event a store sends to its listeners. Null lists are turned into empty ones, so the
 * readers never see null and each returns only the first entry.
 */
package com.soldador.support.datastore;

import java.util.Collections;
import java.util.List;

/**
 * A change a store announces: either one object stored or one id removed (single), or a refreshed
 * list with the ids it dropped (multiple).
 */
public class DataStoreChange<D> {

    private final boolean mMultiple;
    private final List<D> mUpserts;
    private final List<String> mDeletionIds;

    DataStoreChange(boolean multiple, List<D> upserts, List<String> deletionIds) {
        mMultiple = multiple;
        // Normalising null to empty lists lets hasDeletions, getUpsert and getDeletionId index
        // without a null check.
        mUpserts = upserts != null ? upserts : Collections.<D>emptyList();
        mDeletionIds = deletionIds != null ? deletionIds : Collections.<String>emptyList();
    }

    /**
     * True for a change made from a list (a full refresh).
     */
    public boolean isMultiple() {
        return mMultiple;
    }

    /**
     * True when at least one id was removed.
     */
    public boolean hasDeletions() {
        return !mDeletionIds.isEmpty();
    }

    /**
     * The (first) object stored, or null.
     */
    public D getUpsert() {
        return mUpserts.isEmpty() ? null : mUpserts.get(0);
    }

    /**
     * The (first) id removed, or null.
     */
    public String getDeletionId() {
        return mDeletionIds.isEmpty() ? null : mDeletionIds.get(0);
    }
}
