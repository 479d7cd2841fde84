/*
 * Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView (a React Native
 * library; React Native can't run here): a ReactRootView that would route touches to JS gesture
 * handlers. No JavaScript runs, so it is a plain ReactRootView.
 */
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
