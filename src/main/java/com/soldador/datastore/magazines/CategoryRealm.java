/*
 * Database model for a category, used both as a Realm row and as the target of API JSON parsing.
 * The nested deserializer first maps the JSON onto the plain fields with a separate Gson, then
 * fills the four language names from a nested "name" object. Public getters and setters go through
 * the realmGet$/realmSet$ methods of the proxy interface instead of the fields. A subclass that
 * overrides those methods, as Realm's managed proxies do, therefore sees every read and write.
 */
package com.soldador.datastore.magazines;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.soldador.api.retrofit.RestClient;
import com.soldador.api.retrofit.StRetrofit;

import io.realm.CategoryRealmRealmProxyInterface;
import io.realm.RealmObject;

import java.lang.reflect.Type;

@SuppressWarnings("unused")
public class CategoryRealm extends RealmObject implements CategoryRealmRealmProxyInterface {
    
    /**
     * Field-name constants used by CategoryDataStore queries; they must stay equal to the names of
     * the id and forKids fields below.
     */
    public static final String ID_FIELD = "id";
    public static final String FOR_KIDS_FIELD = "forKids";
    
    /**
     * Reads the localized names from the nested "name" object.
     */
    public static class CategoryDeserializer implements JsonDeserializer<CategoryRealm> {
        
        @Override
        public CategoryRealm deserialize(JsonElement json, Type objectType, JsonDeserializationContext context) throws JsonParseException {
            // Parsing goes through a Gson from RestClient rather than through context; for
            // CategoryRealm, context would route back into this same deserializer.
            final Gson typelessGson = RestClient.getUnTypedGson();
            final JsonObject jsonObject = json.getAsJsonObject();
            final CategoryRealm category = typelessGson.fromJson(jsonObject, CategoryRealm.class);
            
            // If there is no "name" object, the names stay as the first parse left them. If there
            // is one, each missing language key gives "" rather than null.
            final JsonObject nameJson = StRetrofit.getJsonObject(jsonObject, "name", null);
            if (nameJson != null) {
                category.setNameEn(StRetrofit.getString(nameJson, "en", ""));
                category.setNameSv(StRetrofit.getString(nameJson, "sv", ""));
                category.setNameEs(StRetrofit.getString(nameJson, "es", ""));
                category.setNameCa(StRetrofit.getString(nameJson, "ca", ""));
            }
            
            return category;
        }
    }
    
    private int id;
    
    private String nameEn;
    private String nameEs;
    private String nameCa;
    private String nameSv;
    
    /**
     * Starts as "", so a row built without an image value gets an empty string instead of null.
     */
    private String image = "";
    
    private boolean forKids;
    
    private long createdAt;
    private long updatedAt;
    
    public CategoryRealm() {}
    
    /**
     * Reads through realmGet$id so an overriding proxy is honoured; every getter and setter below
     * follows the same pattern.
     */
    public int getId() {
        return realmGet$id();
    }
    
    public void setId(int id) {
        realmSet$id(id);
    }
    
    public String getNameEn() {
        return realmGet$nameEn();
    }
    
    public void setNameEn(String nameEn) {
        realmSet$nameEn(nameEn);
    }
    
    public String getNameEs() {
        return realmGet$nameEs();
    }
    
    public void setNameEs(String nameEs) {
        realmSet$nameEs(nameEs);
    }
    
    public String getNameCa() {
        return realmGet$nameCa();
    }
    
    public void setNameCa(String nameCa) {
        realmSet$nameCa(nameCa);
    }
    
    public String getNameSv() {
        return realmGet$nameSv();
    }
    
    public void setNameSv(String nameSv) {
        realmSet$nameSv(nameSv);
    }
    
    public boolean isForKids() {
        return realmGet$forKids();
    }
    
    public void setForKids(boolean forKids) {
        realmSet$forKids(forKids);
    }
    
    public String getImage() {
        return realmGet$image();
    }
    
    public void setImage(String _image) {
        realmSet$image(_image);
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
    
    /**
     * These interface methods work on the plain fields, which is what an unmanaged instance uses,
     * such as one freshly built by the deserializer.
     */
    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }
    
    @Override
    public boolean realmGet$forKids() {
        return forKids;
    }
    
    @Override
    public int realmGet$id() {
        return id;
    }
    
    @Override
    public String realmGet$image() {
        return image;
    }
    
    @Override
    public String realmGet$nameCa() {
        return nameCa;
    }
    
    @Override
    public String realmGet$nameEn() {
        return nameEn;
    }
    
    @Override
    public String realmGet$nameEs() {
        return nameEs;
    }
    
    @Override
    public String realmGet$nameSv() {
        return nameSv;
    }
    
    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }
    
    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }
    
    @Override
    public void realmSet$forKids(boolean forKids) {
        this.forKids = forKids;
    }
    
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }
    
    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }
    
    @Override
    public void realmSet$nameCa(String nameCa) {
        this.nameCa = nameCa;
    }
    
    @Override
    public void realmSet$nameEn(String nameEn) {
        this.nameEn = nameEn;
    }
    
    @Override
    public void realmSet$nameEs(String nameEs) {
        this.nameEs = nameEs;
    }
    
    @Override
    public void realmSet$nameSv(String nameSv) {
        this.nameSv = nameSv;
    }
    
    @Override
    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
