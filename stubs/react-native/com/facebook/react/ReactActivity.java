/*
 * Stand-in for React Native's com.facebook.react.ReactActivity (React Native can't run here): base
 * of an activity that hosts React Native. The project's MainActivity builds its own instance manager
 * and root view, so this base adds nothing to the activity's life.
 */
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Back presses go straight to AppCompatActivity; the real class offers them to React Native first.
 */
public abstract class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Name of the component registered from JavaScript; none unless the activity says so.
     */
    protected String getMainComponentName() {
        return null;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
