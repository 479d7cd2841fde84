/*
 * Stand-in for React Native's com.facebook.react.ReactRootView (React Native can't run here): the
 * view JavaScript would render a component into. It keeps which manager and component it was
 * started with; nothing is rendered.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * moduleName is the component JavaScript registered with AppRegistry.registerComponent.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        // initialProperties is dropped; the real view hands them to the component and asserts that
        // no manager is attached yet.
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
    }

    public void unmountReactApplication() {
        mReactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}
