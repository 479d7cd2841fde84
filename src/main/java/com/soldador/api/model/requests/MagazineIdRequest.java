/*
 * Request body carrying one magazine identifier, on top of the fields BaseRequest contributes.
 */
package com.soldador.api.model.requests;

import com.soldador.api.model.base.BaseRequest;

public class MagazineIdRequest extends BaseRequest {

    private String magazineId;

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

}
