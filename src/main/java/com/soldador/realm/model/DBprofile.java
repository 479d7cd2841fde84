/*
 * Realm model for a user profile keyed by an int primary key, exposed through GetIdInt and
 * BizProfile. Every interface getter reads through a realmGet$ accessor rather than the field.
 * Realm's generated proxy overrides those accessors for managed objects, so the values come from
 * the database and not from the plain fields. The realmGet$/realmSet$ pairs implement
 * DBprofileRealmProxyInterface over the private fields.
 */
package com.soldador.realm.model;

import com.soldador.biz.profile.BizProfile;
import com.soldador.realm.GetIdInt;

import io.realm.DBprofileRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBprofile extends RealmObject implements GetIdInt, BizProfile, DBprofileRealmProxyInterface {

    @Override
    public int getId(){
        // getId and getProfileId return the same primary key, one for SoldadorRealm and one for
        // BizProfile callers.
        return realmGet$id();
    }
    @Override
    public int getProfileId(){
        return realmGet$id();
    }
    @Override
    public Boolean isProfileForKids(){
        return realmGet$for_kids();
    }
    @Override
    public String getProfileName(){
        return realmGet$name();
    }
    @Override
    public String getProfileAvatarUrl(){
        return realmGet$avatar_url();
    }
    @Override
    public String getProfileEmail(){
        return realmGet$email();
    }
    @Override
    public Integer getProfileAge(){
        return realmGet$age();
    }
    @Override
    public Integer getProfileGender(){
        return realmGet$gender();
    }

    /**
     * Primary key that createOrUpdate and equalTo(ID, ...) in SoldadorRealm match against; the field
     * name must stay "id".
     */
    @PrimaryKey
    private int id;

    /**
     * Field names double as the JSON keys that SoldadorRealm.create maps onto this class, for
     * example avatar_url and for_kids.
     */
    private String name;
    private String avatar_url;
    private String email;
    /**
     * Boxed Integer and Boolean fields are nullable columns, so getProfileAge, getProfileGender
     * and isProfileForKids can return null and must not be unboxed unchecked.
     */
    private Integer age;
    private Integer gender;
    private Boolean for_kids;

    @Override
    public Integer realmGet$age() {
        return age;
    }
    @Override
    public String realmGet$avatar_url() {
        return avatar_url;
    }
    @Override
    public String realmGet$email() {
        return email;
    }
    @Override
    public Boolean realmGet$for_kids() {
        return for_kids;
    }
    @Override
    public Integer realmGet$gender() {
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
    public void realmSet$age(final Integer age) {
        this.age = age;
    }
    @Override
    public void realmSet$avatar_url(final String avatar_url) {
        this.avatar_url = avatar_url;
    }
    @Override
    public void realmSet$email(final String email) {
        this.email = email;
    }
    @Override
    public void realmSet$for_kids(final Boolean for_kids) {
        this.for_kids = for_kids;
    }
    @Override
    public void realmSet$gender(final Integer gender) {
        this.gender = gender;
    }
    @Override
    public void realmSet$id(final int id) {
        this.id = id;
    }
    @Override
    public void realmSet$name(final String name) {
        this.name = name;
    }
}
