/*
 * Stand-in for the Intercom Android SDK's io.intercom.android.sdk.Intercom (a support-chat service;
 * the served SDK needs a dependency that is not served, and it talks to Intercom's servers). The
 * client exists once initialize() has run; what the real one would send or show is written to the
 * log under the tag "Intercom".
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

public class Intercom {

    private static final String TAG = "Intercom";

    private static Intercom sInstance;

    private Intercom() {
    }

    /**
     * apiKey is ignored here; the SDK needs it with appId to reach Intercom's servers.
     */
    public static synchronized void initialize(Application application, String apiKey, String appId) {
        sInstance = new Intercom();
        Log.i(TAG, "initialized for app " + appId);
    }

    /**
     * Throws IllegalStateException before initialize(), as the SDK does.
     */
    public static synchronized Intercom client() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return sInstance;
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent: " + eventName);
    }

    public void displayConversationsList() {
        Log.i(TAG, "displayConversationsList");
    }

    public void displayMessageComposer() {
        Log.i(TAG, "displayMessageComposer");
    }
}
