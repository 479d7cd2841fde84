/*
 * Stand-in for Realm's io.realm.Sort (the served Realm 10.x has another API and an Android-only
 * native library).
 */
package io.realm;

/**
 * Sort order for RealmQuery.findAllSorted.
 */
public enum Sort {
    /**
     * Lacks Realm's getValue().
     */
    ASCENDING,
    DESCENDING
}
