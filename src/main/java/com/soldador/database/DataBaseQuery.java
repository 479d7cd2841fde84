/*
 * Chainable query contract: each filter and sort returns the query, with overloads for each value
 * type and field names given as strings. A chain ends in getCount or fetch. getOperation returns a
 * DataOperation, the type whose startQuery begins such a query.
 */
package com.soldador.database;

import java.util.List;

@SuppressWarnings("unused")
public interface DataBaseQuery<T> {

    DataBaseQuery<T> contains(String fieldName, String value);
    DataBaseQuery<T> equalTo(String fieldName, int value);
    DataBaseQuery<T> equalTo(String fieldName, long value);
    DataBaseQuery<T> equalTo(String fieldName, double value);
    DataBaseQuery<T> equalTo(String fieldName, boolean value);
    DataBaseQuery<T> equalTo(String fieldName, String value);
    DataBaseQuery<T> notEqualTo(String fieldName, int value);
    DataBaseQuery<T> notEqualTo(String fieldName, long value);
    DataBaseQuery<T> notEqualTo(String fieldName, double value);
    DataBaseQuery<T> notEqualTo(String fieldName, boolean value);
    DataBaseQuery<T> notEqualTo(String fieldName, String value);
    DataBaseQuery<T> sortAsc(String... fieldNames);
    DataBaseQuery<T> sortDesc(String... fieldNames);
    int getCount();
    List<T> fetch();
    DataOperation<T> getOperation();

}
