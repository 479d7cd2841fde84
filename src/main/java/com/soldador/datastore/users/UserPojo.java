/*
 * Plain user model handed out by UserDataStore and filled from either Realm table. From
 * LocalUserRealm it takes every field, decoding the category string through StMagazines and the
 * gender codes 1 and 2. From UserRealm it takes only id, name, thumbnail and timestamps. Getters
 * use a val prefix, and a few derive values such as age and whether this is the logged-in user.
 */
package com.soldador.datastore.users;

import com.soldador.api.SoldadorTokenUid;
import com.soldador.datastore.magazines.StMagazines;
import com.soldador.global.stpo.Ton;
import com.soldador.support.time.StDateUtils;

import java.util.List;

public class UserPojo {

    public static enum Gender {
        Male,
        Female
    }

    private int id;
    private String name;
    private long createdAt;
    private long updatedAt;
    private String thumbnail;
    private List<Integer> categoryIds;
    private Gender gender;
    private int birthYear;

    public UserPojo(LocalUserRealm realmUser) {
        super();
        setId(realmUser.getId());
        setName(realmUser.getName());
        setThumbnail(realmUser.getThumbnail());
        setCategoryIds(StMagazines.realmCategoriesToPojo(realmUser.getCategoryStrings()));
        // Codes other than 1 or 2 leave gender null.
        if (realmUser.getGender() == 1) {
            setGender(Gender.Male);
        } else if (realmUser.getGender() == 2) {
            setGender(Gender.Female);
        }
        setBirthYear(realmUser.getBirthYear());
        setUpdatedAt(realmUser.getUpdatedAt());
        setCreatedAt(realmUser.getCreatedAt());
    }

    /**
     * categoryIds and gender stay null and birthYear stays 0, since this constructor reads none of
     * them.
     */
    public UserPojo(UserRealm realmUser) {
        super();
        setId(realmUser.getId());
        setName(realmUser.getName());
        setThumbnail(realmUser.getThumbnail());
        setUpdatedAt(realmUser.getUpdatedAt());
        setCreatedAt(realmUser.getCreatedAt());
    }

    public String valThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String valName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int valId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> valCategoryIds() {
        return categoryIds;
    }
    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * A null gender counts as male, so users with no gender set report true.
     */
    public boolean isMale() {
        return gender == null || gender == Gender.Male;
    }
    public Gender valGender() {
        return gender;
    }
    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * A birth year of 0 or less gives 0 without calling StDateUtils.
     */
    public int valAge() {
        if (birthYear > 0) {
            return StDateUtils.ageForYear(birthYear);
        }
        return 0;
    }
    public int valBirthYear() {
        return birthYear;
    }
    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    /**
     * Returns false when no token is held; otherwise it compares id with the token uid parsed as
     * an int.
     */
    public boolean isLocalUser() {
        SoldadorTokenUid tokenUid = Ton.get().getTokenUid();
        if (tokenUid == null) {
            return false;
        }
        return valId() == Integer.parseInt(Ton.get().getTokenUid().getUid());
    }

    public long valCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long valUpdatedAt() {
        return updatedAt;
    }
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
