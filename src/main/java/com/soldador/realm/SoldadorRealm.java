/*
 * Wraps one Realm database file, kept in an internal-storage folder, behind static helpers. Writes
 * and id listings go through execRealmTask. It opens a fresh Realm, optionally wraps the task in a
 * transaction, logs and swallows any exception, and closes the instance in finally. The read
 * methods instead return live results from a Realm cached per activity id on the UI thread, and
 * that Realm is closed when the activity's destroy event fires. execSafeMigration opens the file
 * once, and on a schema mismatch reopens it with a configuration that deletes it.
 */
package com.soldador.realm;

import android.os.Looper;
import android.util.SparseArray;

import com.soldador.lib.happening.HappeningListener;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.activity.PillarActivity;
import com.soldador.support.sdcard.StInternalStorage;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoldadorRealm {

    /**
     * Maps an activity id to the Realm opened for it by getActivityIdRealm; entries are added only
     * after the UI-thread check and removed by the activity's destroy hook.
     */
    private static final SparseArray<Realm> sBindActivityList = new SparseArray<>(2);
    private static final String DB_FOLDER = "soldador_database_folder_1";
    /**
     * Resolved during class initialization through AppContext.get(), so the app context has to be
     * available before this class is first touched.
     */
    private static final File sDBfolder = StInternalStorage.getInternalFolder(AppContext.get(), DB_FOLDER);

    /**
     * Field name that delete and read match with equalTo; model classes such as DBprofile use it
     * as their primary key.
     */
    public static final String ID = "id";

    private static final String DB_FILENAME = "soldador_database_file_1";
    public static final long DB_SCHEMA_VERSION = 1;

    /**
     * Does nothing, so Realm gets no data transformation when it runs the migration.
     */
    public static final RealmMigration MIGRATION = (realm, oldVersion, newVersion) -> {
    };

    private static final RealmConfiguration sRealmConfig = new RealmConfiguration.Builder(sDBfolder)
            .name(DB_FILENAME)
            .schemaVersion(DB_SCHEMA_VERSION)
            .migration(SoldadorRealm.MIGRATION)
            .build();
    /**
     * Opening with the normal configuration is what triggers Realm's schema check; the instance is
     * closed at once because only that check matters here.
     */
    public static void execSafeMigration() {
        try {
            Realm realm = Realm.getInstance(sRealmConfig);
            realm.close();
        } catch(RealmMigrationNeededException ex){
            // On a mismatch the file is reopened with deleteRealmIfMigrationNeeded, so Realm
            // deletes it and starts empty, and every stored row is lost.
            StLog.logException(ex);
            //Realm file schema mismatch: Purge DB
            Realm realm = Realm.getInstance(
                    new RealmConfiguration.Builder(sDBfolder)
                            .name(DB_FILENAME)
                            .schemaVersion(DB_SCHEMA_VERSION)
                            .deleteRealmIfMigrationNeeded()
                            .build());
            realm.close();
            StLog.log(SoldadorRealm.class, "PURGED DATABASE | Realm.deleteRealmIfMigrationNeeded()", ex.getMessage());
        }
    }

    private static Realm getRealm() {
        return Realm.getInstance(sRealmConfig);
    }

    /**
     * Reads the transaction flag before opening the Realm. Any exception from opening, running the
     * task or committing is logged and swallowed, and the caller gets null in place of a result.
     */
    public static <T> T execRealmTask(RealmTask<T> task) {
        final boolean withTrans = task.realmTaskWrapInTransaction();
        // Stays null when the task throws, which is how every Boolean helper below ends up
        // returning null on failure.
        T output = null;
        Realm realm = null;
        try {
            realm = getRealm();
            if(withTrans) realm.beginTransaction();
            output = task.realmTaskExec(realm);
            if(withTrans) realm.commitTransaction();
        } catch (Exception e) {
            StLog.logException(e);
        } finally {
            // realm is null here only when getRealm itself threw.
            if(realm != null) realm.close();
        }
        return output;
    }

    public static <R extends RealmObject> Boolean delete(Class<R> realmClazz, final int id){
        return execRealmTask(new RealmTask<Boolean>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                return true;
            }
            @Override
            public Boolean realmTaskExec(Realm realm) {
                // findFirst yields null for an unknown id, so the call on it throws; execRealmTask
                // logs that and delete returns null instead of true.
                realm.where(realmClazz).equalTo(ID, id).findFirst().deleteFromRealm();
                return true;
            }
        });
    }

    public static <R extends RealmObject> Boolean deleteAll(Class<R> realmClazz){
        return execRealmTask(new RealmTask<Boolean>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                return true;
            }
            @Override
            public Boolean realmTaskExec(Realm realm) {
                // Returns true even when the table was already empty, since nothing here inspects
                // how many rows were removed.
                realm.where(realmClazz).findAll().deleteAllFromRealm();
                return true;
            }
        });
    }

    public static <R extends RealmObject> Boolean create(Class<R> realmClazz, final JSONArray jsonArray){
        return execRealmTask(new RealmTask<Boolean>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                return true;
            }
            @Override
            public Boolean realmTaskExec(Realm realm) {
                // Upsert by primary key: JSON objects whose id already exists overwrite that row
                // and the rest are inserted, which requires the class to declare a primary key.
                realm.createOrUpdateAllFromJson(realmClazz, jsonArray);
                return true;
            }
        });
    }

    public static <R extends RealmObject> Boolean create(Class<R> realmClazz, final JSONObject jsonObject){
        return execRealmTask(new RealmTask<Boolean>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                return true;
            }
            @Override
            public Boolean realmTaskExec(Realm realm) {
                realm.createOrUpdateObjectFromJson(realmClazz, jsonObject);
                return true;
            }
        });
    }

    public static <T extends RealmObject & GetIdInt> List<RealmId<T>> readRealmId(final Class<T> clazz) {
        return execRealmTask(new RealmTask<List<RealmId<T>>>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                return false;
            }
            @Override
            public List<RealmId<T>> realmTaskExec(Realm realm) {
                // Only the int ids are copied out while the Realm is open, so the returned RealmId
                // list stays usable after execRealmTask closes it, unlike the RealmResults.
                final RealmResults<T> realmResults = realm.where(clazz).findAll();
                final List<RealmId<T>> list = new ArrayList<>(realmResults.size());
                for(T obj : realmResults) list.add(new RealmId<>(clazz, obj.getId()));
                return list;
            }
        });
    }

    public static <R extends RealmObject> RealmResults<R> read(Class<R> realmClazz){
        // Unlike the task helpers, these results are live and bound to the current activity's
        // cached Realm, and they remain valid until that activity is destroyed.
        return getActivityIdRealm(getEnsuredActivityId()).where(realmClazz).findAll();
    }

    public static <R extends RealmObject> R read(Class<R> realmClazz, final int id){
        // Resolves to null when no row has this id.
        return getActivityIdRealm(getEnsuredActivityId()).where(realmClazz).equalTo(ID, id).findFirst();
    }

    private static Realm getActivityIdRealm(final int activityId) {
        // A Realm instance may only be used on the thread that opened it, so the per-activity
        // cache is confined to the main thread.
        if(Looper.myLooper() != Looper.getMainLooper()) { //Realm instance/access not on UI thread
            throw new IllegalStateException("Must be called on UI thread!");
        }
        final SparseArray<Realm> instances = sBindActivityList;
        Realm realm = instances.get(activityId);
        if(realm == null) {
            //Allocate realm instance to activity
            realm = getRealm();
            instances.put(activityId, realm);
            final Realm finalRealm = realm;
            // Hooks that activity's ON_DESTROY so its cached instance is dropped from the map and
            // closed.
            new HappeningListener(input -> {
                //Hook activity destroyed
                sBindActivityList.remove(activityId);
                finalRealm.close();
                return null;
            }, PillarActivity.ActivityEvent.ON_DESTROY, activityId).startListening();
        }
        return realm;
    }

    private static int getEnsuredActivityId() {
        int activityId = AppActivity.getActivityId();
        // Reads need a positive activity id; 0 or a negative value throws before any Realm is
        // opened.
        if(activityId < 1) {
            throw new IllegalStateException("activityId < 1");
        }
        return activityId;
    }

}
