/*
 * Stand-in for React Native's com.facebook.react.bridge.WritableArray (React Native can't run
 * here): a list a native module fills to hand values to JavaScript.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushInt(int value);

    void pushMap(ReadableMap map);
}
