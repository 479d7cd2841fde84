/*
 * Collects an operation's parameters as key/value pairs in put order, and converts them on read.
 * Numeric and boolean getters accept both typed values and text. getAsJson keeps the value types
 * in a JSON object, while getQueryParams flattens every value to text. Subclasses add their own
 * keys on top of this map.
 */
package com.soldador.support.datastore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a data store operation: values under the server's field names, which a store reads
 * back, sends as a JSON body (getAsJson) or as a query string (getQueryParams). Parent of every
 * *OperationParam.
 */
public class DataStoreParam {

    /**
     * A LinkedHashMap, so the JSON body and the query parameters list keys in the order they were
     * first put; putting an existing key again keeps its place.
     */
    private final LinkedHashMap<String, Object> mValues;

    /**
     * @param initialCapacity room for that many values before the map grows
     */
    public DataStoreParam(int initialCapacity) {
        // The capacity only sizes the map; it sets no limit on the number of keys.
        mValues = new LinkedHashMap<>(initialCapacity);
    }

    // ==========================================================================
    // WRITE
    // ==========================================================================

    /**
     * Sets the value of a key; a null value removes the key.
     */
    public void put(String key, Object value) {
        // Removing on null makes an absent key and a null value the same case, so the conversion
        // loops never meet null.
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    // ==========================================================================
    // READ
    // ==========================================================================

    public boolean contains(String key) {
        // Only keys put with a non-null value are present.
        return mValues.containsKey(key);
    }

    /**
     * The value as it was put, or null.
     */
    public Object get(String key) {
        return mValues.get(key);
    }

    /**
     * Number values, or text that parses as one; 0 when the key is absent.
     */
    public int getInt(String key) {
        final Object value = mValues.get(key);
        if (value == null) {
            return 0;
        }
        // A Number is narrowed, so 2.9 gives 2. Text goes through Integer.parseInt, so "12" gives
        // 12, while "12.5" or "abc" throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(asString(value));
    }

    public long getLong(String key) {
        final Object value = mValues.get(key);
        if (value == null) {
            return 0L;
        }
        // Same rules as getInt. A long stored as text, such as "9000000000", parses without loss
        // here.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(asString(value));
    }

    public double getDouble(String key) {
        final Object value = mValues.get(key);
        if (value == null) {
            return 0d;
        }
        // Text such as "2.5" parses to 2.5. Text that is not a number throws
        // NumberFormatException.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(asString(value));
    }

    /**
     * False when the key is absent.
     */
    public boolean getBoolean(String key) {
        final Object value = mValues.get(key);
        if (value == null) {
            return false;
        }
        // Text parses case-insensitively, so "TRUE" gives true, and any text other than "true"
        // gives false instead of throwing.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(asString(value));
    }

    /**
     * The value as text, or null when the key is absent.
     */
    public String getString(String key) {
        final Object value = mValues.get(key);
        // A JSON string primitive comes back without its quotes, through asString.
        return value == null ? null : asString(value);
    }

    // ==========================================================================
    // REQUESTS
    // ==========================================================================

    /**
     * All values as a JSON object (a request body); JSON values are added as they are.
     */
    public JsonObject getAsJson() {
        final JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            final Object value = entry.getValue();
            // A JSON element is added unchanged, so nested arrays and objects stay structured in
            // the body.
            if (value instanceof JsonElement) {
                json.add(entry.getKey(), (JsonElement) value);
            } else if (value instanceof Number) {
                json.addProperty(entry.getKey(), (Number) value);
            } else if (value instanceof Boolean) {
                json.addProperty(entry.getKey(), (Boolean) value);
            } else {
                // Any other type, a String included, is added as its toString text.
                json.addProperty(entry.getKey(), value.toString());
            }
        }
        return json;
    }

    /**
     * All values as text (a query string), e.g. page 2 gives "page" = "2" and a JSON array its JSON
     * text.
     */
    public Map<String, String> getQueryParams() {
        // Sized to the current number of values, and keeps their put order.
        final Map<String, String> params = new LinkedHashMap<>(mValues.size());
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            params.put(entry.getKey(), asString(entry.getValue()));
        }
        return params;
    }

    private static String asString(Object value) {
        // getAsString gives a JSON string primitive's raw text, whereas toString would give quoted
        // JSON. Example: "abc" stays abc. Arrays and objects fall through to toString and give
        // their JSON text.
        if (value instanceof JsonPrimitive) {
            return ((JsonPrimitive) value).getAsString();
        }
        return value.toString();
    }
}
