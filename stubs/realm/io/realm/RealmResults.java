/*
 * Stand-in for Realm's io.realm.RealmResults (the served Realm 10.x has another API and an
 * Android-only native library). Unlike Realm's, the list itself does not follow later changes: it
 * holds the objects that matched when the query ran. The objects in it are the stored ones.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only list of the objects a RealmQuery found.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> mObjects;

    RealmResults(List<E> objects) {
        mObjects = objects;
    }

    @Override
    public E get(int location) {
        return mObjects.get(location);
    }

    @Override
    public int size() {
        return mObjects.size();
    }

    /**
     * Deletes every object of the list from the store and empties the list; must run inside a write
     * transaction. Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        if (mObjects.isEmpty()) {
            return false;
        }
        for (E object : mObjects) {
            if (object.isValid()) {
                object.deleteFromRealm();
            }
        }
        mObjects.clear();
        return true;
    }
}
