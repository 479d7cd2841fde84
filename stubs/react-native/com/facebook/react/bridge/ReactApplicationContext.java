/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (React Native can't
 * run here): the application context handed to native modules. Its one JavaScript module is the
 * device event emitter, which records what it is sent.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter();

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Gives the JavaScript module of the given type; only RCTDeviceEventEmitter exists here.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        // Other types throw ClassCastException here; the real context returns a proxy for any
        // JavaScript module interface.
        return jsInterface.cast(mDeviceEventEmitter);
    }
}
