/*
 * Checked exception whose message is "Unknown uri: " plus the URI, with an optional cause; StURI
 * logs it rather than throwing it.
 */
package com.soldador.uri;

public class UnknownUriException extends Exception {

    private static final String EXCEPTION_URI_PREFIX = "Unknown uri: ";

    public UnknownUriException(String uri) {
        super(EXCEPTION_URI_PREFIX + uri);
    }

    public UnknownUriException(String uri, Throwable throwable) {
        super(EXCEPTION_URI_PREFIX + uri, throwable);
    }
}
