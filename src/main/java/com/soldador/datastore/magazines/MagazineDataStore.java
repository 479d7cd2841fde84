/*
 * Keeps magazines in the local database, refreshes them from the API as lists or one at a time,
 * and applies favorite changes. The static helpers build a MagazineOperationParam and pass it to
 * the base store, or to StDataStore for the favorite event. The base store then calls back into
 * setupQuery, the two API-call overrides, cleanupPreviousToStorage and createPojo. FAVORITE is a
 * custom mode that customOperation routes to doFavorite. doFavorite calls the API first and
 * changes the stored row only after the response check passes.
 */
package com.soldador.datastore.magazines;

import android.os.Handler;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.MagazineResponse;
import com.soldador.api.model.responses.MagazinesResponse;
import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.base.DataBaseStore;
import com.soldador.lib.happening.Happening;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.StDataStore;

import java.util.ArrayList;
import java.util.List;

public class MagazineDataStore extends DataBaseStore<MagazineOperationParam, MagazinePojo, MagazineRealm> {
    
    // ######## Util #########
    
    public static final int FAVORITE = 101;
    
    public static void refreshMagazineAsync(int id, IDataStoreCallback<MagazineOperationParam, MagazinePojo> callback, Handler handler) {
        refreshAsync(MagazineDataStore.class, new MagazineOperationParam().setId(id), callback, handler);
    }
    
    public static void favoriteMagazineAsync(int id, boolean favorite,
        IDataStoreCallback<MagazineOperationParam, MagazinePojo> callback, Handler handler) {
        // The favorite value is set with setFavorite, so it lives in a field of the param rather
        // than in its key/value entries; doFavorite reads it back from there.
        StDataStore.eventSend(MagazineDataStore.class, new DataStoreOperation<>(true, FAVORITE, new MagazineOperationParam()
            .setId(id).setFavorite(favorite)), callback, handler);
    }
    
    
    // ######## Implementation #########
    
    public MagazineDataStore() {
        super(MagazineRealm.class);
    }
    
    @Override
    protected List<MagazinePojo> customOperation(DataStoreOperation<MagazineOperationParam> operation) {
        switch (operation.mode) {
        case FAVORITE:
            return doFavorite(operation);
        default:
            return super.customOperation(operation);
        }
    }
    
    @Override
    protected void setupQuery(DataBaseQuery<MagazineRealm> query, MagazineOperationParam param) {
        // StMagazines applies the category condition; the favorites key filters on the isFavorited
        // column.
        if (param.contains("category_id"))
            StMagazines.hasCategory(query, param.getInt("category_id"));
        
        if (param.contains("favorites"))
            query.equalTo("isFavorited", param.getBoolean("favorites"));
        
        // Newest release first; id breaks ties, so two magazines with the same release date sort
        // by higher id first.
        query.sortDesc("releaseDate", "id");
    }
    
    @Override
    protected MagazinePojo createPojo(boolean queryWasFromMemory, MagazineOperationParam param, MagazineRealm realmObject) {
        return new MagazinePojo(realmObject);
    }
    
    @Override
    protected List<MagazineRealm> refreshAllApiCall(DataStoreOperation<MagazineOperationParam> operation) {
        final MagazinesResponse response = SoldadorApi.getMagazines(operation.param.getQueryParams());
        
        if (!DataStoreHlp.checkApiResponse(response, operation))
            return null;
        
        return response.getMagazines();
    }
    
    @Override
    protected MagazineRealm refreshObjectApiCall(DataStoreOperation<MagazineOperationParam> operation) {
        final MagazineResponse magazineResponse = SoldadorApi.getMagazine(operation.param.getInt("id"));
        
        if (!DataStoreHlp.checkApiResponse(magazineResponse, operation))
            return null;
        
        return magazineResponse.getMagazine();
    }
    
    @Override
    protected List<String> cleanupPreviousToStorage(DataBaseQuery<MagazineRealm> query, MagazineOperationParam param,
        List<MagazineRealm> newData) {
        // Special cleanup for data set from categories acquired, these magazines should be
        // differentiated between other magazines.
        if (param.getPage() > 1 || (!param.contains("category_id") && !param.contains("favorites")))
            return null;
        
        // The same filters as setupQuery are applied. Example: category 3, first-page ids 5 and 7,
        // stored category-3 rows 5, 7 and 9. Only 9 passes the filters, so it is removed and
        // returned as "9".
        if (param.contains("category_id"))
            StMagazines.hasCategory(query, param.getInt("category_id"));
        
        if (param.contains("favorites"))
            query.equalTo("isFavorited", param.getBoolean("favorites"));
        
        for (MagazineRealm magazine : newData) {
            query.notEqualTo("id", magazine.getId());
        }
        final List<MagazineRealm> result = query.fetch();
        final List<String> keys = new ArrayList<>(result.size());
        for (MagazineRealm magazine : result) {
            keys.add(String.valueOf(magazine.getId()));
        }
        query.getOperation().remove(result);
        return keys;
    }
    
    private List<MagazinePojo> doFavorite(final DataStoreOperation<MagazineOperationParam> operation) {
        // Without an id, the operation is marked failed with an IllegalArgumentException and the
        // API is never called.
        if (!operation.param.contains("id")) {
            operation.setSuccess(false);
            operation.setException(new IllegalArgumentException("missing magazine id"));
            return null;
        }
        
        final int magazineId = operation.param.getInt("id");
        
        // The API call comes first; if its check fails, the method returns before any tracking,
        // event or local change happens.
        if (!DataStoreHlp.checkApiResponse(SoldadorApi.setFavorite(magazineId, operation.param.getFavorite()), operation))
            return null;
        
        StSegment.track(operation.param.getFavorite() ? "Followed Magazine" : "Unfollowed Magazine");
        
        final String eventKey = operation.param.getFavorite() ? FOLLOWED_MAGAZINE : UNFOLLOWED_MAGAZINE;
        // Sends the followed or unfollowed event key with the magazine id, tagged with the current
        // activity id.
        Happening.sendEvent(AppActivity.getActivityId(), eventKey, magazineId);
        
        final List<MagazinePojo> result = new ArrayList<>();
        final DataOperation<MagazineRealm> db = SoldadorDataBase.startOperation(MagazineRealm.class);
        final MagazineRealm magazine = (MagazineRealm) db.findObject("id", magazineId);
        
        // A magazine not stored locally gives an empty list, not null, even though the server
        // change already passed its check.
        if (magazine != null) {
            // The flag is written inside a modify transaction, and the pojo is built afterwards,
            // so it carries the new value.
            db.modify(new DataBaseTransaction<MagazineRealm>() {
                @Override
                public void execute(DataOperation<MagazineRealm> transaction) {
                    magazine.setIsFavorited(operation.param.getFavorite());
                }
            });
            
            result.add(new MagazinePojo(magazine));
            db.finished();
        }
        
        return result;
    }
    
    /**
     * Built by Happening.getEventName from this class and a suffix; doFavorite chooses one of the
     * two by the favorite flag.
     */
    public static final String FOLLOWED_MAGAZINE = Happening.getEventName(MagazineDataStore.class, "followed_magazine");
    public static final String UNFOLLOWED_MAGAZINE = Happening.getEventName(MagazineDataStore.class, "unfollowed_magazine");
}
