/*
 * Wraps one MagazineRealm; its nested Gson deserializer parses nothing itself and hands the whole
 * JSON element back to the context as a MagazineRealm, then wraps the result.
 */
package com.soldador.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.soldador.datastore.magazines.MagazineRealm;

import java.lang.reflect.Type;

/**
 * A magazine from /magazine/access_by_id. Its JSON is a magazine, so it is read with the magazine
 * deserializer registered for MagazineRealm.
 */
public class MagazineInfo {

    /**
     * Gson deserializer
     */
    public static class MagazineInfoDeserializer implements JsonDeserializer<MagazineInfo> {

        @Override
        public MagazineInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // context.deserialize uses whatever the same Gson instance has for MagazineRealm, so
            // the magazine fields are read exactly as they are for a stand-alone magazine.
            return new MagazineInfo(context.<MagazineRealm>deserialize(json, MagazineRealm.class));
        }
    }

    private final MagazineRealm magazine;

    public MagazineInfo(MagazineRealm magazine) {
        this.magazine = magazine;
    }

    public MagazineRealm getMagazine() {
        return magazine;
    }
}
