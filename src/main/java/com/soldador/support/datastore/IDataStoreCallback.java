/*
 * Callback for the result of an operation sent with a callback.
 */
package com.soldador.support.datastore;

/**
 * Receives the result of an operation sent with StDataStore.eventSend, on the given Handler or else
 * on the main thread.
 */
public interface IDataStoreCallback<P extends DataStoreParam, D> {

    void callback(DataStoreResult<P, D> dataStoreResult);
}
