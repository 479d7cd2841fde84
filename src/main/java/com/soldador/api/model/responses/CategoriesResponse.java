/*
 * Response wrapper whose data payload holds a list of CategoryRealm objects. The outer getter
 * reaches through the payload, so callers need not unwrap it themselves.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.magazines.CategoryRealm;

import java.util.List;

public class CategoriesResponse extends BaseResponse<CategoriesResponse.Categories> {

    /**
     * Yields null both when there is no payload and when the payload's list was never set.
     */
    public List<CategoryRealm> getCategories() {
        if (getData() != null) {
            return getData().getCategories();
        }
        return null;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing CategoriesResponse instance.
     */
    public class Categories extends BaseData {

        List<CategoryRealm> categories;

        public List<CategoryRealm> getCategories() {
            return categories;
        }

        public void setCategories(List<CategoryRealm> categories) {
            this.categories = categories;
        }

    }

}
