/*
 * Keeps global user and subscription state in sync with API responses that arrive two ways: ApiPod
 * results through a listener registered in the constructor, and BaseResponse results through
 * onRequestComplete. Successful responses pass the user to SoldadorSubscription and Ton's magazine
 * languages. Session errors log the user out and show an alert that finishes the current activity
 * when it is closed.
 */
package com.soldador.main;

import com.google.gson.Gson;
import com.soldador.api.StApi;
import com.soldador.api.SoldadorApiListener;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.api.model.global.UserInfo;
import com.soldador.global.stpo.Ton;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.GSONresponse;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pod.http.StHttpPod;

public class SoldadorApiListenerImpl implements SoldadorApiListener {

    public SoldadorApiListenerImpl() {
        // Each instance registers its own listener; failed deeds and payloads that are not
        // GSONresponse are ignored.
        ApiPod.get().podAddListener(deed -> {
            if (!deed.isFailed() && deed.getPayload() instanceof GSONresponse) {
                GSONresponse response = (GSONresponse) deed.getPayload();
                // Unlike onRequestComplete, which logs out only for the account-invalid code, this
                // path sends every other non-success code to processSessionError.
                if(response.data().getCode() == StApi.CODE_SUCCESS) {
                    updateGlobalDataFromGSON(response);
                } else if(response.data().getCode() != StApi.CODE_ACCOUNT_INVALID) {
                    // Process session error even if not code_account_invalid. At this stage the current profile could be kids profile
                    processSessionError(response.data().getMessage());
                }
            }
        }, new int[0]);
    }

    private static void updateGlobalDataFromGSON(GSONresponse response) {
        if (response.getUser() == null) return;
        // Converts the generic user payload to UserInfo by serialising it with the pod's Gson and
        // parsing the JSON back.
        Gson gson = StHttpPod.createGson();
        updateGlobalData(gson.fromJson(gson.toJson(response.getUser()), UserInfo.class));
    }

    @Override
    public void onRequestComplete(BaseResponse baseResponse) {

        if (!StApi.callSuccessful(baseResponse)) {
            if (StApi.isCodeAccountInvalid(baseResponse)) {
                // Failures with any other code are ignored here.
                processSessionError(baseResponse.getMessage());
            }
        } else {
            updateGlobalData(baseResponse.getUser());
        }
    }

    /**
     * Returns early when Ton reports no login. The logout actions run even with no activity on
     * screen; only the alert needs one, and a default message replaces a null one.
     */
    private static void processSessionError(String errorMessage) {

        // User already logged out.
        if (!Ton.get().isLoggedIn()) return;

        // Run the logout actions
        StApi.execLogoutActions();

        // If no active window. Exit method.
        if (AppActivity.get() == null) return;

        // If no error message. Create one.
        String msg = errorMessage == null ? "Your subscription is inactive, please update your payment details on www.reader.example" : errorMessage;

        // Show alert and finish the activity when it is closed
        AppActivity.postUi(() -> {
            // AppActivity.get() is read when the alert action runs, not when it was posted, so
            // whichever activity is current at that moment is finished.
            Runnable action = () -> AppActivity.get().finish();
            Ton.get().displayAlert(msg, action);
        });
    }

    private static void updateGlobalData(UserInfo user) {
        // A null user changes nothing, and the magazine languages are only replaced when the
        // response includes them.
        if(user == null) return;

        // Global deed. Soldador subscription updated
        SoldadorSubscription.setUpdatedData(user);

        // Magazine languages
        if (user.getMagazineLanguages() != null)  Ton.get().setMagazineLanguages(user.getMagazineLanguages());
    }
}
