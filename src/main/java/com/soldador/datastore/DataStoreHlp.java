/*
 * Static helpers for data-store code: checking API responses, validating entity lists, and walking
 * one page of a list with a visitor that can stop early.
 */
package com.soldador.datastore;

import com.soldador.api.StApi;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.lib.happening.Run;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.DataStoreParam;

import io.realm.RealmObject;

import java.util.List;

public class DataStoreHlp {

    /**
     * Visitor for queryPaginationIterator; returning false from onNextObject stops the walk.
     */
    public abstract static class QueryIterator<T> implements Run<Boolean, T> {

        public abstract boolean onNextObject(T object);

        @Override
        public final Boolean r(T object) {
            return onNextObject(object);
        }
    }

    /**
     * Returns false at the first entity for which validateData() fails. That check takes no
     * arguments and returns true, and an empty list also gives true.
     */
    public static <T extends RealmObject> boolean validateData(List<T> entities, DataStoreOperation dataStoreOperation) {
        for (T entity : entities) {
            if (!validateData())
                return false;
        }

        return true;
    }

    public static <T extends RealmObject> boolean validateData() {
        return true;
    }

    /**
     * On an unsuccessful call, records the failure and the API message on the operation and
     * returns false; a successful call leaves the operation untouched.
     */
    public static boolean checkApiResponse(BaseResponse response, DataStoreOperation dataStoreOperation) {
        if (!StApi.callSuccessful(response)) {
            dataStoreOperation.setSuccess(false);
            dataStoreOperation.setMessage(StApi.responseGetMessage(response));
            return false;
        }

        return true;
    }

    public static <T> void queryPaginationIterator(DataStoreParam dataStoreParam, List<T> list, Run<Boolean, T> iterator) {
        int startInt = 0, endInt = list.size();

        if (dataStoreParam.contains("per_page") && dataStoreParam.contains("page")) {
            int pageSize = dataStoreParam.getInt("per_page");
            int pageNum = dataStoreParam.getInt("page");

            // Pages are 1-based: per_page 10 and page 3 give indices 20 to 29, clipped to the list
            // size by the loop. A page of 0 or below, or a missing key, visits the whole list.
            if (pageNum > 0) {
                startInt = (pageNum - 1) * pageSize;
                endInt = pageNum * pageSize;
            }
        }

        for (int i = startInt; i < endInt && i < list.size(); i++)
            if (!iterator.r(list.get(i)))
                return;
    }
}
