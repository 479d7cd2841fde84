package com.soldador.realm;

import io.realm.RealmObject;

/**
 * Holds only the class and primary key, so it can cross threads and be resolved on the UI thread
 * later.
 */
public class RealmId<R extends RealmObject> {

    private final Class<R> mRealmClass;
    private final int mRealmId;

    public RealmId(Class<R> realmClass, int realmId) {
        mRealmClass = realmClass;
        mRealmId = realmId;
    }

    public Class<R> getRealmClass() {
        return mRealmClass;
    }

    public int getRealmId() {
        return mRealmId;
    }

    public R getRealmObject() {
        // Must run on the UI thread inside an activity; SoldadorRealm.read throws otherwise.
        return SoldadorRealm.read(mRealmClass, mRealmId);
    }

}
