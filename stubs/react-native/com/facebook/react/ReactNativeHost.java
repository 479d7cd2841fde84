/*
 * Stand-in for React Native's com.facebook.react.ReactNativeHost (React Native can't run here): the
 * application-wide settings of React Native (packages, JS entry module, developer support) that an
 * application overrides.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Unlike React Native's, this host has no getReactInstanceManager() to build a manager from these
 * settings.
 */
public abstract class ReactNativeHost {

    /**
     * React Native is not started from the host here, so it keeps nothing of the application.
     */
    protected ReactNativeHost(Application application) {
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /**
     * Name of the JS entry module, without extension.
     */
    protected String getJSMainModuleName() {
        return "index.android";
    }
}
