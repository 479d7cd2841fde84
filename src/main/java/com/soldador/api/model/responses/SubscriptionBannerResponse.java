/*
 * Response wrapper whose payload holds a single SubscriptionBannerInfo. The outer getter unwraps
 * it after checking that the payload exists, so callers need only one null check instead of two
 * nested ones.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.SubscriptionBannerInfo;
import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

public class SubscriptionBannerResponse extends BaseResponse<SubscriptionBannerResponse.SubscriptionBannerData> {

    /**
     * Null when the payload is absent or when its subscriptionBanner was never set.
     */
    public SubscriptionBannerInfo getSubscriptionBanner() {
        if (getData() != null) {
            return getData().getSubscriptionBanner();
        }
        return null;
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing SubscriptionBannerResponse
     * instance, unlike the static payloads in some other responses.
     */
    public class SubscriptionBannerData extends BaseData {

        private SubscriptionBannerInfo subscriptionBanner;

        public SubscriptionBannerInfo getSubscriptionBanner() {
            return subscriptionBanner;
        }

        public void setSubscriptionBanner(SubscriptionBannerInfo subscriptionBanner) {
            this.subscriptionBanner = subscriptionBanner;
        }

    }

}
