/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableMap (React Native can't run here):
 * a map of values passed between JavaScript and a native module, read by key.
 */
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    /**
     * True when the key is missing or holds null.
     */
    boolean isNull(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    String getString(String name);
}
