/*
 * React Native module that lets JavaScript read and store the signed-in user's id and token, and
 * encrypt a password. Each method settles its Promise exactly as follows: it resolves with a map
 * of userId and authToken, or with null when no user is stored or the input is incomplete. It
 * rejects with the exception message, and for the auth calls also the stack trace, when anything
 * throws. The auth methods call Ton.get().init() before touching stored credentials.
 */
package com.soldador.rn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.soldador.api.SoldadorTokenUid;
import com.soldador.global.stpo.Ton;
import com.soldador.pod.api.StorytelEncrypt;

import java.util.Arrays;

public class RnAuth extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    RnAuth(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "RnAuth";
    }

    @ReactMethod
    public void getUserAuth(final Promise promise) {
        try {
            Ton.get().init();
            SoldadorTokenUid soldadorTokenUid = Ton.get().getTokenUid();
            if (soldadorTokenUid != null) {
                WritableMap authMap = Arguments.createMap();
                // The uid is held as a string, so a non-numeric uid throws NumberFormatException
                // here and the promise is rejected.
                authMap.putInt("userId", Integer.parseInt(soldadorTokenUid.getUid()));
                authMap.putString("authToken", soldadorTokenUid.getToken());
                promise.resolve(authMap);
            } else {
                promise.resolve(null);
            }
        } catch (Exception e) {
            promise.reject("RnAuth.getUserAuth", "REJECT, getUserAuth: " + e.getMessage() + ": " + Arrays.toString(e.getStackTrace()), e);
        }
    }

    @ReactMethod
    public void setUserAuth(final ReadableMap userAuthData, final Promise promise) {
        try {
            Ton.get().init();
            // Only a positive userId together with a non-null token logs in. Any other input, such
            // as a null map, a missing or null userId, or userId 0, logs the user out and resolves
            // null.
            if (userAuthData != null && userAuthData.hasKey("userId") && !userAuthData.isNull("userId") && userAuthData.getInt("userId") > 0 && userAuthData.getString("authToken") != null) {
                // The int userId is turned into its decimal string, the same form getUserAuth
                // parses back with Integer.parseInt.
                Ton.get().loginUserToInternalStorage(userAuthData.getString("authToken"), (Integer.valueOf(userAuthData.getInt("userId"))).toString());
                WritableMap authMap = Arguments.createMap();
                authMap.putInt("userId", userAuthData.getInt("userId"));
                authMap.putString("authToken", userAuthData.getString("authToken"));
                promise.resolve(authMap);
            } else {
                Ton.get().logoutUserFromInternalStorage();
                promise.resolve(null);
            }
        } catch (Exception e) {
            promise.reject("RnAuth.setUserAuth", "REJECT, setUserAuth: " + e.getMessage() + ": " + Arrays.toString(e.getStackTrace()), e);
        }
    }

    @ReactMethod
    public void encryptStorytelPassword(ReadableMap promptVariables, Promise promise) {
        try {
            // A missing or null password rejects without calling the encryption helper.
            if (!promptVariables.hasKey("password") || promptVariables.isNull("password")) {
                promise.reject("RnAuth.getUserAuth", "No password provided");
            } else {
                String encryptedPassword = StorytelEncrypt.encryptPassword(promptVariables.getString("password"));
                promise.resolve(encryptedPassword);
            }
        } catch (Exception e) {
            promise.reject("RnAuth.getUserAuth", "REJECT:" + e.getMessage(), e);
        }
    }
}
