/*
 * Checked exception that carries an int code next to its message; the one-argument constructor
 * sets the code to -1.
 */
package com.soldador.lib.happening.deed;

/**
 * The failure of a Deed; the code holds the HTTP status for HTTP failures, otherwise -1.
 */
public class DeedException extends Exception {

    private final int mCode;

    public DeedException(String message) {
        this(message, -1);
    }

    public DeedException(String message, int code) {
        super(message);
        mCode = code;
    }

    public DeedException(String message, int code, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    /**
     * -1 for any exception built without a code.
     */
    public int getCode() {
        return mCode;
    }
}
