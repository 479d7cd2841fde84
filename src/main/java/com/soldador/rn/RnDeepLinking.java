/*
 * React Native module that pushes named events from native code to JavaScript through the device
 * event emitter. sendEventToReact is static and uses the context saved by the most recently
 * constructed instance. Before any instance exists the call fails, and that failure, like any
 * other thrown while emitting, is swallowed silently.
 */
package com.soldador.rn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnDeepLinking extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    RnDeepLinking(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "RnDeepLinking";
    }

    public static WritableMap createMap() { return Arguments.createMap(); }

    @ReactMethod
    public static void sendEventToReact(String eventName, WritableMap params) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } catch(Exception ex) {}
    }

}
