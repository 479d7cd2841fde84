/*
 * Response whose static nested payload carries a list of magazine language strings. It has no
 * outer getter, so callers go through getData() and must check it for null.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

import java.util.List;

public class SetMagazineLanguagesResponse extends BaseResponse<SetMagazineLanguagesResponse.MagazineLanguages> {

    public static class MagazineLanguages extends BaseData {
        private List<String> magazineLanguages;

        public List<String> getMagazineLanguages() {
            return magazineLanguages;
        }

        /**
         * Keeps the passed list reference rather than a copy.
         */
        public void setMagazineLanguages(List<String> magazineLanguages) {
            this.magazineLanguages = magazineLanguages;
        }
    }

}
