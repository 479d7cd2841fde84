/*
 * Stand-in for the Intercom Android SDK's io.intercom.android.sdk.push.IntercomPushClient (the served
 * SDK needs a dependency that is not served). It tells Intercom's push messages from others by their
 * data, as the SDK does; handling one is written to the log under the tag "Intercom", where the SDK
 * would show Intercom's own notification.
 */
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.Intercom;

import java.util.Map;

public class IntercomPushClient {

    private static final String TAG = "Intercom";

    /**
     * An Intercom push has a non-empty "intercom_push_type" and "receiver" = "intercom_sdk".
     */
    public boolean isIntercomPush(Map<String, String> message) {
        if (message == null) {
            return false;
        }
        String pushType = message.get("intercom_push_type");
        return pushType != null && !pushType.isEmpty() && "intercom_sdk".equals(message.get("receiver"));
    }

    /**
     * Ignores messages that are not Intercom's, and all of them before Intercom is initialized.
     */
    public void handlePush(Application application, Map<String, String> message) {
        if (!isIntercomPush(message)) {
            Log.i(TAG, "The message passed to handlePush() was not an Intercom push message.");
            return;
        }
        try {
            Intercom.client();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Push not handled because Intercom is not initialised");
            return;
        }
        // application goes unused here; the SDK uses it to build Intercom's notification.
        Log.i(TAG, "handlePush: " + message);
    }
}
