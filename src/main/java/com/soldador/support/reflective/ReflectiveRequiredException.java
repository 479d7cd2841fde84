/*
 * Checked exception carrying a message and, through the second constructor, an underlying cause.
 */
package com.soldador.support.reflective;

public class ReflectiveRequiredException extends Exception {
	public ReflectiveRequiredException(final String message) {
		super(message);
	}

	public ReflectiveRequiredException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
