/*
 * Registers the app's React Native bridge modules with the bridge. Each call to
 * createNativeModules builds a fresh instance of every module, bound to the given context, while
 * createViewManagers contributes nothing. Modules that need platform services get them passed in
 * here rather than looking them up themselves.
 */
package com.soldador.rn;

import android.os.Build;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.soldador.biz.SoldadorBiz;

import java.util.ArrayList;
import java.util.List;

public class RnSoldadorAndroid implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exposed; an empty, mutable list satisfies the interface.
        return new ArrayList<>();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new RnToast(reactContext));
        nativeModules.add(new RnAuth(reactContext));
        nativeModules.add(new RnDownload(reactContext));
        nativeModules.add(new RnDeepLinking(reactContext));
        nativeModules.add(new RnTextmode(reactContext));
        // The Google and Huawei availability singletons and the device brand string are handed to
        // RnHuawei here, so that module works off whatever is passed in.
        nativeModules.add(new RnHuawei(reactContext, GoogleApiAvailability.getInstance(), Build.BRAND, HuaweiApiAvailability.getInstance()));
        nativeModules.add(new RnUniqueID(reactContext));
        // SoldadorBiz.getProfileHandler() is called here, when the bridge builds its modules.
        nativeModules.add(new RnProfile(reactContext, SoldadorBiz.getProfileHandler()));
        nativeModules.add(new RnPush(reactContext));
        nativeModules.add(new RnBaseUrl(reactContext));
        return nativeModules;
    }
}
