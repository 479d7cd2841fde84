/*
 * Stand-in for React Native's com.facebook.react.bridge.Promise (React Native can't run here): the
 * answer a native module gives to one JavaScript call. It keeps the first resolve or reject it is
 * given, as the bridge does; later calls are ignored. A caller reads the outcome back.
 */
package com.facebook.react.bridge;

/**
 * In React Native, Promise is an interface implemented by PromiseImpl; here it is a class, and the
 * outcome getters exist only here.
 */
public class Promise {

    /** Code and message JavaScript sees when a rejection names none, as on the bridge. */
    private static final String DEFAULT_CODE = "EUNSPECIFIED";
    private static final String DEFAULT_MESSAGE = "Error not specified.";

    private boolean mSettled;
    private boolean mRejected;
    private Object mValue;
    private String mCode;
    private String mMessage;
    private Throwable mThrowable;

    public synchronized void resolve(Object value) {
        if (mSettled) {
            return;
        }
        mSettled = true;
        mValue = value;
    }

    public void reject(String code, String message) {
        reject(code, message, null);
    }

    public void reject(Throwable throwable) {
        reject(null, null, throwable);
    }

    public synchronized void reject(String code, String message, Throwable throwable) {
        if (mSettled) {
            return;
        }
        mSettled = true;
        mRejected = true;
        mCode = code != null ? code : DEFAULT_CODE;
        if (message != null) {
            mMessage = message;
        } else if (throwable != null) {
            mMessage = throwable.getMessage();
        } else {
            mMessage = DEFAULT_MESSAGE;
        }
        mThrowable = throwable;
    }

    // =============================================================================================
    // Outcome, for the caller that made the call

    public synchronized boolean isResolved() {
        return mSettled && !mRejected;
    }

    public synchronized boolean isRejected() {
        return mRejected;
    }

    /** The resolved value (null also when not resolved). */
    public synchronized Object getValue() {
        return mValue;
    }

    public synchronized String getCode() {
        return mCode;
    }

    public synchronized String getMessage() {
        return mMessage;
    }

    public synchronized Throwable getThrowable() {
        return mThrowable;
    }
}
