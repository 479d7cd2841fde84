/*
 * Static helpers that build and run OkHttp requests: a JSON-body builder, a query-URL builder and
 * one blocking call method per HTTP verb, plus factories for the Gson instance and the
 * OkHttpClient used by HttpPod. Each call method builds a Request, adds every header from the
 * given map, executes it on the calling thread and returns the raw Response without checking its
 * status. The map and JSON helpers at the end assemble query maps and bodies from alternating
 * key-value arguments.
 */
package com.soldador.support.pod.http;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/** Standard static HTTP-pod class.
 * This main point of this ("StHttpPod") is to provide tiny building-block-methods
 * for composing HTTP calls for a (http) api.
 */
public class StHttpPod {

    //
    //
    // STATIC-VARIABLES:
    //
    //

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    /**
     * Appended after the device locale by getDefaultAcceptLanguage, giving English a lower weight.
     */
    public static final String ACCEPT_LANGUAGE_EN_DEFAULT = ", en;q=0.7";
    /**
     * Used as the media type of every JSON request body built by createRequestBodyJSON.
     */
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    //
    //
    // STATIC-METHODS:
    //
    //

    // Creates GSON that maps field names to lower-case-with-underscores:
    public static Gson createGson() {
        // Each call builds a fresh Gson; LOWER_CASE_WITH_UNDERSCORES maps a field such as userName
        // to the JSON key user_name in both directions.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    // Creates a query-url with params from a Map<String, Object> of keys and values:
    public static HttpUrl createQueryUrl(final String pUrl, final Map<String, Object> pQueryValueMap) {
        HttpUrl.Builder queryUrlBldr = HttpUrl.parse(pUrl).newBuilder();

        if (pQueryValueMap != null) {
            for (Map.Entry<String, Object> entry : pQueryValueMap.entrySet()) {
                // Values go through String.valueOf and the builder percent-encodes them; a null
                // value is sent as the text "null", and {page=2, q=a b} yields page=2&q=a%20b in
                // the map's iteration order.
                queryUrlBldr.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        HttpUrl queryUrl;
        if (StLog.LOG_ENABLED) {
            queryUrl = queryUrlBldr.build();
            StLog.log(StHttpPod.class, "queryUrl", queryUrl.toString());
        } else {
            queryUrl = queryUrlBldr.build();
        }

        return queryUrl;
    }

    // Calls "GET":
    public static Response callGET(final OkHttpClient pOkHttpClient,
                                   final Map<String, String> pHeaderValueMap,
                                   final String pUrl,
                                   final Map<String, Object> pQueryValueMap
    ) throws IOException {
        // The query map is encoded into the URL; execute blocks the calling thread and throws
        // IOException on network failure, while a 4xx or 5xx status still comes back as a normal
        // Response.
        Request.Builder getReqBldr = new Request.Builder()
                .url(createQueryUrl(pUrl, pQueryValueMap))
                .get();

        // Headers:
        for (Map.Entry<String, String> entry : pHeaderValueMap.entrySet()) {
            // pHeaderValueMap must be non-null since it is iterated directly; an empty map sends
            // no extra headers.
            getReqBldr.addHeader(entry.getKey(), entry.getValue());
        }

        // Call:
        return pOkHttpClient.newCall(getReqBldr.build()).execute();
    }

    // Call "DELETE":
    public static Response callDELETE(final OkHttpClient pOkHttpClient,
                                      final Map<String, String> pHeaderValueMap,
                                      final String pUrl,
                                      final Map<String, Object> pQueryValueMap
    ) throws IOException {
        // Same as callGET with the DELETE method, which sends no body.
        Request.Builder deleteReqBldr = new Request.Builder()
                .url(createQueryUrl(pUrl, pQueryValueMap))
                .delete();

        // Headers:
        for (Map.Entry<String, String> entry : pHeaderValueMap.entrySet()) {
            deleteReqBldr.addHeader(entry.getKey(), entry.getValue());
        }

        // Call:
        return pOkHttpClient.newCall(deleteReqBldr.build()).execute();
    }

    // Calls "POST":
    public static Response callPOST(final OkHttpClient pOkHttpClient,
                                      final Map<String, String> pHeaderValueMap,
                                      final String pUrl,
                                      final JSONObject pBodyJSON
    ) throws IOException {
        // pBodyJSON is dereferenced both here and in createRequestBodyJSON, so it must be
        // non-null; the URL is used as given, with no query parameters added.
        if (StLog.LOG_ENABLED) {
            StLog.log(StHttpPod.class, "url", pUrl, "bodyJSON", pBodyJSON.toString());
        }
        // Request-builder:
        Request.Builder postReqBldr = new Request.Builder()
                .url(pUrl)
                .post(createRequestBodyJSON(pBodyJSON));

        // Headers:
        for (Map.Entry<String, String> entry : pHeaderValueMap.entrySet()) {
            postReqBldr.addHeader(entry.getKey(), entry.getValue());
        }

        // Call:
        return pOkHttpClient.newCall(postReqBldr.build()).execute();
    }

    // Calls "PUT":
    public static Response callPUT(final OkHttpClient pOkHttpClient,
                                    final Map<String, String> pHeaderValueMap,
                                    final String pUrl,
                                    final JSONObject pBodyJSON
    ) throws IOException {
        // Identical to callPOST except for the PUT method.
        if (StLog.LOG_ENABLED) {
            StLog.log(StHttpPod.class, "url", pUrl, "bodyJSON", pBodyJSON.toString());
        }
        // Request-builder:
        Request.Builder putReqBldr = new Request.Builder()
                .url(pUrl)
                .put(createRequestBodyJSON(pBodyJSON));

        // Headers:
        for (Map.Entry<String, String> entry : pHeaderValueMap.entrySet()) {
            putReqBldr.addHeader(entry.getKey(), entry.getValue());
        }

        // Call:
        return pOkHttpClient.newCall(putReqBldr.build()).execute();
    }

    // Call "PATCH":
    public static Response callPATCH(final OkHttpClient pOkHttpClient,
                                   final Map<String, String> pHeaderValueMap,
                                   final String pUrl,
                                   final JSONObject pBodyJSON
    ) throws IOException {
        // Identical to callPOST except for the PATCH method.
        if (StLog.LOG_ENABLED) {
            StLog.log(StHttpPod.class, "url", pUrl, "bodyJSON", pBodyJSON.toString());
        }
        // Request-builder:
        Request.Builder putReqBldr = new Request.Builder()
                .url(pUrl)
                .patch(createRequestBodyJSON(pBodyJSON));

        // Headers:
        for (Map.Entry<String, String> entry : pHeaderValueMap.entrySet()) {
            putReqBldr.addHeader(entry.getKey(), entry.getValue());
        }

        // Call:
        return pOkHttpClient.newCall(putReqBldr.build()).execute();
    }

    // Create request-body in JSON:
    public static RequestBody createRequestBodyJSON(final JSONObject pBodyJSON) {
        // Serializes the whole object with JSONObject.toString and labels it as UTF-8 JSON.
        return RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), pBodyJSON.toString());
    }

    // Creates OkHttpClient:
    public static OkHttpClient createOkHttpClient(final long pHttpClientCacheSize,
                                                  final long pConnectTimeout,
                                                  final long pReadTimeout
    ) {
        OkHttpClient okHttpClient = new OkHttpClient();

        // The cache lives in the app's cache directory with a maximum size in bytes; both timeouts
        // are taken as seconds, so 10 means ten seconds.
        okHttpClient.setCache(new Cache(AppContext.get().getCacheDir(), pHttpClientCacheSize));
        okHttpClient.setConnectTimeout(pConnectTimeout, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(pReadTimeout, TimeUnit.SECONDS);

        try {
            // If the TLS socket factory cannot be created, the error is logged and the client
            // keeps OkHttp's default factory instead of failing.
            okHttpClient.setSslSocketFactory(new SocketFactoryTLS());
        } catch (Exception e) {
            StLog.logException(e);
        }

        return okHttpClient;
    }

    // Returns default "Accept-Language" for Header-request-param, based on set local:
    public static String getDefaultAcceptLanguage() {
        // A default locale of de_DE gives "de-DE, en;q=0.7".
        return Locale.getDefault().toString().replace('_', '-') + ACCEPT_LANGUAGE_EN_DEFAULT;
    }

    // Helper method making a map out of a sequence of key-value pairs:
    public static <K, V> Map<K, V> appendMap(final Map<K, V> pMap, final Object... pKeyVal) {
        // Arguments alternate key and value, and a null or odd-length array throws. ("a", 1, "b",
        // 2) adds a→1 and b→2, a repeated key keeps its last value, and pMap, when given, is
        // filled in place.
        if (pKeyVal == null || pKeyVal.length % 2 != 0) {
            throw new IllegalArgumentException("Illegal argument keyVals: " + pKeyVal);
        }
        Map<K, V> map = pMap != null ? pMap : new HashMap<K, V>();
        for (int i = 0; i < pKeyVal.length; i = i + 2) {
            //noinspection unchecked
            map.put((K) pKeyVal[i], (V) pKeyVal[i + 1]);
        }
        return map;
    }

    // Helper method making a JSON out of a sequence of key-value pairs:
    public static JSONObject appendJSON(final Object... pKeyVal) {
        // Starts from a new JSONObject.
        return appendJSON(null, pKeyVal);
    }
    public static JSONObject appendJSON(final JSONObject pJSON, final Object... pKeyVal) {
        if (pKeyVal == null || pKeyVal.length % 2 != 0) {
            throw new IllegalArgumentException("Illegal argument keyVals: " + pKeyVal);
        }
        JSONObject json = pJSON != null ? pJSON : new JSONObject();
        for (int i = 0; i < pKeyVal.length ; i = i + 2) {
            try {
                // Keys are cast to String, so a non-String key throws ClassCastException; a pair
                // that JSONObject rejects, such as a NaN number, is logged and skipped while the
                // rest are still added.
                json.put((String) pKeyVal[i], pKeyVal[i+1]);
            } catch (JSONException e) {
                StLog.logException(e);
                e.printStackTrace();
            }
        }
        return json;
    }
}
