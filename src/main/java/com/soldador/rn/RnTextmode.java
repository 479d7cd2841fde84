/*
 * React Native module named RnTextmode that only forwards events from native code to JavaScript.
 * sendEventToReact is static and reads the context saved by the constructor. Unlike the similar
 * modules, it catches nothing, so a call made before any instance exists throws to the caller.
 */
package com.soldador.rn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnTextmode extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    RnTextmode(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "RnTextmode";
    }

    public static WritableMap createMap() { return Arguments.createMap(); }

    @ReactMethod
    public static void sendEventToReact(String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

}
