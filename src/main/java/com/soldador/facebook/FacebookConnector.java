/*
 * Wraps Facebook login for one activity. The constructor registers a login callback with the
 * activity's FbLifecycleHandler, execLogin starts a login that asks for the email read permission,
 * and each outcome is forwarded to the FacebookConnectorCallback. The parent activity must
 * implement FbLifecycleHolder, or the constructor's cast throws ClassCastException.
 */
package com.soldador.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class FacebookConnector {

    private static final String FB_EMAIL_PERMISSION = "email";

    private Activity mParentActivity;
    private FacebookConnectorCallback mCallback;

    public FacebookConnector(Activity parentActivity, FacebookConnectorCallback callback) {
        mParentActivity = parentActivity;
        mCallback = callback;

        ((FbLifecycleHolder)mParentActivity).getFbLifecycleHandler().registerLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The email flag is read from the current access token's granted permissions,
                // since the permission asked for in execLogin can be absent from the granted set.
                mCallback.onSuccess(loginResult.getAccessToken().getToken(), AccessToken.getCurrentAccessToken().getPermissions().contains(FB_EMAIL_PERMISSION));
            }

            @Override
            public void onCancel() {
                mCallback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                mCallback.onError(exception);
            }
        });
    }

    public void execLogin() {
        // The result comes back asynchronously through the callback registered in the constructor,
        // not from this call.
        LoginManager.getInstance().logInWithReadPermissions(mParentActivity, Collections.singletonList(FB_EMAIL_PERMISSION));
    }

    /**
     * Static because it only touches the LoginManager singleton and needs no connector state.
     */
    public static void execLogout() {
        LoginManager.getInstance().logOut();
    }
}
