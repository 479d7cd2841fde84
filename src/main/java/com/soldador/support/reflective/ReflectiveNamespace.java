package com.soldador.support.reflective;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives a class the namespace under which the reflective library exposes it.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ReflectiveNamespace {
    // Kept at runtime so the namespace can be read by reflection.
    String value();
}
