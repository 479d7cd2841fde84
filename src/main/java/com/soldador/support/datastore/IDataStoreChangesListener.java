/*
 * Listener for one store class's change events.
 */
package com.soldador.support.datastore;

/**
 * Receives a store's change events on the main thread (registered with
 * StDataStore.eventRegisterDataChange).
 */
public interface IDataStoreChangesListener<D> {

    void onDataChanged(DataStoreChange<D> change);
}
