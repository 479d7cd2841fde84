/*
 * Subclasses the platform HashMap with a fixed serialVersionUID, so stored maps carry this class's
 * name and version.
 */
package com.soldador.support.compat;

/**
 * The app's own HashMap class, so that maps written to files with Java serialisation keep one
 * class name and version whatever the platform's HashMap is.
 */
public class HashMap<K, V> extends java.util.HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public HashMap() {
        super();
    }
}
