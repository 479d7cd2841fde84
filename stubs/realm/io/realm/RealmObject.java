/*
 * Stand-in for Realm's io.realm.RealmObject (the served Realm 10.x has another API and an
 * Android-only native library). Model classes extend it and keep their values in their own fields,
 * which the stand-in reads and writes by reflection. An object returned by the store is the stored
 * object itself, so what a transaction sets on it is kept.
 */
package io.realm;

/**
 * Base class of the stored model classes. An object built with new is unmanaged until it is copied
 * into a store.
 */
public abstract class RealmObject {

    /**
     * The store holding this object; null while unmanaged. Transient (and declared here, a class the
     * app's Gson set-up skips), so it never takes part in JSON.
     */
    transient RealmStore mStore;
    transient boolean mDeleted;

    /**
     * False once a stored object is deleted; an unmanaged object is always valid.
     */
    public final boolean isValid() {
        return mStore == null || !mDeleted;
    }

    /**
     * Removes this stored object; must run inside a write transaction on the calling thread.
     */
    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (mDeleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        mStore.delete(this);
    }
}
