/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (React Native
 * can't run here): base of a native module that keeps the context it was created with.
 */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    /**
     * Values JavaScript reads as the module's constants; none unless a module says so.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
