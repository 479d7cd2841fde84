package com.soldador.support.app.iteration;

import java.util.Iterator;

public interface Crawlable<T> {

    /**
     * The Remove actions call remove() on the iterator, so the collection must support removal.
     */
    enum Action {
        KeepIterating,
        StopIterating,
        RemoveItemKeepIterating,
        RemoveItemStopIterating,
    }

    /** Called for each item with its 0-based index; the returned action controls the iteration. */
    Action iterate(int index, T item, Iterator<T> iterator);

}
