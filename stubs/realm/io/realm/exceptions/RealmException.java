/*
 * Stand-in for Realm's io.realm.exceptions.RealmException (the served Realm 10.x has another API and
 * an Android-only native library).
 */
package io.realm.exceptions;

/**
 * Thrown when the store cannot do what was asked, e.g. when JSON does not map onto a model class.
 */
public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
