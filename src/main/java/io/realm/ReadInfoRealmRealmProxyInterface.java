/*
 * Getter and setter pairs for one read record: its id, timestamps, the issueId read, lastPage,
 * lastReadAt, synchState and a hidden flag.
 */
package io.realm;

public interface ReadInfoRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    /**
     * issueId is a plain int, so the issue is linked by number rather than by object.
     */
    public int realmGet$issueId();
    public void realmSet$issueId(int value);
    public int realmGet$lastPage();
    public void realmSet$lastPage(int value);
    public long realmGet$lastReadAt();
    public void realmSet$lastReadAt(long value);
    public int realmGet$synchState();
    public void realmSet$synchState(int value);
    public boolean realmGet$hidden();
    public void realmSet$hidden(boolean value);
}
