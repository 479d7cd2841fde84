/*
 * Gson shape of a single-magazine answer: the GSONresponse envelope whose data holds one
 * GSONmagazine.
 */
package com.soldador.pod.api.gson.magazines;

import com.soldador.pod.api.gson.GSONresponse;

public class GSONmagazineResponse extends GSONresponse<GSONmagazineResponse.Data> {

    public static class Data extends GSONresponse.Data {
        public GSONmagazine magazine;
    }
}
