/*
 * Requests one runtime permission from the current activity and reports the outcome through a
 * Callback. build() may hand construction to an initializer registered for the permission, so
 * callers can preconfigure alert text and flags. check() either reports an existing grant, shows a
 * rationale dialog, or requests the permission directly. Before a request, a Happening listener is
 * registered for the activity's permission-result event, and the reply is matched by a
 * per-instance request code. A mandatory requester shows a dialog on denial, and the text depends
 * on how quickly the denial arrived.
 */
package com.soldador.support.compat;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.Run;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pillar.activity.PillarActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionRequester {

    /**
     * A null setupRun removes the permission's initializer, so build() falls back to the plain
     * constructor.
     */
    public static void setInitializer(String permission, Run<PermissionRequester, Callback> setupRun) {
        if(setupRun == null) {
            mInitializers.remove(permission);
        } else {
            mInitializers.put(permission, setupRun);
        }
    }

    public static PermissionRequester build(String permission, Callback callback) {
        Run<PermissionRequester, Callback> initializer = mInitializers.get(permission);
        if(initializer != null) {
            return initializer.r(callback);
        } else {
            return new PermissionRequester(permission, callback);
        }
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface Callback {
        void onResult(boolean hasPermission);
    }

    private static final Map<String, Run<PermissionRequester, Callback>> mInitializers = new HashMap<>();
    /**
     * A denial arriving sooner than this after the request is treated as automatic, with no prompt
     * shown to the user.
     */
    private static final long USER_RESPONSE_THRESHOLD_MS = 500;
    private static final AtomicInteger mPermissionIdAtomicInt = new AtomicInteger(1);
    private final String mPermission;
    /**
     * Each instance takes the next value of the shared counter, so requesters get distinct request
     * codes; the first instance created gets 2.
     */
    private final int mPermissionRequestId = mPermissionIdAtomicInt.incrementAndGet();
    private final Callback mCallback;
    private HappeningListener mPermissionsResultListener;
    private long mRequestPermissionTime;
    /**
     * -1 means no theme, because showAlert only applies themes greater than 0.
     */
    private int mAlertTheme = -1;
    private boolean mMandatory;
    private String mTitle;
    private String mAutoMessage;
    private String mNormalMessage;
    private String mOkButton;
    private String mCancelButton;

    public PermissionRequester(String permission, Callback callback) {
        mPermission = permission;
        mCallback = callback;
    }


    /**
     * @param autoMessage shown only under automatic rejection from the system
     * @param normalMessage shown if possible to prompt the user
     * @param cancel if null, One Button: Alert -> Permission Request
     */
    public PermissionRequester enableAlert(String title, String autoMessage, String normalMessage, String ok, String cancel) {

        mTitle = title;
        mAutoMessage = autoMessage;
        mNormalMessage = normalMessage;
        mOkButton = ok;
        mCancelButton = cancel;
        return this;
    }

    public PermissionRequester setAlertTheme(int alertTheme) {
        mAlertTheme = alertTheme;
        return this;
    }

    public PermissionRequester setMandatory(boolean mandatory) {
        mMandatory = mandatory;
        return this;
    }

    /**
     * Needs an activity from AppActivity.get(). A permission that is already granted reports true
     * at once, with no dialog or listener.
     */
    public void check() {
        if (hasPermission()) {
            // Has permission, notify the caller.
            mCallback.onResult(true);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AppActivity.get(), mPermission)) {
                // Explain why the permission is needed before requesting it
                showPermissionDialog(false);
            } else {
                requestPermission();
            }
        }

    }

    private void notifyCallback() {
        boolean hasPermission = hasPermission();
        mCallback.onResult(hasPermission);
    }

    private void listenToPermissionsResult() {
        mPermissionsResultListener = new HappeningListener(
                (d)->{

                    // The event payload is an Object[] holding the request code, the permissions
                    // and the grant results, in that order.
                    Object[] happeningData = (Object[]) d;
                    Integer requestCode = (Integer) happeningData[0];
                    String[] permissions = (String[]) happeningData[1];
                    int[] grantResults = (int[]) happeningData[2];

                    onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return null;
                },
                AppActivity.getUiHandler(),
                PillarActivity.ActivityEvent.ON_REQUEST_PERMISSIONS_RESULT,
                AppActivity.getActivityId(),
                new int[] { AppActivity.getActivityId() }
        );
        Happening.addListener(mPermissionsResultListener);
    }

    private boolean hasPermission() {
        return hasPermission(mPermission);
    }

    /**
     * prompt a permission request
     */
    private void requestPermission() {

        // The listener is registered before the system call so that an immediate reply is not
        // missed.
        listenToPermissionsResult();

        mRequestPermissionTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(AppActivity.get(), new String[]{mPermission}, mPermissionRequestId);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == mPermissionRequestId) {
            // We received the result of the relevant permission; a result with another code
            // belongs to another requester and leaves this one listening.
            Happening.removeListener(mPermissionsResultListener);

            // Only the first permission and result are examined, because each request asks for
            // exactly one permission.
            if(permissions.length > 0 && grantResults.length > 0 &&
                    permissions[0].equals(mPermission) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // GRANTED!

                mCallback.onResult(true);

            } else {

                // DENIED!

                if (mMandatory) {
                    // E.g. a reply after 120 ms is under 500 ms and shows the automatic-denial
                    // message; a reply after 2000 ms shows the normal message with a retry.
                    long timeSinceRequestingPermission = System.currentTimeMillis() - mRequestPermissionTime;

                    Log.d("FbActivity", "PermissionResult diff: " + timeSinceRequestingPermission);
                    showPermissionDialog(timeSinceRequestingPermission < USER_RESPONSE_THRESHOLD_MS);

                } else {
                    mCallback.onResult(false);
                }
            }
        }
    }

    /**
     * For an automatic denial, the dialog only explains, and OK then reports the current grant
     * state. Otherwise OK requests the permission again and cancel reports false.
     */
    private void showPermissionDialog(boolean isImmediateDenial) {
        if (isImmediateDenial) {

            showAlert(mTitle, mAutoMessage, mOkButton, () -> notifyCallback(), null, null);
        } else {

            showAlert(mTitle, mNormalMessage, mOkButton, this::requestPermission, mCancelButton, () -> mCallback.onResult(false));
        }
    }

    /**
     * When cancelButton is null, only a positive button is added. Closing the dialog any other way
     * runs neither action, so the callback is not called.
     */
    private void showAlert(String title, String msg, String okButton, Runnable okAction, String cancelButton, Runnable cancelAction) {
        AlertDialog.Builder builder;

        if(mAlertTheme > 0) {
            builder = new AlertDialog.Builder(AppActivity.get(), mAlertTheme);
        } else {
            builder = new AlertDialog.Builder(AppActivity.get());
        }

        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okButton, (dialog, which) -> {
                    if(okAction != null) okAction.run();
                });

        if (cancelButton != null) {
            builder.setNegativeButton(cancelButton, (dialog, which) -> {
                if(cancelAction != null) cancelAction.run();
            });
        }

        builder.show();
    }
}
