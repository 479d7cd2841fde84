/*
 * Request body carrying a list of magazine language strings, on top of the fields from
 * BaseRequest.
 */
package com.soldador.api.model.requests;

import com.soldador.api.model.base.BaseRequest;

import java.util.List;

public class MagazineLanguagesRequest extends BaseRequest {
    private List<String> magazineLanguages;

    public List<String> getMagazineLanguages() {
        return magazineLanguages;
    }

    /**
     * Keeps the passed list itself, not a copy.
     */
    public void setMagazineLanguages(List<String> magazines) {
        this.magazineLanguages = magazines;
    }

}
