/*
 * Abstract pod that turns a call description into a blocking OkHttp request and a typed result.
 * podCall builds a Slab holding verb, URL, optional query map or JSON body, and either a callback
 * or a Gson class, then hands it to pod with the async flag. podProcess reads those keys back,
 * picks the StHttpPod call for the verb, wraps the response in HttpData and sets success with a
 * result made by the callback or by Gson. Base URL, client, default headers and default params all
 * come from the HttpPodConfig given at construction, and URLs holding the {id} marker must be
 * injected before the call.
 */
package com.soldador.support.pod.http;

import com.soldador.lib.happening.HappeningLog;
import com.soldador.lib.happening.Run;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.happening.deed.DeedException;
import com.soldador.lib.happening.deed.DeedSetter;
import com.soldador.lib.happening.pod.HappeningPod;
import com.soldador.lib.happening.typed.Slab;
import com.soldador.lib.happening.typed.TypedMap;
import com.soldador.lib.happening.typed.TypedPayload;
import com.soldador.support.log.StLog;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "HappeningPod" that obeys a "Slab" of data to perform different HTTP methods.
 * HTTP method is specified in: putSlab("verb", ...);
 */
public abstract class HttpPod extends HappeningPod<HttpData> {

    // "Verb" class describing the five (different) HTTP methods:
    public static class Verb {
        /**
         * Plain int codes matched by the switches in podCall and podProcess; any other value is
         * rejected in podProcess.
         */
        public static final int GET = 0;
        public static final int POST = 1;
        public static final int PUT = 2;
        public static final int PATCH = 3;
        public static final int DELETE = 4;
    }

    // A injects-string of a "id"-variable in a url:
    public static final String $ID = "{id}";

    // Controls Autofill of Params:
    public static final boolean AUTOFILL_PARAMS_TRUE = true;
    /**
     * Named values for the pAutofillParams argument of podCall.
     */
    public static final boolean AUTOFILL_PARAMS_FALSE = false;

    // HTTP params config:
    private final HttpPodConfig mHttpPodConfig;

    //
    //
    // NON-OVERRIDE-METHODS:
    //
    //

    // "podCall(...)" method variations, with optional params:

    public final <G> Deed<HttpData, G> podCall(final boolean pAsync,
                                               final boolean pAutofillParams,
                                               final int pVerb,
                                               final String pUrl,
                                               Map<String, Object> pQuery,
                                               JSONObject pJSON,
                                               final Run<G, HttpData> pCallback
    ) {
        // With autofill on, the config's default params are merged in: into the query map for GET
        // and DELETE, into the JSON body for POST, PUT and PATCH. Defaults are added after the
        // caller's entries, so a key present in both ends up with the default's value, and a
        // caller-supplied map or JSON object is modified in place.
        if (pAutofillParams) {
            // Autofill with default params:
            switch (pVerb) {
                case Verb.DELETE:
                case Verb.GET:
                    if (pQuery != null) {
                        pQuery.putAll(getDefaultParams());
                    } else {
                        pQuery = getDefaultParams();
                    }
                    break;
                case Verb.POST:
                case Verb.PUT:
                case Verb.PATCH:
                    if (pJSON != null) {
                        for (Map.Entry<String, Object> entry : getDefaultParams().entrySet()) {
                            try {
                                pJSON.put(entry.getKey(), entry.getValue());
                            } catch (JSONException e) {
                                // A failed put is logged and that single default is skipped; the
                                // remaining defaults are still added.
                                e.printStackTrace();
                                StLog.logException(e);
                            }
                        }
                    } else {
                        pJSON = new JSONObject(getDefaultParams());
                    }
                    break;
                // Unknown verbs get no defaults here and are rejected later by podProcess.
                default:
            }
        }

        // Storing "callback" makes podProcess build the result by running it on the HttpData
        // instead of using Gson.
        Slab slab = new Slab(4)
                .putSlab("verb", pVerb)
                .putSlab("uri", pUrl)
                .putSlab("callback", pCallback);
        if (pQuery != null) {
            slab.putSlab("query", pQuery);
        }
        if (pJSON != null) {
            slab.putSlab("param", pJSON);
        }
        // pAsync is passed through unchanged to pod.
        return pod(pAsync, slab);
    }
    /**
     * Same autofill and slab building as the callback overload, but stores the class under "gson",
     * so podProcess deserializes the response body into pGsonClass.
     */
    public final <G> Deed<HttpData, G> podCall(final boolean pAsync,
                                                  final boolean pAutofillParams,
                                                  final int pVerb,
                                                  final String pUrl,
                                                  Map<String, Object> pQuery,
                                                  JSONObject pJSON,
                                                  final Class<G> pGsonClass
    ) {
        if (pAutofillParams) {
            // Autofill with default params:
            switch (pVerb) {
                case Verb.DELETE:
                case Verb.GET:
                    if (pQuery != null) {
                        pQuery.putAll(getDefaultParams());
                    } else {
                        pQuery = getDefaultParams();
                    }
                    break;
                case Verb.POST:
                case Verb.PUT:
                case Verb.PATCH:
                    if (pJSON != null) {
                        for (Map.Entry<String, Object> entry : getDefaultParams().entrySet()) {
                            try {
                                pJSON.put(entry.getKey(), entry.getValue());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                StLog.logException(e);
                            }
                        }
                    } else {
                        pJSON = new JSONObject(getDefaultParams());
                    }
                    break;
                default:
            }
        }

        Slab slab = new Slab(4)
                .putSlab("verb", pVerb)
                .putSlab("uri", pUrl)
                .putSlab("gson", pGsonClass);
        if (pQuery != null) {
            slab.putSlab("query", pQuery);
        }
        if (pJSON != null) {
            slab.putSlab("param", pJSON);
        }
        return pod(pAsync, slab);
    }

    //
    //
    // STATIC-METHODS:
    //
    //

    // Generates GSON object from the response string of "pHttpData":
    private static <G> G generateGSONobject(final HttpData pHttpData,
                                            final Class<G> pClass,
                                            final Type pType
    ) throws DeedException {
        // Class is tried before Type; with neither set the result is null, so a call without
        // callback, gson or type succeeds with a null result.
        G gsonObject;
        try {
            if (pClass != null) {
                gsonObject = StHttpPod.createGson().fromJson(pHttpData.getString(), pClass);
            } else if (pType != null) {
                gsonObject = StHttpPod.createGson().fromJson(pHttpData.getString(), pType);
            } else {
                gsonObject = null;
            }
        } catch (Exception e) {
            // Any Gson failure, including malformed JSON, is wrapped with the HTTP code, status
            // message and full body text.
            throw new DeedException(
                    "Failed to serialize GSON!"
                            + " | HTTP-code: " + pHttpData.getResponse().code()
                            + " | HTTP-status-message: " + pHttpData.getResponse().message()
                            + " | mResponseString: " + pHttpData.getString()
                    , pHttpData.getResponse().code()
                    , e
            );
        }
        return gsonObject;
    }

    //
    //
    // PROTECTED-METHODS:
    //
    //

    /**
     * Handles a HTTP-call with the OkHttpClient.
     * See StHttpPod for Call-Method-definitions.
     *
     * @param pSlab Slab with fields:
     *              -verb(int), -uri(String), -callback||gson||type, -query(Map<String, Object>), -param(JSONObject),
     *              -parse(boolean), -json(boolean)
     * @param pSetter the setter to "set" the outcome of this method.
     * @param <G>           The type of the "GSON"-object returned.
     * @throws Exception thrown by StHttpPod or HttpData...
     */
    @Override
    protected <G, Q extends TypedMap<String, ?> & TypedPayload<G>> void podProcess(final Q pSlab,
                                                                                   final DeedSetter<HttpData, G> pSetter
    ) throws Exception {

        final String slabUri = pSlab.typed("uri");

        // A {id} marker still in the URL means getInjectedUrl was not applied, and the call is
        // refused before any request is sent.
        if (slabUri.contains($ID)) {
            throw new DeedException("URL [" + pSlab.typed("uri", "") + "]"
                    + " contains id-inject-string: " + $ID);
        }

        if (HappeningLog.LOG_ENABLED) {
            HappeningLog.log(
                    getClass(),
                    "URL", slabUri,
                    "HEADERS", pSlab.typed("headers"),
                    "VERB", pSlab.typed("verb", -1),
                    "QUERY", pSlab.typed("query"),
                    "JSON", pSlab.typed("param"));
        }

        final Map<String, String> headers = pSlab.typed("headers");
        final HttpData httpData;

        // Headers from the slab replace the config defaults entirely rather than being merged;
        // podCall never stores a "headers" key, so its calls use the defaults.
        Map<String, String> reqHeaders = headers != null
                ? headers
                : mHttpPodConfig.getHttpPodDefaultHeaders();

        // The unboxing cast needs an Integer under "verb"; a value outside the five codes,
        // including -1, reaches the default branch and throws.
        switch ((Integer) pSlab.typed("verb", -1)) {

            case Verb.GET:
                // GET and DELETE send the "query" map as URL parameters, while POST, PUT and PATCH
                // send "param" as a JSON body. The StHttpPod call blocks on the pod's thread, and
                // HttpData throws if the status is not 2xx.
                httpData = new HttpData(StHttpPod.callGET(
                        mHttpPodConfig.getHttpPodClient(),
                        reqHeaders,
                        slabUri,
                        pSlab.typed("query")));
                break;
            case Verb.DELETE:
                httpData = new HttpData(StHttpPod.callDELETE(
                        mHttpPodConfig.getHttpPodClient(),
                        reqHeaders,
                        slabUri,
                        pSlab.typed("query")));
                break;
            case Verb.POST:
                httpData = new HttpData(StHttpPod.callPOST(
                        mHttpPodConfig.getHttpPodClient(),
                        reqHeaders,
                        slabUri,
                        pSlab.typed("param")));
                break;
            case Verb.PUT:
                httpData = new HttpData(StHttpPod.callPUT(
                        mHttpPodConfig.getHttpPodClient(),
                        reqHeaders,
                        slabUri,
                        pSlab.typed("param")));
                break;
            case Verb.PATCH:
                httpData = new HttpData(StHttpPod.callPATCH(
                        mHttpPodConfig.getHttpPodClient(),
                        reqHeaders,
                        slabUri,
                        pSlab.typed("param")));
                break;
            default:
                throw new DeedException("Illegal VERB: " + pSlab.typed("verb"));
        }

        // The optional "parse" and "json" flags decode the body ahead of time so the cached String
        // or JSONObject is ready for the caller; a body that is not valid JSON then fails the
        // whole call with JSONException.
        if (pSlab.typed("parse", false)) {
            httpData.getString();
        }

        if (pSlab.typed("json", false)) {
            httpData.getJSONObject();
        }

        // Set Success("podSecret()", extractedData, callback.r(extractedData)...
        final Run callback = pSlab.typed("callback");
        // The callback's return value becomes the result G through an unchecked cast, so a
        // callback returning another type fails only where the result is used.
        if (callback != null) {
            //noinspection unchecked
            pSetter.setSuccess(podSecret(), httpData, (G) callback.r(httpData));
        } else {
            pSetter.setSuccess(
                    podSecret(),
                    httpData,
                    HttpPod.generateGSONobject(
                        httpData,
                        pSlab.typed("gson", null),
                        pSlab.typed("type", null)
            ));
        }
    }

    @Override
    protected void podOnException(final Exception pException) {
        // Runs the base handling first, then also writes the exception to StLog.
        super.podOnException(pException);
        StLog.logException(pException);
    }

    //
    //
    // STATIC-METHODS:
    //
    //

    // Prepares Url for http-call:
    public static String getFullUrl(String baseUrl, String url) {
        return baseUrl + url;
    }
    public static String getFullUrl(String pPrepBaseUrl, String pInputUrl, int pId) {
        // Injects the id before prepending the base, so "/users/{id}" with 7 becomes baseUrl +
        // "/users/7".
        return getFullUrl(pPrepBaseUrl, getInjectedUrl(pInputUrl, pId));
    }

    // Injects "id" into url:
    public static String getInjectedUrl(String pFullUrl, int pId) {
        // String.replace swaps every occurrence of the marker, not only the first.
        return pFullUrl.replace($ID, "" + pId);
    }

    /**
     * Protected constructor.
     *
     * @param pHttpPodConfig the HTTP-pod-config to use with this instance of HttpPod.
     */
    protected HttpPod(final HttpPodConfig pHttpPodConfig, int pExecutorPoolSize) {
        // The executor is named after HttpPod itself, not the subclass, and is sized by
        // pExecutorPoolSize.
        super(HappeningPod.podCreateExecutor(HttpPod.class.getSimpleName(), pExecutorPoolSize));
        mHttpPodConfig = pHttpPodConfig;
    }

    //
    //
    // NON-STATIC-METHODS:
    //
    //

    // Prepares Url for http-call:
    public String getFullUrl(String url) {
        // Reads the config's base URL on each call, so a config that changes it is picked up on
        // the next call.
        return getFullUrl(mHttpPodConfig.getHttpPodBaseUrl(), url);
    }
    public String getFullUrl(String pInputUrl, int pId) {
        return getFullUrl(mHttpPodConfig.getHttpPodBaseUrl(), pInputUrl, pId);
    }

    // Returns HTTP request default params based on the pod-config:
    public Map<String, Object> getDefaultParams() {
        // podCall reads these on each autofilled call, so the config decides the defaults per
        // call.
        return mHttpPodConfig.getHttpPodDefaultParams();
    }
}
