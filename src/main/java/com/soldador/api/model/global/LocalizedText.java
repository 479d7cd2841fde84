/*
 * Text in up to four languages, resolved to the device language by getLocalized.
 */
package com.soldador.api.model.global;

import android.text.TextUtils;

import com.soldador.support.compat.HashMap;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LocalizedText {

    private String en;
    private String es;
    private String ca;
    private String sv;

    /**
     * Language-to-text cache, built on the first getLocalized call and then reused, and transient
     * so Gson skips it. It is never rebuilt, so setter calls after the first lookup do not change
     * the result.
     */
    private transient Map<String, String> mLocaleMap;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    /**
     * Empty strings are left out of the map and count as missing. With device language "sv", sv ""
     * and en "Hello", the result is "Hello"; with only ca "Hola" set, the result is "Hola".
     */
    public String getLocalized() {
        if (mLocaleMap == null) {
            mLocaleMap = new HashMap<>();
            if (!TextUtils.isEmpty(this.en)) mLocaleMap.put("en", this.en);
            if (!TextUtils.isEmpty(this.sv)) mLocaleMap.put("sv", this.sv);
            if (!TextUtils.isEmpty(this.es)) mLocaleMap.put("es", this.es);
            if (!TextUtils.isEmpty(this.ca)) mLocaleMap.put("ca", this.ca);
        }

        String langCode = Locale.getDefault().getLanguage();
        String out = mLocaleMap.get(langCode);
        if (out == null) {
            // If not found, fall back to default
            out = mLocaleMap.get("en");
            // If default not found, get anything
            if (out == null) {
                Iterator<String> it = mLocaleMap.values().iterator();
                if (it.hasNext()) out = it.next();
            }
        }

        // Return empty string if no value at all was found
        return out == null ? "" : out;
    }
}
