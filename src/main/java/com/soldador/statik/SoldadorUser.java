/*
 * Static helpers for the signed-in user: the email lives in SoldadorHashData under "user_email",
 * which the upgrade URL also reads; uid and token go to Ton; sign-up is reported to analytics and
 * Facebook; and sign-out runs StApi's logout actions.
 */
package com.soldador.statik;

import com.soldador.api.StApi;
import com.soldador.facebook.FbLifecycleHandler;
import com.soldador.global.stpo.Ton;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.remoteinit.splash.SplashDialog;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;

public class SoldadorUser {

    public static String getUserEmail() {
        return SoldadorHashData.getEntry("user_email");
    }

    public static void setUserEmail(String _email) {
        SoldadorHashData.putEntrys("user_email", _email);
    }

    /**
     * loginUserToInternalStorage takes the token first, so the two arguments are passed in the
     * reverse of this method's order.
     */
    public static void setUserUIDandTOKEN(String _uid, String _token){
        Ton.get().loginUserToInternalStorage(_token, _uid);
    }

    public static void setUserTrackedSignUp() {
        StSegment.track("Signed up");
        FbLifecycleHandler.eventLogRegister(AppActivity.getActivityId());
    }

    public static void setUserSignedOut() {
        StApi.execLogoutActions();
    }

    /**
     * Covers the screen with the splash while the signed-in UI is set up, which its caller's
     * runnables do next on the UI thread; the splash goes once they have run.
     */
    public static void setUserInitSettingsAndUI() {
        SplashDialog splash = new SplashDialog(AppActivity.get());
        splash.show();
        AppActivity.postUi(splash::dismiss);
    }
}
