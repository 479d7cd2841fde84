/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableArray (React Native can't run
 * here): a list of values passed between JavaScript and a native module, read by index.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    int getInt(int index);

    ReadableMap getMap(int index);
}
