/*
 * Envelope whose data block holds the reader payload; GETissuesForReader parses into it.
 */
package com.soldador.pod.api.gson.issues;

import com.soldador.pod.api.gson.GSONresponse;

public class GSONissueForReaderResponse extends GSONresponse<GSONissueForReaderResponse.Data> {

    public static class Data extends GSONresponse.Data {
        public GSONissueForReader issueForReader;
    }
}
