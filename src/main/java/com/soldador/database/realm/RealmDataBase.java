/*
 * Sets up the default Realm configuration and exposes it through the DataBase interface. init
 * stores the model classes and installs a schema-version-1 configuration with the app's migration.
 * It then opens and closes one instance so a schema mismatch shows up at once. If that open
 * reports a migration is still needed, the configuration is replaced by one that deletes the
 * stored database instead. Operations are then handed out against the default instance, and the
 * clearing methods wipe tables inside a single transaction.
 */
package com.soldador.database.realm;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.soldador.database.DataBase;
import com.soldador.database.DataOperation;
import com.soldador.realm.SoldadorRealm;
import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.exceptions.RealmMigrationNeededException;

public class RealmDataBase implements DataBase {

    private Class[] mDataClasses;

    @Override
    public void init(Class[] classes) {
        // Kept for clearRealms; clearAll walks exactly these classes, so it only works after init
        // has run.
        mDataClasses = classes;
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(AppContext.get())
                .schemaVersion(1)
                .migration(SoldadorRealm.MIGRATION)
                .build();
        Realm.setDefaultConfiguration(realmConfig);

        updateCheck();
    }

    @Override
    public void clearAll() {
        clearRealms();
    }

    public <T extends RealmObject> DataOperation<T> startOperation(Class<T> cls) {
        return new RealmOperation<T>(cls, getRealmInstance());
    }

    /**
     * Returns an operation on another model class that shares the given operation's Realm instead
     * of opening a new one. Passing false means the sibling never closes that Realm and leaves
     * that to the owner. Returns null if the operation is not a RealmOperation.
     */
    public <T extends RealmObject> DataOperation<T> siblingOperation(Class<T> cls, DataOperation operation) {
        try {
            return new RealmOperation<T>(
                    cls
                    , ((RealmOperation)operation).getRealm()
                    , false);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void updateCheck() {
        try {

            // Opening the default instance is what raises RealmMigrationNeededException; the
            // instance is closed right away because it is only a probe.
            getRealmInstance().close();

        } catch (RealmMigrationNeededException migError) {
            StLog.logException(migError);

            // Fallback configuration with the same version but with the database file deleted on
            // mismatch, so the second open below succeeds with empty data.
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(AppContext.get())
                    .schemaVersion(1)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(realmConfig);

            getRealmInstance().close();

            StLog.log(RealmDataBase.class, "PURGED DATABASE | Realm.deleteRealmIfMigrationNeeded()", migError.getMessage());
        }
    }

    public Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }

    public void clearRealm(Class<? extends RealmObject> realmClass) {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        realm.delete(realmClass);
        realm.commitTransaction();
        realm.close();
    }

    private void clearRealms() {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        // Only classes whose direct superclass is RealmObject are deleted; anything else in the
        // array is skipped.
        for (Class realmClass : mDataClasses)
            if (realmClass.getSuperclass() == RealmObject.class)
                realm.delete(realmClass);
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public ExclusionStrategy gsonExclusionEstrategy() {
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                return
                        // Exclude field declarations in Realm base class
                        fieldAttributes.getDeclaringClass().equals(RealmObject.class)
                        // Exclude the categoryIds field
                        || (fieldAttributes.getName().equals("categoryIds"));
            }
        };
    }
}
