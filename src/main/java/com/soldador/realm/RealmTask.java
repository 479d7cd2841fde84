package com.soldador.realm;

import io.realm.Realm;

/**
 * Unit of work run by SoldadorRealm.execRealmTask against a short-lived Realm instance.
 */
public interface RealmTask<T> {

    /**
     * When true, realmTaskExec runs between beginTransaction and commitTransaction.
     */
    boolean realmTaskWrapInTransaction();

    T realmTaskExec(Realm realm);

}
