package com.soldador.statik;

import com.soldador.biz.SoldadorBizUtil;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.ApiPod;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.AppSPfile;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pod.http.HttpData;
import com.soldador.support.uniqueid.UniqueID;

import org.json.JSONObject;

public class SoldadorGuest {

    private static final AppSPfile sSPfileGuestId = new AppSPfile("SoldadorGuest", "guest_id");

    public static void clearGuestId() {
        sSPfileGuestId.delete();
    }

    public static boolean hasGuestId() {
        // loadInt is taken to give a negative value when nothing is stored, so any id of 0 or more
        // counts as a guest.
        return sSPfileGuestId.loadInt() > -1;
    }

    public static int getGuestId() {
        return sSPfileGuestId.loadInt();
    }

    private static void signInGuest(String token_key, String token_secret, int id) {
        // Tokens are saved before the guest id, so a stored id means a login already happened.
        Ton.get().loginUserToInternalStorage(token_secret, token_key);
        sSPfileGuestId.saveInt(id);
    }

    /**
     * Runs the guest login through SoldadorBizUtil.executeRunnable.
     * The callback is posted to the UI thread when the login has finished, also on failure.
     */
    public static void execGuestLogin(Runnable callback) {
        execGuestLoginInner(callback, true);
    }

    /**
     * @param useAndroidId If true - will try unique device user android id as device_id.
     *                     If that fails with a 401 - will retry exactly once with randomly generated device_id.
     */
    private static void execGuestLoginInner(Runnable callback, final boolean useAndroidId) {

        SoldadorBizUtil.executeRunnable(() -> {

            // The first try uses the stable device id, and the retry uses a new random UUID.
            String deviceId = useAndroidId ? UniqueID.getDeviceUserAndroidId(AppContext.get()) : UniqueID.getNewUUID();
            Deed<HttpData, JSONObject> guestLoginDeed = ApiPod.get().GETguestsLogin(false, deviceId);
            if (guestLoginDeed.isSuccessful()) {

                JSONObject authJSON;
                JSONObject guestJSON;

                try {
                    authJSON = guestLoginDeed.getPayload().getJSONObject("data").getJSONObject("authentication");
                    guestJSON = guestLoginDeed.getPayload().getJSONObject("data").getJSONObject("guest");

                    // A missing field throws. It shows the toast, stores nothing, and the callback
                    // still runs.
                    signInGuest(authJSON.getString("token_key"), authJSON.getString("token_secret"), guestJSON.getInt("id"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Ton.get().showFailedApiCallToast();
                }

                // run callback on UI thread, even if there was a exception
                AppActivity.postUi(callback);

            } else {

                // retry unique user guest login once if failed
                if (useAndroidId &&
                        guestLoginDeed.getException() != null &&
                        guestLoginDeed.getException().getCode() == 401) {
                    // The retry passes false, so at most two attempts are made and the callback
                    // runs once after the last one.
                    execGuestLoginInner(callback, false);
                } else {
                    Ton.get().showFailedApiCallToast();
                    // run callback on UI thread
                    AppActivity.postUi(callback);
                }
            }
        });
    }

}
