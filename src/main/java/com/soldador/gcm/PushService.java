/*
 * Firebase messaging service that first offers each incoming message to the Intercom handler. If
 * Intercom does not claim it, the message is shown as a notification built from its extras. Each
 * new token is stored through StPushManager together with the current app version.
 */
package com.soldador.gcm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;

import java.util.Objects;

public class PushService extends FirebaseMessagingService {

    private static final String TAG = "PushService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Any failure, including a message without extras (requireNonNull throws
        // NullPointerException), is logged instead of escaping the service.
        try {
            // False means Intercom did not handle the message, or its check threw and was logged.
            if(!StPushManager.handleIntercomPushMessage(remoteMessage)) {
                StPushManager.processNotificationMessage(getApplicationContext(), getResources(), Objects.requireNonNull(remoteMessage.toIntent().getExtras()));
            }
        } catch(Exception e) {
            StLog.logException(e);
        }

    }

    /**
     * The token is saved with the app version, so getRegistrationId returns it only until the
     * version code changes.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Store the refreshed registration ID in shared preferences
        StPushManager.storeRegistrationId(AppContext.get(), token);
    }

}
