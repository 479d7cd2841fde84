/*
 * Base activity that rebroadcasts its lifecycle callbacks as Happening events scoped to a
 * per-instance activity ID, so other code can react through listeners instead of overriding
 * methods. onCreate assigns that ID and a UI handler and registers the instance with AppActivity;
 * each later callback sends its matching ActivityEvent name with the callback's argument as
 * payload. Back presses are offered to the highest-priority IPillarBackPressed listener first. On
 * destroy the event is sent, then every state and listener tied to the ID is cleared.
 */
package com.soldador.support.pillar.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.RunObject;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.state.AppState;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.StIPillarBackPressed;

import java.util.ArrayList;

public abstract class PillarActivity extends AppCompatActivity {
    // PRIVATE FIELDS
    private int activityId;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the Looper of the
     * thread running onCreate; null until then.
     */
    private Handler uiHandler;
    private IPillarOnActivityResult onActivityResultListener;

    // PUBLIC SUBCLASSES
    public static final class ActivityEvent {
        /**
         * Event keys built from this class and the callback name; the lifecycle overrides below
         * send them and the addActionOn helpers listen for them.
         */
        public static final String ON_CREATE = Happening.getEventName(ActivityEvent.class, "onCreate");
        public static final String ON_RESUME = Happening.getEventName(ActivityEvent.class, "onResume");
        public static final String ON_PAUSE = Happening.getEventName(ActivityEvent.class, "onPause");
        public static final String ON_START = Happening.getEventName(ActivityEvent.class, "onStart");
        public static final String ON_STOP = Happening.getEventName(ActivityEvent.class, "onStop");
        public static final String ON_DESTROY = Happening.getEventName(ActivityEvent.class, "onDestroy");
        public static final String ON_SAVE_INSTANCE_STATE = Happening.getEventName(ActivityEvent.class, "onSaveInstanceState");
        public static final String ON_RESTORE_INSTANCE_STATE = Happening.getEventName(ActivityEvent.class, "onRestoreInstanceState");
        public static final String ON_CONFIGURATION_CHANGED = Happening.getEventName(ActivityEvent.class, "onConfigurationChanged");
        public static final String ON_ACTIVITY_RESULT = Happening.getEventName(ActivityEvent.class, "onActivityResult");
        public static final String ON_REQUEST_PERMISSIONS_RESULT = Happening.getEventName(ActivityEvent.class, "onRequestPermissionsResult");
    }

    // ==========================================================================
    // PUBLIC METHODS
    // ==========================================================================

    public void setActionOnActivityResult(IPillarOnActivityResult listener) {
        // Only one direct listener is held; a new call replaces the previous one, and null removes
        // it.
        onActivityResultListener = listener;
    }

    /**
     * Stays 0 until onCreate assigns it.
     */
    public int getActivityId() {
        return activityId;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void onBackPressed() {
        // Always lets the default behaviour run when no listener consumes the press.
        onBackPressedInner(true);
    }

    // ==========================================================================
    // PROTECTED METHODS
    // ==========================================================================

    /**
     * Lets the top back-press listener handle the back-press, otherwise falls back to the default behaviour.
     *
     * @param callSuper whether super.onBackPressed() may be called
     * @return false if a listener consumed the back-press, true otherwise
     */
    protected boolean onBackPressedInner(boolean callSuper) {
        ArrayList<Object> result;
        // Each listener registered for ON_BACK_PRESSED under this activity's ID contributes to
        // result; no payload is sent.
        result = Happening.sendEvent(
                activityId,
                IPillarBackPressed.ON_BACK_PRESSED,
                null
        );
        switch (StIPillarBackPressed.backPressedTopListener(result)) {
            // The chosen listener did not consume the press, so the default behaviour runs if
            // allowed and true is reported.
            case StIPillarBackPressed.BACK_PRESSED_TRUE_SUPER:
                if (callSuper) {
                    super.onBackPressed();
                }
                return true;
            // The chosen listener consumed the press, so the default behaviour is skipped and
            // false is returned.
            case StIPillarBackPressed.BACK_PRESSED_TRUE:
                return false;
            // No listener answered; handled like TRUE_SUPER below. For example, with callSuper
            // false and no listeners, nothing runs and true is returned, so a caller can tell the
            // press is still unhandled.
            case StIPillarBackPressed.BACK_PRESSED_FALSE:
            default:
                break;
        }
        if (callSuper) {
            super.onBackPressed();
        }
        return true;
    }

    // ==========================================================================
    // PRIVATE STATIC METHODS
    // ==========================================================================

    private static RunObject getWrappedRunnable(final Runnable r) {
        // A null runnable yields a listener that does nothing; the wrapper always returns null as
        // its result.
        return (RunObject) args -> {
            if (r != null) r.run();
            return null;
        };
    }

    // ==========================================================================
    // PROTECTED FIELDS
    // ==========================================================================
    protected String TAG = "PillarActivity";

    /**
     * Call only after onCreate, since the listener is keyed by activityId, which is 0 before then.
     * The returned listener is already listening and is removed with all others in onDestroy.
     */
    public HappeningListener addActionOnResume(final Runnable r) {
        return new HappeningListener(
                getWrappedRunnable(r),
                ActivityEvent.ON_RESUME,
                activityId
        ).startListening();
    }

    public HappeningListener addActionOnPause(final Runnable r) {
        return new HappeningListener(
                getWrappedRunnable(r),
                ActivityEvent.ON_PAUSE,
                activityId
        ).startListening();
    }

    /**
     * The runnable runs when ON_DESTROY is sent, which happens before this activity's listeners
     * are removed.
     */
    public HappeningListener addActionOnDestroy(final Runnable r) {
        return new HappeningListener(
                getWrappedRunnable(r),
                ActivityEvent.ON_DESTROY,
                activityId
        ).startListening();
    }

    // ==========================================================================
    // LIFECYCLE
    // ==========================================================================

    /**
     * Assigns a unique activity ID, used for all Happening events of this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StLog.logBasic(TAG, "Calling: onCreate()");
        // super runs first so the activity is set up before any listener sees ON_CREATE.
        super.onCreate(savedInstanceState);
        // A new ID is taken on each onCreate, so a recreated instance is keyed separately from the
        // destroyed one.
        activityId = Happening.getUniqueActivityId();
        uiHandler = new Handler();
        // Registered before ON_CREATE is sent, so ON_CREATE listeners can already reach this
        // activity and its handler through AppActivity.
        AppActivity.set(this, uiHandler);
        Happening.sendEvent(activityId, ActivityEvent.ON_CREATE, savedInstanceState);
    }

    @Override
    protected void onResume() {
        StLog.logBasic(TAG, "Calling: onResume()");
        super.onResume();
        // Re-registered on each resume so AppActivity is set to the activity resumed most
        // recently.
        AppActivity.set(this, uiHandler);
        Happening.sendEvent(activityId, ActivityEvent.ON_RESUME, null);
    }

    @Override
    protected void onPause() {
        StLog.logBasic(TAG, "Calling: onPause()");
        super.onPause();
        Happening.sendEvent(activityId, ActivityEvent.ON_PAUSE, null);
    }

    @Override
    protected void onStart() {
        StLog.logBasic(TAG, "Calling: onStart()");
        super.onStart();
        Happening.sendEvent(activityId, ActivityEvent.ON_START, null);
    }

    @Override
    protected void onStop() {
        StLog.logBasic(TAG, "Calling: onStop()");
        super.onStop();
        Happening.sendEvent(activityId, ActivityEvent.ON_STOP, null);
    }

    @Override
    protected void onDestroy() {
        StLog.logBasic(TAG, "Calling: onDestroy()");
        super.onDestroy();
        // Sent before the cleanup below; removing the listeners first would mean no ON_DESTROY
        // listener ever runs.
        Happening.sendEvent(activityId, ActivityEvent.ON_DESTROY, null);

        // Clear activity-specific states and listeners, if any.
        AppState.clearStates(activityId);
        Happening.removeListeners(activityId);
        AppActivity.clear(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        StLog.logBasic(TAG, "Calling: onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // Listeners receive the same outState bundle after the superclass has written its own
        // state into it.
        Happening.sendEvent(activityId, ActivityEvent.ON_SAVE_INSTANCE_STATE, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        StLog.logBasic(TAG, "Calling: onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        Happening.sendEvent(activityId, ActivityEvent.ON_RESTORE_INSTANCE_STATE, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        StLog.logBasic(TAG, "Calling: onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        Happening.sendEvent(activityId, ActivityEvent.ON_CONFIGURATION_CHANGED, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StLog.logBasic(TAG, "Calling: onActivityResult(int requestCode, int resultCode, Intent data)");
        // The payload is an Object array holding the boxed requestCode, the boxed resultCode, the
        // Intent and this activity, in that order; listeners must index it accordingly.
        Happening.sendEvent(activityId, ActivityEvent.ON_ACTIVITY_RESULT, new Object[]{requestCode, resultCode, data, this});
        // The optional direct listener runs after the broadcast has reached every Happening
        // listener.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same four-slot layout as ON_ACTIVITY_RESULT, with permissions and grantResults in the
        // two middle slots.
        Happening.sendEvent(activityId, ActivityEvent.ON_REQUEST_PERMISSIONS_RESULT, new Object[]{requestCode, permissions, grantResults, this});
    }
}
