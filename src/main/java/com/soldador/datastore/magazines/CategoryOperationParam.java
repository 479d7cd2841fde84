/*
 * Query parameters for category requests, defaulting to page 1, up to 1000 per page and non-kids;
 * setForKids replaces the flag and returns this for chaining.
 */
package com.soldador.datastore.magazines;

import com.soldador.support.datastore.DataStoreParam;

public class CategoryOperationParam extends DataStoreParam {
    
    public static final String FOR_KIDS = "for_kids";
    
    public CategoryOperationParam() {
        super(9);
        put("page", 1);
        put("per_page", 1000);
        put(FOR_KIDS, false);
    }
    
    public CategoryOperationParam setForKids(boolean forKids) {
        put(FOR_KIDS, forKids);
        return this;
    }
}
