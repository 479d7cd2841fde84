/*
 * Stand-in for Realm's io.realm.annotations.Required (the served Realm 10.x has another API and an
 * Android-only native library). Kept at run time so the stand-in's Realm can refuse null values.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that must not be null when the object is stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
