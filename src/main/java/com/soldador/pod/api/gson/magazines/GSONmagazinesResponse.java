/*
 * Gson shape of a magazine list answer: the GSONresponse envelope whose data carries the magazines
 * list.
 */
package com.soldador.pod.api.gson.magazines;

import com.soldador.pod.api.gson.GSONresponse;

import java.util.List;

public class GSONmagazinesResponse extends GSONresponse<GSONmagazinesResponse.Data> {

    public static class Data extends GSONresponse.Data {
        public List<GSONmagazine> magazines;
    }
}
