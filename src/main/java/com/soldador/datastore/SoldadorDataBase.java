/*
 * Static entry point that holds one RealmDataBase built from the app's seven model classes and
 * forwards every call to it. init must run before any other method, since each of them
 * dereferences mDataBase, which stays null until then.
 */
package com.soldador.datastore;

import com.google.gson.ExclusionStrategy;
import com.soldador.database.DataBaseFactory;
import com.soldador.database.DataOperation;
import com.soldador.database.realm.RealmDataBase;
import com.soldador.datastore.clips.ClipBoardRealm;
import com.soldador.datastore.clips.ClipRealm;
import com.soldador.datastore.magazines.CategoryRealm;
import com.soldador.datastore.magazines.MagazineRealm;
import com.soldador.datastore.readinfo.ReadInfoRealm;
import com.soldador.datastore.users.LocalUserRealm;
import com.soldador.datastore.users.UserRealm;

import io.realm.RealmObject;

public class SoldadorDataBase {

    private static RealmDataBase mDataBase;

    public static void init() {
        // These are the classes the factory receives; calling init again replaces the stored
        // database reference.
        mDataBase = DataBaseFactory.createRealm(new Class[] {
                ClipRealm.class, ClipBoardRealm.class, LocalUserRealm.class, UserRealm.class, CategoryRealm.class
                , MagazineRealm.class, ReadInfoRealm.class
        });
    }

    public static <E extends RealmObject> DataOperation<E> startOperation(Class<E> cls) {
        return mDataBase.startOperation(cls);
    }

    /**
     * Lets a modify block write another model class inside the same transaction without closing
     * the shared Realm.
     */
    public static <E extends RealmObject> DataOperation<E> siblingOperation(Class<E> cls, DataOperation operation) {
        return mDataBase.siblingOperation(cls, operation);
    }

    public static void clearAll() {
        mDataBase.clearAll();
    }

    public static void clearRealm(Class<? extends RealmObject> realmClass) {
        mDataBase.clearRealm(realmClass);
    }

    public static ExclusionStrategy gsonExclusionEstrategy() {
        return mDataBase.gsonExclusionEstrategy();
    }
}
