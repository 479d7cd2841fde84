/*
 * Per-model data access contract: create by primary key, add or update, remove, find by key or by
 * field, start a query, and run modify with a DataBaseTransaction that may run inside a
 * transaction.
 */
package com.soldador.database;

import java.util.List;

@SuppressWarnings("unused")
public interface DataOperation<T> {

    /** To be called when the DataOperation is done (e.g.: close the DataOperation) */
    void finished();

    boolean isWithinTransaction();
    void modify(DataBaseTransaction<T> dataBaseTransaction);

    T createObject(int primaryKey);
    T createObject(String primaryKey);
    T addOrUpdate(T object);
    List<T> addOrUpdate(List<T> objects);
    boolean remove(T object);
    int remove(List<T> objects);
    T findObject(int primaryKey);
    T findObject(String primaryKey);
    T findObject(String fieldName, int value);
    T findObject(String fieldName, String value);

    DataBaseQuery<T> startQuery();

}
