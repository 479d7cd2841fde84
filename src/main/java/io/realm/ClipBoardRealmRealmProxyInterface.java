/*
 * Getter and setter pairs for a record's id, name, createdAt and updatedAt times, and synchState,
 * with one getter and one setter per property.
 */
package io.realm;

public interface ClipBoardRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$synchState();
    public void realmSet$synchState(int value);
}
