/*
 * Parameters for magazine requests, built with chained setters that each store one key and return
 * this. Two different settings concern favorites. The favorites entry filters fetched and stored
 * lists. The flag from setFavorite is the value that a favorite change writes.
 */
package com.soldador.datastore.magazines;

import com.soldador.datastore.base.PaginationParams;
import com.soldador.support.util.Str;

public class MagazineOperationParam extends PaginationParams {
    
    /**
     * Kept as a plain field instead of being stored with put like the other settings; only code in
     * this package can read it, through getFavorite.
     */
    private boolean mFavorite;
    
    public MagazineOperationParam() {
        super(9);
    }
    
    public MagazineOperationParam setId(int id) {
        put("id", id);
        return this;
    }
    
    public MagazineOperationParam setPage(int page) {
        put("page", page);
        return this;
    }
    
    public MagazineOperationParam setPerPage(int limit) {
        put("per_page", limit);
        return this;
    }
    
    public MagazineOperationParam setDateOrder() {
        // Both order setters write the same "order" key, so the later call wins; the value joins
        // field name and direction with "-".
        put("order", Str.join("-", "release_date", "DESC"));
        return this;
    }
    
    public MagazineOperationParam setNameOrder() {
        put("order", Str.join("-", "name", "DESC"));
        return this;
    }
    
    public MagazineOperationParam setCategory(int id) {
        put("category_id", id);
        return this;
    }
    
    public MagazineOperationParam setForKids(boolean forKids) {
        put("for_kids", forKids);
        return this;
    }
    
    public MagazineOperationParam setFavoritesFilter(boolean favoritesFilter) {
        put("favorites", favoritesFilter);
        return this;
    }
    
    public MagazineOperationParam setFavorite(boolean favorite) {
        mFavorite = favorite;
        return this;
    }
    
    boolean getFavorite() {
        return mFavorite;
    }
}
