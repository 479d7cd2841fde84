package com.soldador.support.reflective;

/**
 * Lets developer be able to alter the incoming keys for reflective.
 */
public interface ReflectiveKeyParser {
	/**
	 * Returns the key to use in place of the given one; keyIntendedAs tells what the key is for.
	 */
	String getParsedKey(int keyIntendedAs, String key);
}
