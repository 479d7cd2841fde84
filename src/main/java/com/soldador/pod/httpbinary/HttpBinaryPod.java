/*
 * A single shared HttpPod for GETs of complete URLs, built with an executor pool size of six. Its
 * config gives an empty base URL, SoldadorHttp's cached OkHttpClient and common headers, and no
 * default params. callGET only maps the URL through SoldadorHttp.serverUrl and hands it to
 * podCall.
 */
package com.soldador.pod.httpbinary;

import com.soldador.lib.happening.deed.Deed;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.pod.http.HttpData;
import com.soldador.support.pod.http.HttpPod;
import com.soldador.support.pod.http.HttpPodConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain GETs of absolute URLs (issue page images and thumbnails); the bytes are in the deed's
 * HttpData.
 */
public class HttpBinaryPod extends HttpPod {

    private static final int EXECUTOR_POOL_SIZE = 6;

    /**
     * Eager singleton: it is created when the class loads, so get() needs no lock.
     */
    private static final HttpBinaryPod sInstance = new HttpBinaryPod();

    public static HttpBinaryPod get() {
        return sInstance;
    }

    private HttpBinaryPod() {
        super(new HttpBinaryPodConfig(), EXECUTOR_POOL_SIZE);
    }

    /**
     * GETs pUrl (host mapped by SoldadorHttp.serverUrl) with the common headers and no params.
     */
    public Deed<HttpData, Void> callGET(final boolean async, final String pUrl) {
        // The cast on null picks the Class-typed argument and fixes the deed's second type as
        // Void, matching the declared return type.
        return podCall(async, AUTOFILL_PARAMS_FALSE, Verb.GET, SoldadorHttp.serverUrl(pUrl), null, null,
                (Class<Void>) null);
    }

    private static class HttpBinaryPodConfig implements HttpPodConfig {

        @Override
        public String getHttpPodBaseUrl() {
            // URLs are absolute.
            return "";
        }

        @Override
        public OkHttpClient getHttpPodClient() {
            return SoldadorHttp.buildOkHttpClientWithCache();
        }

        @Override
        public Map<String, String> getHttpPodDefaultHeaders() {
            return SoldadorHttp.getCommonHeaders();
        }

        @Override
        public Map<String, Object> getHttpPodDefaultParams() {
            // A new empty map on each call, so no default params are added and no caller shares
            // the map.
            return new HashMap<>();
        }
    }
}
