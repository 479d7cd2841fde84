/*
 * Gson shape of an issue search answer: the shared GSONresponse envelope whose data carries the
 * matching results.
 */
package com.soldador.pod.api.gson.issues;

import com.soldador.pod.api.gson.GSONresponse;

import java.util.List;

public class GSONissueSearchResponse extends GSONresponse<GSONissueSearchResponse.Data> {

    public static class Data extends GSONresponse.Data {
        public List<GSONissueSearch> results;
    }
}
