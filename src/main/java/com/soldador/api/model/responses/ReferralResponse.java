/*
 * Response wrapper whose static nested payload holds one ReferralPojo. The outer getter unwraps it
 * after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.referral.ReferralPojo;

public class ReferralResponse extends BaseResponse<ReferralResponse.ReferralData> {

    /**
     * Returns null when there is no payload or when the payload's referral is unset.
     */
    public ReferralPojo getReferral() {
        if (getData() != null) {
            return getData().getReferral();
        }
        return null;
    }

    /**
     * Static nested, so it needs no enclosing ReferralResponse to be created.
     */
    public static class ReferralData extends BaseData {
        private ReferralPojo referral;

        public ReferralPojo getReferral() {
            return referral;
        }

        public void setReferral(ReferralPojo referral) {
            this.referral = referral;
        }
    }

}
