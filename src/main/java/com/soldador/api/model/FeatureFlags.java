/*
 * Keeps a set of boolean flags in a JSON object and builds that set from a Gson JSON tree. The
 * nested deserializer passes each top-level entry through addValue, and callers read the result
 * through getJSON.
 */
package com.soldador.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlags {

    /**
     * Transient, so Gson's field mapping skips it; the deserializer below fills it instead.
     */
    private transient JSONObject mHolder = new JSONObject();

    public void addValue(String key, boolean value) {
        try {
            mHolder.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject getJSON() {
        return mHolder;
    }

    public static class FeatureFlagsDeserializer implements JsonDeserializer<FeatureFlags> {

        @Override
        public FeatureFlags deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Throws if the element is not a JSON object.
            JsonObject obj = json.getAsJsonObject();
            FeatureFlags featureFlags = new FeatureFlags();

            Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                // An entry whose value cannot be read as a boolean, such as a nested object or
                // null, is dropped and the loop goes on.
                try {
                    featureFlags.addValue(entry.getKey(), entry.getValue().getAsBoolean());

                } catch (Exception ignored) {
                }
            }
            return featureFlags;
        }
    }
}
