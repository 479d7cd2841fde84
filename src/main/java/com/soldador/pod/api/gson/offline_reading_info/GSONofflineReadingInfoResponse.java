/*
 * Gson shape of the offline reading answer: the GSONresponse envelope whose data wrapper holds one
 * GSONofflineReadingInfo under offlineReadingInfo.
 */
package com.soldador.pod.api.gson.offline_reading_info;

import com.soldador.pod.api.gson.GSONresponse;

public class GSONofflineReadingInfoResponse
        extends GSONresponse<GSONofflineReadingInfoResponse.GSONofflineReadingInfoWrap> {

    public static class GSONofflineReadingInfoWrap extends GSONresponse.Data {
        public GSONofflineReadingInfo offlineReadingInfo;
    }
}
