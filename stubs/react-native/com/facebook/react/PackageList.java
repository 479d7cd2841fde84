/*
 * Stand-in for com.facebook.react.PackageList, the class the React Native CLI generates at build
 * time ("autolinking") listing the packages of the native libraries found in node_modules. There is
 * no JS build and no node_modules here, so no package is autolinked and the list is empty.
 */
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // The generated class always lists React Native's MainReactPackage; this list lacks even
        // that.
        return new ArrayList<>();
    }
}
