/*
 * Persists a user's full profile as a Realm object and builds it from JSON. The nested
 * deserializer lets Gson map the plain fields by name. It then flattens the "category_ids" array
 * into a single string through StMagazines, and UserPojo later turns that string back into a list.
 * Each getter and setter goes through the realmGet$/realmSet$ pair, which on an unmanaged instance
 * reads and writes the fields directly. UserDataStore stores these objects by id and checks this
 * table first when it looks a user up.
 */
package com.soldador.datastore.users;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.soldador.api.retrofit.RestClient;
import com.soldador.api.retrofit.StRetrofit;
import com.soldador.datastore.magazines.StMagazines;

import io.realm.LocalUserRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Type;

public class LocalUserRealm extends RealmObject implements LocalUserRealmRealmProxyInterface {

    /*
     * Class
     */
    public static class LocalUserDeserializer implements JsonDeserializer<LocalUserRealm> {
        /**
         * Registered per type, this builds the entry in two passes: generic field mapping first,
         * then hand handling of the one array field that has no plain column.
         */
        @Override
        public LocalUserRealm deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

            // Plain fields come from the Gson instance that RestClient.getUnTypedGson() returns,
            // not from the passed context, so only category_ids needs work below.
            LocalUserRealm realmEntry = RestClient.getUnTypedGson().fromJson(json.getAsJsonObject(), LocalUserRealm.class);

            // getJsonArray returns the null default when it finds no array, and that case takes
            // the else branch.
            JsonArray jsonCats = StRetrofit.getJsonArray(json.getAsJsonObject(), "category_ids", null);
            if (jsonCats != null) {
                realmEntry.setCategoryStrings(StMagazines.jsonCategoriesToRealm(jsonCats));
            } else {
                // Stores an empty string rather than whatever Gson left in the column.
                realmEntry.setCategoryStrings("");
            }

            return realmEntry;

        }
    }

    /*
     * Member variables
     */
    @PrimaryKey
    private int id;
    /**
     * These non-null defaults apply to any instance built through the constructor.
     */
    private String name = "";
    private String thumbnail = "";
    private String categoryStrings = "";
    /**
     * Stored as a code: UserPojo reads 1 as Male and 2 as Female, and any other value, including
     * this 0 default, as no gender.
     */
    private int gender = 0;
    /**
     * 0 means no year given, and UserPojo.valAge returns 0 for any year that is not positive.
     */
    private int birthYear = 0;
    /**
     * -1 is the default until a value is set or deserialized.
     */
    private long createdAt = -1;
    private long updatedAt = -1;

    /*
     * Getters and Setters
     */

    public String getThumbnail() {
        // Public accessors call the realmGet$/realmSet$ pair instead of the fields, so a
        // Realm-managed proxy that overrides that pair serves the stored values.
        return realmGet$thumbnail();
    }
    public void setThumbnail(final String thumbnail) {
        realmSet$thumbnail(thumbnail);
    }
    public String getName() {
        return realmGet$name();
    }
    public void setName(final String name) {
        realmSet$name(name);
    }
    public int getId() {
        return realmGet$id();
    }
    public void setId(final int id) {
        realmSet$id(id);
    }
    public String getCategoryStrings() {
        return realmGet$categoryStrings();
    }
    public void setCategoryStrings(final String categoryStrings) {
        realmSet$categoryStrings(categoryStrings);
    }
    public int getGender() {
        return realmGet$gender();
    }
    public void setGender(final int gender) {
        realmSet$gender(gender);
    }
    public int getBirthYear() {
        return realmGet$birthYear();
    }
    public void setBirthYear(final int birthYear) {
        realmSet$birthYear(birthYear);
    }
    public long getCreatedAt() {
        return realmGet$createdAt();
    }
    public void setCreatedAt(final long createdAt) {
        realmSet$createdAt(createdAt);
    }
    public long getUpdatedAt() {
        return realmGet$updatedAt();
    }
    public void setUpdatedAt(final long updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /*
     * Implementing LocalUserRealmRealmProxyInterface methods
     */

    @Override
    public int realmGet$birthYear() {
        // Plain field access, used as-is on unmanaged instances.
        return birthYear;
    }
    @Override
    public String realmGet$categoryStrings() {
        return categoryStrings;
    }
    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }
    @Override
    public int realmGet$gender() {
        return gender;
    }
    @Override
    public int realmGet$id() {
        return id;
    }
    @Override
    public String realmGet$name() {
        return name;
    }
    @Override
    public String realmGet$thumbnail() {
        return thumbnail;
    }
    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }
    @Override
    public void realmSet$birthYear(int birthYear) {
        this.birthYear = birthYear;
    }
    @Override
    public void realmSet$categoryStrings(String categoryStrings) {
        this.categoryStrings = categoryStrings;
    }
    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }
    @Override
    public void realmSet$gender(int gender) {
        this.gender = gender;
    }
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }
    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
    @Override
    public void realmSet$thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    @Override
    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
