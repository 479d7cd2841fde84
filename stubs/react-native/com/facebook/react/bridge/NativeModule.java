/*
 * Stand-in for React Native's com.facebook.react.bridge.NativeModule (React Native can't run here):
 * a Java module that JavaScript reaches by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
