/*
 * Getter and setter pairs for a local user's id, timestamps, name, thumbnail, birthYear and
 * gender; all are primitives except the Strings.
 */
package io.realm;

public interface LocalUserRealmRealmProxyInterface {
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
    /**
     * Categories are kept in one String, categoryStrings, rather than as a list.
     */
    public String realmGet$categoryStrings();
    public void realmSet$categoryStrings(String value);
    public int realmGet$birthYear();
    public void realmSet$birthYear(int value);
    public int realmGet$gender();
    public void realmSet$gender(int value);
}
