/*
 * Stand-in for Realm's io.realm.RealmMigration (the served Realm 10.x has another API and an
 * Android-only native library).
 */
package io.realm;

/**
 * Called when a store is opened with a schema version newer than the one it holds.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
