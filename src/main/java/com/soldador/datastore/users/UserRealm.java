/*
 * Realm record for users in general. It has the same JSON mapping as LocalUserRealm but holds only
 * id, name, thumbnail, a category string and timestamps. The deserializer lets Gson fill the plain
 * fields and stores category_ids flattened by StMagazines, or the empty string when the array is
 * absent. UserDataStore falls back to this table when no LocalUserRealm row has the id. Its
 * response handler updates name, thumbnail and timestamps here. Accessors go through the
 * realmGet$/realmSet$ pair so that a managed Realm proxy can serve the stored values.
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

import io.realm.RealmObject;
import io.realm.UserRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Type;

public class UserRealm extends RealmObject implements UserRealmRealmProxyInterface {

    /*
     * Class
     */

    public static class UserDeserializer implements JsonDeserializer<UserRealm> {
        @Override
        public UserRealm deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

            // Plain fields come from RestClient's untyped Gson, not from the passed context.
            UserRealm realmEntry = RestClient.getUnTypedGson().fromJson(json.getAsJsonObject(), UserRealm.class);

            // This uses the same flattening helper as LocalUserRealm, so both tables store
            // categories in one format.
            JsonArray jsonCats = StRetrofit.getJsonArray(json.getAsJsonObject(), "category_ids", null);
            if (jsonCats != null) {
                realmEntry.setCategoryIds(StMagazines.jsonCategoriesToRealm(jsonCats));
            } else {
                // When the array is absent, stores the empty string rather than whatever Gson
                // left.
                realmEntry.setCategoryIds("");
            }

            return realmEntry;

        }
    }

    /**
     * Key used by findObject and createObject in UserDataStore; processOneObjectResult gives it
     * the same id as the LocalUserRealm row for that user.
     */
    @PrimaryKey
    private int id;
    private String name = "";
    private String thumbnail = "";
    /**
     * UserPojo(UserRealm) does not read this column and the response handler does not set it; here
     * only the deserializer fills it.
     */
    private String categoryIds = "";
    /**
     * -1 until a value is set; processOneObjectResult copies the server's timestamps into these.
     */
    private long createdAt = -1;
    private long updatedAt = -1;

    public String getThumbnail() {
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

    public String getCategoryIds() {
        return realmGet$categoryIds();
    }

    public void setCategoryIds(final String categoryIds) {
        realmSet$categoryIds(categoryIds);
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
     * Implementing UserRealmRealmProxyInterface methods
     */

    @Override
    public String realmGet$categoryIds() {
        // Plain field access, used as-is on unmanaged instances.
        return categoryIds;
    }

    @Override
    public long realmGet$createdAt() {
        return createdAt;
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
    public void realmSet$categoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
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
