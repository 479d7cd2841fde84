/*
 * Generic Gson envelope: the type parameter picks the Data subclass Gson fills for the "data"
 * block, so each answer adds its payload fields next to code and message, while "user" stays an
 * untyped JsonObject. Fields stay null or zero when the JSON lacks them.
 */
package com.soldador.pod.api.gson;

import com.google.gson.JsonObject;

/**
 * Envelope of every ApiPod answer read with Gson: {"data": {"code", "message", ...payload},
 * "user": {...}}. Each answer type names its own data class.
 *
 * @param <D> the data class of the answer.
 */
public class GSONresponse<D extends GSONresponse.Data> {

    protected D data;
    protected JsonObject user;

    public D data() {
        return data;
    }

    /**
     * The "user" block as JSON (the same fields as the Retrofit UserInfo), or null.
     */
    public JsonObject getUser() {
        return user;
    }

    /**
     * The fields every answer's data carries.
     */
    public static class Data {

        protected int code;
        protected String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
