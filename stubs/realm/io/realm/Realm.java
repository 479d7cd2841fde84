/*
 * Stand-in for Realm's io.realm.Realm (the served Realm 10.x has another API and an Android-only
 * native library). Keeps the data in memory, one store per configuration path, shared by every
 * instance opened on it; objects returned are the stored ones, so they stay live, and what a
 * transaction changes on them is kept. Closing an instance inside a transaction undoes the
 * transaction.
 */
package io.realm;

import io.realm.exceptions.RealmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An open handle on a store.
 */
public class Realm {

    private static RealmConfiguration sDefaultConfiguration;

    private final RealmStore mStore;
    private boolean mInTransaction;
    private boolean mClosed;

    private Realm(RealmStore store) {
        mStore = store;
    }

    // ==========================================================================
    // INSTANCES
    // ==========================================================================

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        final RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = sDefaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * Opens the store of the configuration; throws RealmMigrationNeededException when its schema
     * version grew and the configuration says neither how to migrate nor to delete.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration));
    }

    /**
     * Undoes an open transaction. Closing twice does nothing.
     */
    public void close() {
        if (mClosed) {
            return;
        }
        if (mInTransaction) {
            mInTransaction = false;
            mStore.cancelWrite();
        }
        mClosed = true;
    }

    // ==========================================================================
    // TRANSACTIONS
    // ==========================================================================

    /**
     * Waits until no other thread writes to the store.
     */
    public void beginTransaction() {
        checkOpen();
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mStore.beginWrite();
        mInTransaction = true;
    }

    public boolean isInTransaction() {
        return mInTransaction;
    }

    public void commitTransaction() {
        checkOpen();
        checkInTransaction();
        mInTransaction = false;
        mStore.commitWrite();
    }

    public void cancelTransaction() {
        checkOpen();
        checkInTransaction();
        mInTransaction = false;
        mStore.cancelWrite();
    }

    // ==========================================================================
    // READ AND WRITE
    // ==========================================================================

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(mStore, clazz);
    }

    /**
     * Returns the stored object: a new copy of the given one, or the stored object with the same
     * key (the @PrimaryKey field, or else "id") with the given object's values.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return mStore.copyOrUpdate(object);
    }

    /**
     * createOrUpdateObjectFromJson for each object of the array.
     */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        checkOpen();
        checkInTransaction();
        if (json == null) {
            return;
        }
        try {
            for (int i = 0; i < json.length(); i++) {
                createOrUpdateObjectFromJson(clazz, json.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new RealmException("Could not map Json", e);
        }
    }

    /**
     * Sets the JSON's values (keys are the Java field names) on the stored object with the same key,
     * or on a new one, and returns it.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkOpen();
        checkInTransaction();
        if (json == null) {
            return null;
        }
        return mStore.createOrUpdateFromJson(clazz, json);
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        checkInTransaction();
        mStore.deleteAll(clazz);
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
