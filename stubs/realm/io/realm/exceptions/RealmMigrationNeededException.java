/*
 * Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException (the served Realm 10.x has
 * another API and an Android-only native library).
 */
package io.realm.exceptions;

/**
 * Thrown when a store is opened with a newer schema version than it holds and the configuration
 * gives neither a migration nor deleteRealmIfMigrationNeeded.
 */
public class RealmMigrationNeededException extends RuntimeException {

    /**
     * No path argument or getPath(), unlike Realm's.
     */
    public RealmMigrationNeededException(String detailMessage) {
        super(detailMessage);
    }
}
