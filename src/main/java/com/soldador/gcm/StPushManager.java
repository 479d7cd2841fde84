package com.soldador.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.soldador.datastore.notifications.NotificationDataStore;
import com.soldador.datastore.notifications.NotificationOperationParam;
import com.soldador.main.R;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper for push registration, notification display and opening notification intents.
 */
public class StPushManager {

    static final private String TAG = "StPushManager";

    static private final String PROPERTY_APP_VERSION = "appVersion";
    static private final String PROPERTY_REG_ID = "registration_id";
    // Replace with your GCM-sender-id from google dev-console
    static private final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Gives every PendingIntent a distinct request code so earlier notifications keep their own
     * URL and extras.
     */
    static private final AtomicInteger sRequestCodeAtomInt = new AtomicInteger();
    static private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static private final int NOTIFICATION_ID = 1;
    static private final String NOTIFICATION_ID_KEY = "notification_id";
    static private final String EXTRA_IS_PUSH = "com.soldador.main.is_push_notification";
    static private final String EXTRA_PUSH_DATA = "com.soldador.main.extra_push_data";


    // App context
    static private Application sApplication = null;

    // Intercom client reference
    private static IntercomPushClient sIntercomPushClient = null;

    /**
     * Must run before Intercom pushes arrive, since handleIntercomPushMessage passes sApplication.
     */
    static public void init(Application application) {
        sApplication = application;
        // Check that Google Play services is available
        if(checkPlayServices()) {
            // If this device is registered with Google Play services, register it
            // in the background.
            registerInBackground();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found. This device won't receive push notifications");
        }
    }

    /**
     * Lazily creates the client; returns null if construction threw, which callers catch as an
     * exception.
     */
    private static IntercomPushClient getIntercomPushClient() {
        try {
            if(sIntercomPushClient == null) {
                sIntercomPushClient = new IntercomPushClient();
            }
        } catch(Exception e) {
            StLog.logException(e);
        }
        return sIntercomPushClient;
    }

    /**
     * Fetches the Firebase instance ID token asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground() {
        // The token fetch is itself asynchronous; the background task only starts it and always
        // returns null.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                final Context context = AppContext.get();
                try {

                    // Without an application context there is nowhere to store the token.
                    if(context == null) {
                        return null;
                    }

                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                        if(!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Store token in shared preferences
                        storeRegistrationId(AppContext.get(), token);

                        // Log
                        Log.d(TAG, "Token: " + token);
                    });
                } catch(SecurityException ignore) {
                }


                return null;
            }

            @Override
            protected void onPostExecute(String s) {
            }
        }.execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices() {
        try {
            // May show a resolution dialog only when a current activity exists; otherwise it just
            // logs and returns false.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppContext.get());
            if(resultCode != ConnectionResult.SUCCESS) {
                if(GooglePlayServicesUtil.isUserRecoverableError(resultCode) && AppActivity.get() != null) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, AppActivity.get(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.i(TAG, "This device is not supported.");
                }
                return false;
            }
        } catch(Exception e) {
            StLog.logException(e);
            return false;
        }

        return true;
    }

    public static String getAPID() {
        return getRegistrationId(AppContext.get());
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty string means no registration was stored.
        if(registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if(registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // Preferences file named by TAG, private to the app.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Returns -1 if the package lookup fails.
            return packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            // Should never happen
            return -1;
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(context);
        int appVersion = getAppVersion(context);
        StLog.logBasic(TAG, "Saving regId " + regId + "on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Process the push-notification messages received from firebase and display them for the user
     */
    public static void processNotificationMessage(Context context, Resources resources, Bundle extras) {
        // Reads title, message, url and extra from the push data; any may be null.
        String title = extras.getString("title");
        String msg = extras.getString("message");
        String url = extras.getString("url");
        String extra = extras.getString("extra");

        sendNotification(context, resources, title, msg, url, extra);
    }

    /**
     * Put the push message into a notification and post it
     */
    private static void sendNotification(Context context, Resources resources, String title, String msg, String url, String extra) {
        // Message and url are both required; missing either drops the notification silently apart
        // from a log line.
        if(TextUtils.isEmpty(msg)) {
            StLog.log(StPushManager.class, "Push notification msg required");
            return;
        }
        if(TextUtils.isEmpty(url)) {
            StLog.log(StPushManager.class, "Push notification url required");
            return;
        }

        StLog.log(StPushManager.class, "url", url);

        // A URI parse failure is only logged; the intent still uses Uri.parse on the raw url.
        URI uri = getURIsafe(url);
        if(uri == null) {
            StLog.log(StPushManager.class, "Failed to parse: " + url);
        }

        final Intent linkIntent = new Intent(Intent.ACTION_VIEW);
        linkIntent.setData(Uri.parse(url));
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks the intent so processIntent can recognise it as opened from a push.
        linkIntent.putExtra(EXTRA_IS_PUSH, true);

        if(extra != null) {
            linkIntent.putExtra(EXTRA_PUSH_DATA, extra);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, sRequestCodeAtomInt.incrementAndGet(), linkIntent, PendingIntent.FLAG_IMMUTABLE);

        // Falls back to the app name when the push has no title.
        if(TextUtils.isEmpty(title)) {
            title = resources.getString(R.string.app_name);
        }

        // Try with defaults
        try {
            showNotification(context, resources, title, msg, contentIntent, true);
        } catch(SecurityException e) {
            // If error then maybe it was using "vibrator" without permission to do so, so instead use it without "ringtone" or "vibrate"
            try {
                showNotification(context, resources, title, msg, contentIntent, false);
            } catch(SecurityException e2) {
                // If then it still fails, then send crash report
                StLog.logException(e2);
            }
        }
    }

    @Nullable
    private static URI getURIsafe(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch(URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * NOTIFICATION_ID is fixed, so each new push replaces the previous notification instead of
     * stacking.
     */
    private static void showNotification(Context context, Resources resources, String title, String msg, PendingIntent contentIntent, boolean defaults) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If Android version is or later than 8, then use notification channels
            createNotificationChannel(context);

            // Channel id must match the one created in createNotificationChannel.
            Notification notification = new Notification.Builder(context, "channel_soldador")
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.icon_outline)
                    .setColor(resources.getColor(R.color.soldador_accent_color))
                    .build();
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // If Android version is older than 8, then use the old way
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon_outline)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(msg)
                    .setColor(resources.getColor(R.color.soldador_pink))
                    .setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);

            if(defaults) {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                // A single zero vibration pattern disables vibration without needing the vibrate
                // permission.
                mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND) // Do not require ringtone and vibrate permission if possible
                        .setVibrate(new long[]{0});
            }

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating an existing channel again is allowed, so this runs on every notification.
            NotificationChannel channel = new NotificationChannel("channel_soldador", "Soldador", importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean handleIntercomPushMessage(RemoteMessage remoteMessage) {
        try {
            if(getIntercomPushClient().isIntercomPush(remoteMessage.getData())) {
                getIntercomPushClient().handlePush(sApplication, remoteMessage.getData());
                return true;
            }
        } catch(Exception e) {
            StLog.logException(e);
        }
        return false;
    }

    /**
     * Always returns true; for push intents it also marks the referenced notification read.
     */
    public static boolean processIntent(Intent intent) {

        if(!intent.getBooleanExtra(EXTRA_IS_PUSH, false)) {
            return true; // Not a push notification
        }

        String extra = intent.getStringExtra(EXTRA_PUSH_DATA);

        if(extra != null) {
            try {
                JSONObject pushData = new JSONObject(extra);
                // Only extras carrying notification_id update the data store; other JSON is
                // ignored.
                if(pushData.has(NOTIFICATION_ID_KEY)) {
                    // PushNotification
                    int notificationId = pushData.getInt(NOTIFICATION_ID_KEY);
                    StDataStore.eventSend(NotificationDataStore.class, new DataStoreOperation(true, 3,
                            new NotificationOperationParam().setId(notificationId).setRead(true)));
                }

                return true;
            } catch(JSONException e) {
                StLog.logException(e);
                return true;
            }
        }

        return true;
    }
}
