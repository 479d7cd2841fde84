/*
 * Builds the identification strings the server sees, combining the build's version name with the
 * Android release, manufacturer and model reported by the device.
 */
package com.soldador.support.http;

import android.os.Build;

import com.soldador.main.BuildConfig;

/**
 * App version and User-Agent strings sent to the server.
 */
public class SoldadorUserAgent {

    /**
     * The app's version name, e.g. "4.10.1".
     */
    public static String getAppVersionString() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * E.g. "Soldador/4.10.1 (Android 15; Google Pixel 8)".
     */
    public static String getUserAgent() {
        // The device values are inserted as reported, without escaping.
        return "Soldador/" + getAppVersionString()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }
}
