/*
 * Central HTTP setup shared by every caller. It holds a lazily built OkHttp client kept for the
 * whole process, a fresh map of common headers per call (also pushed into Retrofit requests), a
 * volatile staging flag and a URL rewriter driven by a system property. Callers rewrite a URL with
 * serverUrl, then send it through the shared client with getCommonHeaders. postRawJSON reads the
 * whole body and wraps it, together with the success flag, in a JSONResponse.
 */
package com.soldador.support.http;

import com.soldador.support.log.StLog;
import com.soldador.support.pod.http.StHttpPod;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;

/**
 * The app's HTTP basics: the shared OkHttp client, the headers sent with every server call, the
 * staging switch and the setting that points every server host at another server.
 */
public class SoldadorHttp {

    // =============================================================================================
    // Settings
    // =============================================================================================

    /**
     * Java system property, e.g. "http://127.0.0.1:54321". When set, every server host the app calls
     * is replaced by this one (scheme, host and port); each URL keeps its path and query.
     */
    public static final String SERVER_PROPERTY = "soldador.server";

    /**
     * 10 * 1024 * 1024 bytes, i.e. 10 MiB of disk for the response cache.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 30;

    /**
     * Volatile, so a change made on one thread is seen by readers on other threads. This class
     * only stores the value and reads it back.
     */
    private static volatile boolean sStagingServer = false;

    /**
     * Written and read only inside the synchronized buildOkHttpClientWithCache.
     */
    private static OkHttpClient sOkHttpClient;

    // =============================================================================================
    // Staging switch
    // =============================================================================================

    public static boolean getStagingServer() {
        return sStagingServer;
    }

    public static void setStagingServer(final boolean pStagingServer) {
        sStagingServer = pStagingServer;
    }

    /**
     * Returns pUrl with its host taken from the "soldador.server" setting, or pUrl itself when the
     * setting is not set.
     */
    public static String serverUrl(final String pUrl) {
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return pUrl;
        }
        // Only the scheme, host and port come from the property, so a URL with path /img/a.png?w=2
        // keeps that path and query. If the property names no port, HttpUrl supplies its scheme's
        // default (80 for http, 443 for https), so the original port is never kept.
        final HttpUrl serverUrl = HttpUrl.parse(server);
        return HttpUrl.parse(pUrl).newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build()
                .toString();
    }

    // =============================================================================================
    // Client and headers
    // =============================================================================================

    /**
     * The app's one OkHttp client (response cache in the app cache dir), built on the first call;
     * later calls return the same client, so that only one cache uses that dir.
     */
    public static synchronized OkHttpClient buildOkHttpClientWithCache() {
        // Because the null check sits inside the synchronized method, two threads racing on the
        // first call still get the same client.
        if (sOkHttpClient == null) {
            sOkHttpClient = StHttpPod.createOkHttpClient(HTTP_CACHE_SIZE, CONNECT_TIMEOUT_SECONDS,
                    READ_TIMEOUT_SECONDS);
        }
        return sOkHttpClient;
    }

    /**
     * Headers sent with every server call: User-Agent and Accept-Language.
     */
    public static Map<String, String> getCommonHeaders() {
        // A new map is built on every call, so a caller may change its copy without affecting
        // anyone else. A capacity of 2 fits the two entries.
        final Map<String, String> headers = new HashMap<>(2);
        headers.put("User-Agent", SoldadorUserAgent.getUserAgent());
        headers.put("Accept-Language", StHttpPod.getDefaultAcceptLanguage());
        return headers;
    }

    /**
     * Adds the common headers to a Retrofit request.
     */
    public static void setCommonHeaders(final RequestInterceptor.RequestFacade pRequest) {
        // Retrofit requests get exactly the same pair as the OkHttp calls, because both come from
        // getCommonHeaders.
        for (Map.Entry<String, String> header : getCommonHeaders().entrySet()) {
            pRequest.addHeader(header.getKey(), header.getValue());
        }
    }

    // =============================================================================================
    // Raw JSON
    // =============================================================================================

    /**
     * POSTs pBody as JSON to pUrl and reads the answer.
     */
    public static JSONResponse postRawJSON(final String pUrl, final JSONObject pBody) throws IOException {
        // A transport failure propagates as IOException. string() reads the whole body into memory
        // and closes it.
        final Response response = StHttpPod.callPOST(buildOkHttpClientWithCache(), getCommonHeaders(), pUrl,
                pBody);
        return new JSONResponse(response.isSuccessful(), response.body().string());
    }

    /**
     * The answer of postRawJSON: the HTTP outcome and the body as JSON (null when the body is not a
     * JSON object).
     */
    public static class JSONResponse {

        private final boolean mSuccessful;
        /**
         * Not final only because the catch block has to assign it after a failed parse.
         */
        private JSONObject mJSONObject;

        /**
         * mSuccessful reflects the HTTP status alone. For example, a 500 answer with a valid JSON
         * error object gives false plus that object, while a 200 answer carrying a JSON array
         * gives true and null.
         */
        JSONResponse(final boolean pSuccessful, final String pBody) {
            mSuccessful = pSuccessful;
            try {
                mJSONObject = new JSONObject(pBody);
            } catch (JSONException e) {
                StLog.logException(e);
                mJSONObject = null;
            }
        }

        public boolean isSuccessful() {
            return mSuccessful;
        }

        public JSONObject getJSONObject() {
            return mJSONObject;
        }
    }
}
