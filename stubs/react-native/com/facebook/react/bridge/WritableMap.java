/*
 * Stand-in for React Native's com.facebook.react.bridge.WritableMap (React Native can't run here):
 * a map a native module fills to hand values to JavaScript.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);
}
