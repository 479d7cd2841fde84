/*
 * Pagination parameters that also carry the backend id a successful create assigns, so a sync pass
 * can link the offline object to it.
 */
package com.soldador.datastore.base;

public class SyncedPaginationParams extends PaginationParams
{
    private String mSyncedObjectId;

    public SyncedPaginationParams(int limit)
    {
        super(limit);
    }

    public final String getSyncedObjectId()
    {
        return mSyncedObjectId;
    }

    final public void setSyncedObjectId(String syncedId)
    {
        mSyncedObjectId = syncedId;
    }
}
