/*
 * Stand-in for React Native's com.facebook.react.ReactInstanceManager (React Native can't run here:
 * its bridge and JS engine are Android-native only). It creates the context and the packages' native
 * modules when built, and follows the host activity's life. No JavaScript runs, so what JavaScript
 * would decide is left out: back presses go to the default handler.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext mReactContext;
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private Activity mCurrentActivity;
    private LifecycleState mLifecycleState;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages,
            LifecycleState initialLifecycleState) {
        mCurrentActivity = currentActivity;
        mLifecycleState = initialLifecycleState;
        // The context and modules exist from construction; the real manager makes them only after
        // createReactContextInBackground(), and getCurrentReactContext() gives null until then.
        mReactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
        }
    }

    // =============================================================================================
    // Context and modules

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    /**
     * The native modules of all packages, in package order.
     */
    public List<NativeModule> getNativeModules() {
        return new ArrayList<>(mNativeModules);
    }

    // =============================================================================================
    // Host activity life

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
    }

    /**
     * The activity is not checked here; the real manager asserts it is the current one.
     */
    public void onHostPause(Activity activity) {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /**
     * Only the current activity's end counts.
     */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mLifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    /**
     * No module here listens for activity results, so there is no one to hand it to.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Tells JavaScript of the press; as no JavaScript runs to take it, the default handler given in
     * onHostResume then runs (none while paused).
     */
    public void onBackPressed() {
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * The developer menu (reload, debugger) needs a development server, which does not exist here.
     */
    public void showDevOptionsDialog() {
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }
}
