/*
 * Accessors for the string id and integer synch state that the synced store reads and writes on
 * each stored object.
 */
package com.soldador.datastore.base;

public interface SyncedDataObject
{
    String getId();
    int getSynchState();
    void setId(String id);
    void setSynchState(final int state);
}
