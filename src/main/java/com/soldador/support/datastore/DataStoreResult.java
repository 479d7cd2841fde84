/*
 * Pairs a finished operation with the data the store returned, for callbacks. The validity checks
 * combine the operation's outcome with the data, and isDataSameAsList compares the data with a
 * list the caller already holds.
 */
package com.soldador.support.datastore;

import java.util.Comparator;
import java.util.List;

/**
 * What a callback receives: the finished operation and the data the store returned (may be null).
 */
public class DataStoreResult<P extends DataStoreParam, D> {

    public final DataStoreOperation<P> operation;
    public final List<D> data;

    DataStoreResult(DataStoreOperation<P> operation, List<D> data) {
        this.operation = operation;
        this.data = data;
    }

    /**
     * The operation succeeded and returned a list (possibly empty).
     */
    public boolean isValidData() {
        // Success alone is not enough: a successful queued operation whose store returned null is
        // not valid data.
        return operation.isSuccess() && data != null;
    }

    /**
     * The operation succeeded and returned at least one item.
     */
    public boolean isValidDataWithResults() {
        return isValidData() && !data.isEmpty();
    }

    public boolean isMode(int mode) {
        return operation.mode == mode;
    }

    /**
     * True when the data and the list have the same size and the comparator finds each pair at the
     * same position equal (0). A null list or null data is never the same.
     */
    public boolean isDataSameAsList(List<D> list, Comparator<D> comparator) {
        // The size check comes before the loop, so lists of different lengths are rejected without
        // calling the comparator.
        if (data == null || list == null || data.size() != list.size()) {
            return false;
        }
        // Order matters: the same items in another order differ at some position and return false.
        for (int i = 0; i < data.size(); i++) {
            if (comparator.compare(data.get(i), list.get(i)) != 0) {
                return false;
            }
        }
        return true;
    }
}
