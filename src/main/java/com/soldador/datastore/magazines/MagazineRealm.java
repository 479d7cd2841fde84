/*
 * Stores one magazine as a Realm object, with every public getter and setter delegating to a
 * realmGet$/realmSet$ accessor that reads or writes the plain field. The nested deserializer turns
 * one JSON magazine object into an instance. It lets an untyped Gson fill the fields, then
 * overwrites categoryIds with the brace-delimited string from StMagazines.jsonCategoriesToRealm.
 * The field-name constants give queries the stored names; CATEGORY_IDS_FIELD is the one
 * StMagazines.hasCategory searches with a substring match.
 */
package com.soldador.datastore.magazines;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.soldador.api.retrofit.RestClient;

import io.realm.MagazineRealmRealmProxyInterface;
import io.realm.RealmObject;

import java.lang.reflect.Type;

/**
 * Magazine Realm model
 */
public class MagazineRealm extends RealmObject implements MagazineRealmRealmProxyInterface {

    /* Constants */
    public static final String ID_FIELD = "id";
    /**
     * StMagazines.hasCategory passes this to a contains search, so it has to stay equal to the
     * name of the categoryIds field.
     */
    public static final String CATEGORY_IDS_FIELD = "categoryIds";
    /**
     * Like the other field-name constants, this string must match a field declared below, because
     * queries refer to fields by this text rather than by the field itself.
     */
    public static final String RELEASE_DATE_FIELD = "releaseDate";
    public static final String IS_FAVORITED_FIELD = "isFavorited";

    /* Members */
    private int id;
    private String name;
    /**
     * -1 stands for no known issue until Gson or a setter stores a real ID; a new instance starts
     * with this value.
     */
    private int latestIssueId = -1;
    private String description;
    private double coverRatio;
    private String coverUrl;
    private long releaseDate;
    private boolean isNew;
    private boolean isFavorited;
    /**
     * Starts false, so a magazine whose JSON supplies no value for this field counts as not a
     * partner.
     */
    private boolean isPartnerMagazine = false;
    /**
     * Holds all category IDs as one string, each ID in braces and joined by commas, e.g.
     * "{3},{12}". StMagazines builds and parses this form, and an empty category list is stored as
     * the empty string.
     */
    private String categoryIds;
    /**
     * -1 in createdAt and updatedAt means no timestamp has been stored yet.
     */
    private long createdAt = -1;
    private long updatedAt = -1;

    /**
     * Every public getter and setter goes through the matching realmGet$ or realmSet$ method
     * instead of the field, so a Realm proxy overriding those methods sees every access.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public int getLatestIssueId() {
        return realmGet$latestIssueId();
    }

    public void setLatestIssueId(int latestIssueId) {
        realmSet$latestIssueId(latestIssueId);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getCoverUrl() {
        return realmGet$coverUrl();
    }

    public void setCoverUrl(String coverUrl) {
        realmSet$coverUrl(coverUrl);
    }

    public double getCoverRatio() {
        return realmGet$coverRatio();
    }

    public void setCoverRatio(double coverRatio) {
        realmSet$coverRatio(coverRatio);
    }

    public long getReleaseDate() {
        return realmGet$releaseDate();
    }

    public void setReleaseDate(long releaseDate) {
        realmSet$releaseDate(releaseDate);
    }

    public boolean isNew() {
        return realmGet$isNew();
    }

    public void setIsNew(boolean isNew) {
        realmSet$isNew(isNew);
    }

    public boolean isFavorited() {
        return realmGet$isFavorited();
    }

    public void setIsFavorited(boolean isFavorited) {
        realmSet$isFavorited(isFavorited);
    }

    public boolean isPartnerMagazine() {
        return realmGet$isPartnerMagazine();
    }

    public void setIsPartnerMagazine(boolean isPartnerMagazine) {
        realmSet$isPartnerMagazine(isPartnerMagazine);
    }

    public String getCategoryIds() {
        return realmGet$categoryIds();
    }

    public void setCategoryIds(String categoryIds) {
        realmSet$categoryIds(categoryIds);
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(long createdAt) {
        realmSet$createdAt(createdAt);
    }

    public long getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(long updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /* Realm proxy accessors */
    @Override
    public String realmGet$categoryIds() {
        // On this class each accessor only reads or writes its own field, so an instance built in
        // memory, such as the one the deserializer returns, behaves like a plain object.
        return categoryIds;
    }

    @Override
    public double realmGet$coverRatio() {
        return coverRatio;
    }

    @Override
    public String realmGet$coverUrl() {
        return coverUrl;
    }

    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isFavorited() {
        return isFavorited;
    }

    @Override
    public boolean realmGet$isNew() {
        return isNew;
    }

    @Override
    public boolean realmGet$isPartnerMagazine() {
        return isPartnerMagazine;
    }

    @Override
    public int realmGet$latestIssueId() {
        return latestIssueId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$releaseDate() {
        return releaseDate;
    }

    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$categoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    @Override
    public void realmSet$coverRatio(double coverRatio) {
        this.coverRatio = coverRatio;
    }

    @Override
    public void realmSet$coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    @Override
    public void realmSet$isNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public void realmSet$isPartnerMagazine(boolean isPartnerMagazine) {
        this.isPartnerMagazine = isPartnerMagazine;
    }

    @Override
    public void realmSet$latestIssueId(int latestIssueId) {
        this.latestIssueId = latestIssueId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$releaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Gson deserializer
     */
    public static class MagazineDeserializer implements JsonDeserializer<MagazineRealm> {

        /* Public methods */
        @Override
        public MagazineRealm deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context)
                throws JsonParseException {

            // Build magazine with untyped GSON to not end up in recursive loop
            Gson gson = RestClient.getUnTypedGson();
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // so an array or primitive never reaches the Gson call.
            JsonObject magazineJsonObject = json.getAsJsonObject();
            MagazineRealm magazineRealm =
                    gson.fromJson(magazineJsonObject, MagazineRealm.class);

            // Process category IDs
            if (magazineJsonObject.has("category_ids")) {
                // Runs only when the key exists; otherwise categoryIds keeps whatever the untyped
                // Gson assigned. For "category_ids": [3, 12] the stored value becomes "{3},{12}",
                // and an empty array gives the empty string.
                magazineRealm.setCategoryIds(
                        StMagazines.jsonCategoriesToRealm(
                                magazineJsonObject.getAsJsonArray("category_ids")));
            }

            // No Realm write happens here; the caller decides whether and where the instance is
            // stored.
            return magazineRealm;
        }
    }

}
