/*
 * Builds a RealmDataBase and calls init with the given model classes, so callers receive it ready.
 */
package com.soldador.database;

import com.soldador.database.realm.RealmDataBase;

public class DataBaseFactory {

    public static RealmDataBase createRealm(Class[] supportedClasses) {
        RealmDataBase realmDataBase = new RealmDataBase();
        realmDataBase.init(supportedClasses);
        return realmDataBase;
    }

}
