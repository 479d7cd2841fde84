package com.soldador.support.reflective;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as required, optionally with a minimum number.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface ReflectiveRequired {
	boolean hasMinimumNumber() default false;

	// Only checked when hasMinimumNumber is true, so the default of zero alone sets no bound.
	double minimumNumber() default 0;
}
