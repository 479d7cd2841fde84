package com.soldador.support.pod.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.Map;

/**
 * HTTP-configuration interface.
 * Inject this into a "HttpPod".
 */
public interface HttpPodConfig {
    /**
     * Prefix joined to relative urls by getFullUrl.
     */
    String getHttpPodBaseUrl();
    OkHttpClient getHttpPodClient();
    /**
     * Used only when a slab carries no "headers".
     */
    Map<String, String> getHttpPodDefaultHeaders();
    Map<String, Object> getHttpPodDefaultParams();
}
