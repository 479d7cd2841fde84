/*
 * Reads typed values out of a Gson JsonObject, returning a caller-supplied default when the object
 * is null, the key is absent, the value is JSON null, or the value is of the wrong kind. Every
 * getter first calls checkAndExtract, which folds the first three cases into a null, and then
 * checks the element kind before converting it.
 */
package com.soldador.api.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StRetrofit {

    public static String getString(final JsonObject jsonObject, final String name, final String defaultValue) {
        JsonElement jsonElement = checkAndExtract(jsonObject, name);
        // Any primitive passes, so a number or boolean comes back as its text, for example 42
        // gives "42" and true gives "true".
        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            return jsonElement.getAsString();
        } else {
            return defaultValue;
        }
    }

    public static int getInt(final JsonObject jsonObject, final String name, final int defaultValue) {
        JsonElement jsonElement = checkAndExtract(jsonObject, name);
        // Primitive does not mean numeric: the string "42" gives 42, but a string such as "abc" or
        // a boolean makes getAsInt throw NumberFormatException instead of returning the default.
        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            return jsonElement.getAsInt();
        } else {
            return defaultValue;
        }
    }

    public static long getLong(final JsonObject jsonObject, final String name, final long defaultValue) {
        JsonElement jsonElement = checkAndExtract(jsonObject, name);
        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            return jsonElement.getAsLong();
        } else {
            return defaultValue;
        }
    }

    public static double getDouble(final JsonObject jsonObject, final String name, final double defaultValue) {
        JsonElement jsonElement = checkAndExtract(jsonObject, name);
        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            return jsonElement.getAsDouble();
        } else {
            return defaultValue;
        }
    }

    public static JsonObject getJsonObject(final JsonObject jsonObject, final String name, final JsonObject defaultValue) {
        JsonElement jsonElement = checkAndExtract(jsonObject, name);
        // An array or primitive under this key also falls back to the default.
        if (jsonElement != null && jsonElement.isJsonObject()) {
            return jsonElement.getAsJsonObject();
        } else {
            return defaultValue;
        }
    }

    public static JsonArray getJsonArray(final JsonObject jsonObject, final String name, final JsonArray defaultValue) {
        JsonElement jsonElement = checkAndExtract(jsonObject, name);
        if (jsonElement != null && jsonElement.isJsonArray()) {
            return jsonElement.getAsJsonArray();
        } else {
            return defaultValue;
        }
    }

    private static JsonElement checkAndExtract(final JsonObject jsonObject, final String name) {
        if (jsonObject != null && jsonObject.has(name)) {
            JsonElement jsonElement = jsonObject.get(name);
            // JSON null is treated like a missing key, so callers get their default rather than a
            // JsonNull element.
            if (jsonElement.isJsonNull()) {
                return null;
            } else {
                return jsonElement;
            }
        } else {
            return null;
        }
    }

}
