/*
 * Response wrapper whose static nested payload holds a list of KidsCategoryPojo, and the outer
 * getter unwraps it.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.KidsCategoryPojo;
import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class KidsResponse extends BaseResponse<KidsResponse.KidsCategories> {

    /**
     * A missing payload yields a new empty ArrayList, but a payload whose categories were never
     * set still returns null. Callers that only check isEmpty() can therefore still receive null.
     */
    public List<KidsCategoryPojo> getCategories() {
        if (getData() != null) {
            return getData().getCategories();
        }
        return new ArrayList<>();
    }

    /**
     * Static nested, so it can be created without an enclosing KidsResponse.
     */
    public static class KidsCategories extends BaseData {
        private List<KidsCategoryPojo> categories;

        public List<KidsCategoryPojo> getCategories() {
            return categories;
        }

        public void setCategories(List<KidsCategoryPojo> categories) {
            this.categories = categories;
        }
    }

}
