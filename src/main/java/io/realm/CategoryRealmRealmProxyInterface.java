/*
 * Getter and setter pairs in Realm's realmGet$/realmSet$ form for a category: id, creation and
 * update times, one name per language, an image string and a forKids flag.
 */
package io.realm;

/**
 * Accessor contract for a category; the name is held once per language (en, es, ca, sv).
 */
public interface CategoryRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    /**
     * One name field per language; nothing here picks which one is shown.
     */
    public String realmGet$nameEn();
    public void realmSet$nameEn(String value);
    public String realmGet$nameEs();
    public void realmSet$nameEs(String value);
    public String realmGet$nameCa();
    public void realmSet$nameCa(String value);
    public String realmGet$nameSv();
    public void realmSet$nameSv(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public boolean realmGet$forKids();
    public void realmSet$forKids(boolean value);
}
