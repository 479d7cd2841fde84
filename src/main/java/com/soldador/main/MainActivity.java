package com.soldador.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;

import com.facebook.react.PackageList;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.soldador.rn.RnDeepLinking;
import com.soldador.rn.RnSoldadorAndroid;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;

import java.util.ArrayList;

public class MainActivity extends ReactActivity implements DefaultHardwareBackBtnHandler {
    
    private Handler uiHandler;
    
    /**
     * None, so that the base ReactActivity starts no React instance of its own: onCreate builds
     * this activity's instance manager and starts the main component "soldador" on its root view.
     */
    @Override
    protected String getMainComponentName() {
        return null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    
        // Init ui handler
        uiHandler = new Handler();
        
        // Set Handler for checking threads
        AppActivity.set(this, uiHandler);
        
        // Set window status and nav bar color
        CompatScreen.setWindowStatusAndNavbarColors(getWindow(), 0xFF111111, 0xFF111111);
        
        // Create a RNGestureHandlerEnabledRootView, to be able to reuse any RNGH components
        mReactRootView = new RNGestureHandlerEnabledRootView(this);
    
        ArrayList<ReactPackage> packages = new PackageList(getApplication()).getPackages();
    
        // In order to add a package to be loaded by RN, call mReactInstanceManager.addPackage()
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(packages)
                .addPackage(new RnSoldadorAndroid())
                .setUseDeveloperSupport(BuildConfig.DEBUG)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        
        // The string here has to match
        // the string in AppRegistry.registerComponent() on the JavaScript side
        mReactRootView.startReactApplication(mReactInstanceManager, "soldador", null);
    
        setContentView(mReactRootView);
    }
    
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                }
            }
        }
        mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    
        // Set Handler for checking threads
        AppActivity.set(this, uiHandler);
        
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // Forward the incoming deep link to React
        WritableMap params = Arguments.createMap();
        params.putString("url", intent.getDataString());
        RnDeepLinking.sendEventToReact("DeepFake", params);
    
        // Regular handling
        super.onNewIntent(intent);
    }
    
    @Override
    public void onBackPressed() {
      // If the ReactInstanceManager is set, let it handle the back press
      // Else, run the default super method
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
      } else {
        super.onBackPressed();
      }
    }
    
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
