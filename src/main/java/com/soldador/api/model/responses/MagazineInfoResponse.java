/*
 * Response wrapper whose static nested payload holds one MagazineInfo. The outer getter unwraps it
 * after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.MagazineInfo;
import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

public class MagazineInfoResponse extends BaseResponse<MagazineInfoResponse.MagazineData> {

    /**
     * Null when there is no payload or when the payload's magazine is unset.
     */
    public MagazineInfo getMagazineInfo() {
        if (getData() != null) {
            return getData().getMagazine();
        }
        return null;
    }

    /**
     * Static nested, so it needs no enclosing MagazineInfoResponse instance to be created.
     */
    public static class MagazineData extends BaseData {
        private MagazineInfo magazine;

        public MagazineInfo getMagazine() {
            return magazine;
        }

        public void setMagazine(MagazineInfo magazine) {
            this.magazine = magazine;
        }
    }

}
