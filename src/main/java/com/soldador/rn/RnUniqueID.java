/*
 * Exposes the device identifier to JavaScript as the module named RnUniqueID, answering through a
 * promise.
 */
package com.soldador.rn;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.soldador.support.uniqueid.UniqueID;

public class RnUniqueID extends ReactContextBaseJavaModule {

  /**
   * Static, so each new module instance overwrites it with the latest context.
   */
  private static ReactApplicationContext reactContext;

  RnUniqueID(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    return "RnUniqueID";
  }

  @ReactMethod
  public void getDeviceUuid(Promise promise) {
    try {
      promise.resolve(UniqueID.getDeviceUserAndroidId(reactContext));
    } catch (Exception e) {
      // An exception from the lookup ends in a rejection with this code and a message prefixed by
      // REJECT:, instead of leaving the promise unsettled.
      promise.reject("RnUniqueID.getDeviceUuid", "REJECT: " + e.getMessage(), e);
    }
  }
}
