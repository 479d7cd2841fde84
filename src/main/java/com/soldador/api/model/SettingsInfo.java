/*
 * Settings payload from the API, read through a custom Gson deserializer. The deserializer first
 * maps the ordinary fields with the untyped Gson from RestClient. It then builds a key from the
 * current session token plus "_is_admin" and, if that key is present, copies its boolean into
 * isAdmin.
 */
package com.soldador.api.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.soldador.api.model.base.BaseData;
import com.soldador.api.retrofit.RestClient;
import com.soldador.global.stpo.Ton;

import java.lang.reflect.Type;

public class SettingsInfo extends BaseData {

    public static class SettingsDeserializer implements JsonDeserializer<SettingsInfo> {

        @Override
        public SettingsInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The plain field mapping uses this Gson rather than the context, because the context
            // would send SettingsInfo back into this same method.
            Gson gson = RestClient.getUnTypedGson();

            JsonObject jsonObject = json.getAsJsonObject();
            SettingsInfo info = gson.fromJson(jsonObject, SettingsInfo.class);

            // Both the token holder and its token must be non-null, or no admin key is read. The
            // key depends on the token, so token "abc" looks up "abc_is_admin".
            if (Ton.get().getTokenUid() != null
                    && Ton.get().getTokenUid().getToken() != null) {
                final String isAdminKey = Ton.get().getTokenUid().getToken() + "_is_admin";
                if (jsonObject.has(isAdminKey)) {
                    info.setIsAdmin(jsonObject.get(isAdminKey).getAsBoolean());
                }
            }

            return info;
        }
    }

    private String currentVersion;
    private boolean needsUpdate;
    private String upgradeFeatures;
    private boolean kidsEnabled;
    /**
     * Boxed Long, so an absent value stays null instead of 0.
     */
    private Long totalFreeTime;
    private boolean isAdmin;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public String getUpgradeFeatures() {
        return upgradeFeatures;
    }

    public void setUpgradeFeatures(String upgradeFeatures) {
        this.upgradeFeatures = upgradeFeatures;
    }

    public boolean isKidsEnabled() {
        return kidsEnabled;
    }

    public void setKidsEnabled(boolean kidsEnabled) {
        this.kidsEnabled = kidsEnabled;
    }

    public Long getTotalFreeTime() {
        return totalFreeTime;
    }

    public void setTotalFreeTime(Long totalFreeTime) {
        this.totalFreeTime = totalFreeTime;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
