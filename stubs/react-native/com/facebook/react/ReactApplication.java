/*
 * Stand-in for React Native's com.facebook.react.ReactApplication (React Native can't run here):
 * an application that hosts React Native.
 */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
