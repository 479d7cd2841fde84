/*
 * Envelope whose data block holds one issue, read by GETissues.
 */
package com.soldador.pod.api.gson.issues;

import com.soldador.pod.api.gson.GSONresponse;

public class GSONissueResponse extends GSONresponse<GSONissueResponse.Data> {

    public static class Data extends GSONresponse.Data {
        public GSONissue issue;
    }
}
