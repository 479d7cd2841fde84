/*
 * Keeps magazine categories in the local database and refreshes them from the API, split by a kids
 * flag. The static helpers build a CategoryOperationParam and pass it to the base store. The base
 * store then calls the overrides here: setupQuery narrows stored rows, refreshAllApiCall fetches
 * the list, cleanupPreviousToStorage deletes stale rows before new ones are kept, and createPojo
 * wraps each row. Kids and non-kids categories share one table and are told apart only by the
 * forKids field.
 */
package com.soldador.datastore.magazines;

import android.os.Handler;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.CategoriesResponse;
import com.soldador.database.DataBaseQuery;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.base.DataBaseStore;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;

import java.util.ArrayList;
import java.util.List;

public class CategoryDataStore extends DataBaseStore<CategoryOperationParam, CategoryPojo, CategoryRealm> {
    //######## Util #########
    
    public static List<CategoryPojo> queryAndRefreshCategories(boolean forKids,
        IDataStoreCallback<CategoryOperationParam, CategoryPojo> callback, Handler handler) {
        // Passes a fresh parameter to the base store, so page, per_page and the kids flag start
        // from the CategoryOperationParam defaults before setForKids overrides the flag.
        return queryAndRefresh(CategoryDataStore.class,
            new CategoryOperationParam().setForKids(forKids), callback, handler);
    }
    
    public static List<CategoryPojo> queryCategories(boolean forKids) {
        return querySync(CategoryDataStore.class, new CategoryOperationParam().setForKids(forKids));
    }
    
    
    //######## Implementation #########
    
    public CategoryDataStore() {
        super(CategoryRealm.class);
    }
    
    @Override
    protected void setupQuery(DataBaseQuery<CategoryRealm> query, CategoryOperationParam param) {
        // The kids flag is an exact filter, so one query returns only kids or only non-kids
        // categories. The param constructor always stores a value for it.
        query.equalTo(CategoryRealm.FOR_KIDS_FIELD, param.getBoolean(CategoryOperationParam.FOR_KIDS));
    }
    
    @Override
    protected CategoryPojo createPojo(boolean queryWasFromMemory, CategoryOperationParam param, CategoryRealm realmObject) {
        return new CategoryPojo(realmObject);
    }
    
    @Override
    protected List<CategoryRealm> refreshAllApiCall(DataStoreOperation<CategoryOperationParam> operation) {
        final CategoriesResponse response = SoldadorApi.getCategories(operation.param.getQueryParams());
        
        // When the response check fails, this returns null rather than an empty list.
        if (!DataStoreHlp.checkApiResponse(response, operation))
            return null;
        
        return response.getCategories();
    }
    
    @Override
    protected CategoryRealm refreshObjectApiCall(DataStoreOperation<CategoryOperationParam> operation) {
        // Categories are refreshed only as a whole list; a single-object refresh goes to
        // unimplementedMethod and yields null.
        unimplementedMethod(operation);
        return null;
    }
    
    @Override
    protected List<String> cleanupPreviousToStorage(DataBaseQuery<CategoryRealm> query, CategoryOperationParam param,
        List<CategoryRealm> newData) {
        // Special cleanup for data set from categories acquired, e.g. categories for kids, these
        // should be diferentiated between other categories.
        if (param.contains(CategoryOperationParam.FOR_KIDS)) {
            // Example: kids flag true, new ids 1 and 2, stored kids ids 1, 2 and 4. The filters
            // leave only 4, which is removed and returned as "4"; non-kids rows are never touched.
            query.equalTo(CategoryRealm.FOR_KIDS_FIELD, param.getBoolean(CategoryOperationParam.FOR_KIDS));
            for (CategoryRealm category : newData) {
                query.notEqualTo(CategoryRealm.ID_FIELD, category.getId());
            }
            final List<CategoryRealm> result = query.fetch();
            final List<String> keys = new ArrayList<>(result.size());
            for (CategoryRealm category : result) {
                keys.add(String.valueOf(category.getId()));
            }
            query.getOperation().remove(result);
            result.clear();
            return keys;
        }
        // Default cleanup.
        else {
            // Without the kids key, every row the query matches is removed and no keys are
            // reported.
            query.getOperation().remove(query.fetch());
            return null;
        }
    }
}
