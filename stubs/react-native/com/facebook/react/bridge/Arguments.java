/*
 * Stand-in for React Native's com.facebook.react.bridge.Arguments (React Native can't run here; the
 * real one builds maps and arrays in native code).
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
