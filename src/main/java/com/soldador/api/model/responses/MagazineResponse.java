/*
 * Response wrapper for a single MagazineRealm. The outer getter unwraps it from the payload after
 * checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.magazines.MagazineRealm;

public class MagazineResponse extends BaseResponse<MagazineResponse.Magazine> {

    /**
     * Returns null when the payload is absent or when it holds no magazine.
     */
    public MagazineRealm getMagazine() {
        if (getData() != null) {
            return getData().getMagazine();
        }
        return null;
    }

    /**
     * Inner (non-static) class, so an instance needs an enclosing MagazineResponse.
     */
    public class Magazine extends BaseData {

        MagazineRealm magazine;

        public MagazineRealm getMagazine() {
            return magazine;
        }

        public void setMagazine(MagazineRealm magazine) {
            this.magazine = magazine;
        }

    }

}
