/*
 * Response wrapper whose payload holds a list of MagazineRealm objects. The outer getter unwraps
 * that list after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.magazines.MagazineRealm;

import java.util.List;

public class MagazinesResponse extends BaseResponse<MagazinesResponse.Magazines> {

    /**
     * Returns null, not an empty list, both for a missing payload and for an unset list.
     */
    public List<MagazineRealm> getMagazines() {
        if (getData() != null) {
            return getData().getMagazines();
        }
        return null;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing MagazinesResponse instance.
     */
    public class Magazines extends BaseData {

        List<MagazineRealm> magazines;

        public List<MagazineRealm> getMagazines() {
            return magazines;
        }

        public void setMagazines(List<MagazineRealm> magazines) {
            this.magazines = magazines;
        }

    }

}
