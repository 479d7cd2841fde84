package com.soldador.datastore.base;

import com.soldador.support.datastore.DataStoreParam;

/**
 * Specific params for paginable data.
 *
 * Here, we track if total retrieved per page is less than requested. In this case, we have no more
 * pages to retrieve.
 */
public class PaginationParams extends DataStoreParam {
    private boolean mLessThanPerPage = false;

    public PaginationParams(int dataOperation) {
        super(dataOperation);
    }

    public int getPage() {
        // Returns -1 when the key is absent, so callers must treat negative values as unset.
        return contains("page") ? getInt("page") : -1;
    }

    public int getPerPage() {
        return contains("per_page") ? getInt("per_page") : -1;
    }

    public boolean isLessThanPerPage() {
        return mLessThanPerPage;
    }

    /**
     *
     * @param total number of objects that really came back from data store
     */
    final void setLessThanPerPage(int total) {
        // With per_page 20, 12 results set the flag and 20 results clear it. When per_page is
        // absent it is -1, so the flag is always false.
        mLessThanPerPage = total < getPerPage();
    }


    /**
     *
     * @param lessThanPerPage is just set if you don't want to calculate using {@link #setLessThanPerPage(int)}.
     */
    final void setLessThanPerPage(boolean lessThanPerPage) {
        // Package-private, so only stores in this package can set the flag directly.
        mLessThanPerPage = lessThanPerPage;
    }


}
