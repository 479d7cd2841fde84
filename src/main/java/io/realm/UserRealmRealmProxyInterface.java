/*
 * Getter and setter pairs for a user's id, createdAt and updatedAt times, name, thumbnail and
 * categoryIds, with the last held as one String.
 */
package io.realm;

public interface UserRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$thumbnail();
    public void realmSet$thumbnail(String value);
    public String realmGet$categoryIds();
    public void realmSet$categoryIds(String value);
}
