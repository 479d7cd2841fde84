/*
 * Stand-in for Realm's io.realm.DynamicRealm (the served Realm 10.x has another API and an
 * Android-only native library). The app's only migration is empty, so this offers no members.
 */
package io.realm;

/**
 * The store being migrated, as handed to RealmMigration.migrate.
 */
public class DynamicRealm {

    DynamicRealm() {
    }
}
