/*
 * Wraps one OkHttp response after checking it: the constructor rejects a null or non-2xx response
 * and reads the whole body into a byte array at once, so later access never touches the network
 * stream. Text and JSON views are derived from those bytes on first request and cached.
 */
package com.soldador.support.pod.http;

import com.squareup.okhttp.Response;
import com.soldador.lib.happening.deed.DeedException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpData wraps "com.squareup.okhttp.Response".
 * Provides a simple interface to access data such as:
 * - String, byte[] or JSONObject
 */
public class HttpData {

    // Okhttp response:
    private final Response mResponse;

    // Response byte[]:
    private final byte[] mBytes;

    // Response string:
    private String mString;

    // Response JSONObject:
    private JSONObject mJSONObject;

    /**
     * Fails with a DeedException carrying the HTTP code when the status is outside 200–299; a 404,
     * for instance, becomes an exception with code 404.
     */
    public HttpData(final Response pOkHttpResponse) throws DeedException {
        mResponse = pOkHttpResponse;

        if (mResponse == null) {
            throw new DeedException("mOkHttpResponse is null!");
        }

        if (!mResponse.isSuccessful()) {
            throw new DeedException(
                    "OkHttp Response is NOT successful!"
                            + " HTTP-code: " + mResponse.code()
                            + " | "
                            + "HTTP-status-message: "
                            + mResponse.message()
                    , mResponse.code()
            );
        }

        try {
            // An OkHttp body can be consumed only once, so it is read here and everything else
            // works from mBytes.
            mBytes = mResponse.body().bytes();
        } catch (IOException e) {
            throw new DeedException(
                    "Failed to call: mOkHttpResponse.body().bytes()"
                            + " | "
                            + "HTTP-code: " + mResponse.code()
                            + " | "
                            + "HTTP-status-message: "
                            + mResponse.message()
                    , mResponse.code()
                    , e
            );
        }
    }

    public Response getResponse() {
        return mResponse;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getString() {
        if (mString == null) {
            // Decoded as UTF-8 regardless of any charset named in the response headers.
            mString = new String(mBytes, StHttpPod.UTF_8);
        }
        return mString;
    }

    public JSONObject getJSONObject() throws JSONException {
        if (mJSONObject == null) {
            // A parse failure throws JSONException and leaves the field null, so the next call
            // parses again.
            mJSONObject = new JSONObject(getString());
        }
        return mJSONObject;
    }
}
