/*
 * Connects one PillarActivity to the Facebook SDK through Happening events. The constructor
 * creates an app-events logger and one CallbackManager, then registers listeners keyed by the
 * activity id. Resume and pause switch app activation, and activity results are handed to the
 * CallbackManager. Two custom events are turned into logger calls. Login and share callbacks
 * registered here share that CallbackManager, so they fire only after the activity publishes
 * ON_ACTIVITY_RESULT with a {requestCode, resultCode, Intent} array. The static eventLog methods
 * only send events; the listeners here do the logging.
 */
package com.soldador.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.support.pillar.activity.PillarActivity;

public class FbLifecycleHandler {


    /**
     * Payload is the Facebook event name as a String.
     */
    public static final String EVENT_LOG_REGISTER = Happening.getEventName(FbLifecycleHandler.class, "event_log_register"); // (String) event name
    public static final String EVENT_LOG_READ_CONTENT = Happening.getEventName(FbLifecycleHandler.class, "event_log_read_content"); // (Object[]) {event name, params Bundle}

    private PillarActivity mPillarActivity;
    private AppEventsLogger mEventsLogger;

    /**
     * Shared by every login and share callback registered here; it dispatches only results given
     * to it by the ON_ACTIVITY_RESULT listener.
     */
    private CallbackManager mCallbackManager;

    public FbLifecycleHandler(PillarActivity pillarActivity) {
        mPillarActivity = pillarActivity;

        mEventsLogger = AppEventsLogger.newLogger(mPillarActivity);

        mCallbackManager = CallbackManager.Factory.create();

        // Listeners are added after the logger and callback manager exist, so an event arriving
        // right after registration finds both fields set.
        initActivityListeners();
        initEventListeners();
    }

    /**
     * Each call adds another callback to the given dialog; the shared CallbackManager routes the
     * dialog's result to it.
     */
    public void setShareFbDialogCallback(ShareDialog shareDialog, FacebookDialogCallback theCallback) {
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                theCallback.onSuccess();
            }

            @Override
            public void onCancel() {
                theCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                theCallback.onError();
            }
        });
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        // The LoginManager singleton ties the callback to this handler's CallbackManager, so a
        // login result reaches it only through ON_ACTIVITY_RESULT.
        LoginManager.getInstance().registerCallback(mCallbackManager, callback);
    }

    public static void eventLogRegister(int senderRealm) {
        // The payload is the standard completed-registration event name, which the
        // EVENT_LOG_REGISTER listener logs unchanged.
        Happening.sendEvent(senderRealm, EVENT_LOG_REGISTER, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public static void eventLogReadContent(int senderRealm, int magId) {
        // For magId 42 the Bundle holds content type "magazine" and content id 42, logged with the
        // viewed-content event name.
        final Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "magazine");
        params.putInt(AppEventsConstants.EVENT_PARAM_CONTENT_ID, magId);
        // Order matters: the listener reads index 0 as the event name and index 1 as the Bundle.
        Happening.sendEvent(senderRealm, EVENT_LOG_READ_CONTENT, new Object[]{AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params});
    }

    private AppEventsLogger getLogger() {
        return mEventsLogger;
    }

    /**
     * Casts assume the payload shapes noted on the constants; any other shape throws
     * ClassCastException inside the listener.
     */
    private void initEventListeners() {
        // EVENT_LOG_REGISTER
        Happening.addListener(new HappeningListener<>(o -> {
            final String eventName = (String) o;
            getLogger().logEvent(eventName);
            // The listener function must return a value, so null is returned.
            return null;
        }, EVENT_LOG_REGISTER, mPillarActivity.getActivityId()));
        // EVENT_LOG_READ_CONTENT
        Happening.addListener(new HappeningListener<>(o -> {
            final Object[] objects = (Object[]) o;
            final String eventName = (String) objects[0];
            final Bundle bundle = (Bundle) objects[1];
            getLogger().logEvent(eventName, bundle);
            return null;
        }, EVENT_LOG_READ_CONTENT, mPillarActivity.getActivityId()));
    }

    private void initActivityListeners() {
        // ON_RESUME
        Happening.addListener(new HappeningListener<>(o -> {
            // Resume and pause activate and deactivate app-event tracking for this activity.
            AppEventsLogger.activateApp(mPillarActivity);
            return null;
        }, PillarActivity.ActivityEvent.ON_RESUME, mPillarActivity.getActivityId()));
        // ON_PAUSE
        Happening.addListener(new HappeningListener<>(o -> {
            AppEventsLogger.deactivateApp(mPillarActivity);
            return null;
        }, PillarActivity.ActivityEvent.ON_PAUSE, mPillarActivity.getActivityId()));
        // ON_ACTIVITY_RESULT
        Happening.addListener(new HappeningListener<>(o -> {
            // Expects exactly three elements: two Integers and an Intent. A null Integer would
            // throw NullPointerException on unboxing.
            final Object[] objects = (Object[]) o;
            final int requestCode = (Integer) objects[0];
            final int resultCode = (Integer) objects[1];
            final Intent data = (Intent) objects[2];
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            return null;
        }, PillarActivity.ActivityEvent.ON_ACTIVITY_RESULT, mPillarActivity.getActivityId()));
    }
}
