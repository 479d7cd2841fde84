/*
 * Copy of a stored category for the UI, filled field by field from a CategoryRealm, plus a
 * selected flag that exists only on this object. valName picks the name matching the device
 * language and falls back to English. Equality and hashing use only the id, so copies of one
 * category collapse in sets and maps.
 */
package com.soldador.datastore.magazines;

import android.text.TextUtils;

import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;

import java.util.Locale;

public class CategoryPojo {
    
    /**
     * Builds the synthetic "all magazines" entry with id -1. Every language name is the same
     * localized string, so valName yields that string for any language, and both timestamps are
     * zero.
     */
    public static CategoryPojo buildAllCategory() {
        CategoryPojo allCategory = new CategoryPojo();
        allCategory.id = -1;
        allCategory.nameEn = AppResources.getString(R.string.categories_all_magazines);
        allCategory.nameEs = AppResources.getString(R.string.categories_all_magazines);
        allCategory.nameCa = AppResources.getString(R.string.categories_all_magazines);
        allCategory.nameSv = AppResources.getString(R.string.categories_all_magazines);
        allCategory.image = "";
        allCategory.forKids = false;
        allCategory.createdAt = 0;
        allCategory.updatedAt = 0;
        return allCategory;
    }
    
    private CategoryPojo() {}
    
    private int id;
    
    private String nameEn;
    private String nameEs;
    private String nameCa;
    private String nameSv;
    
    private String image;
    
    private boolean forKids;
    
    /**
     * UI selection state; it is not copied from CategoryRealm and starts false.
     */
    private boolean selected;
    
    private long createdAt;
    private long updatedAt;
    
    public CategoryPojo(CategoryRealm category) {
        this.id = category.getId();
        this.nameEn = category.getNameEn();
        this.nameEs = category.getNameEs();
        this.nameCa = category.getNameCa();
        this.nameSv = category.getNameSv();
        this.image = category.getImage();
        this.forKids = category.isForKids();
        this.createdAt = category.getCreatedAt();
        this.updatedAt = category.getUpdatedAt();
    }
    
    public int valId() {
        return this.id;
    }
    
    public String valName() {
        // Only the language part of the default locale is compared, e.g. "ca" for a Catalan
        // locale. Example: with language "ca" and an empty nameCa, control reaches the last branch
        // and returns nameEn, or "" if that is empty too. Any other language, such as "fr", goes
        // straight to that branch.
        final String locale = Locale.getDefault().getLanguage();
        
        if (locale.equals("en") && !TextUtils.isEmpty(nameEn)) {
            return nameEn;
        } else if (locale.equals("es") && !TextUtils.isEmpty(nameEs)) {
            return nameEs;
        } else if (locale.equals("ca") && !TextUtils.isEmpty(nameCa)) {
            return nameCa;
        } else if (locale.equals("sv") && !TextUtils.isEmpty(nameSv)) {
            return nameSv;
        } else {
            return !TextUtils.isEmpty(nameEn) ? nameEn : "";
        }
    }
    
    public String valImage() {
        return this.image;
    }
    
    public boolean isForKids() {
        return this.forKids;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public long valCreatedAt() {
        return this.createdAt;
    }
    
    public long valUpdatedAt() {
        return this.updatedAt;
    }
    
    @Override
    public int hashCode() {
        return this.id;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CategoryPojo))
            return false;
        CategoryPojo c1 = this;
        CategoryPojo c2 = (CategoryPojo)o;
        return (c1.valId() == c2.valId());
    }
}
