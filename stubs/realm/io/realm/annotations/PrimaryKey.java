/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey (the served Realm 10.x has another API and
 * an Android-only native library). Kept at run time: the app's RealmOperation finds the key field by
 * reflection, and the stand-in's Realm upserts by it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies an object; copyToRealmOrUpdate and createOrUpdate...FromJson
 * replace the stored object with the same key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
