/*
 * Holds the user's subscription state (type, simple type, free time left and total free time) in
 * PersistObject-backed files under login_dir. It answers category checks by comparing against the
 * stored type string. setUpdatedData copies a server UserInfo into that state together with the
 * channel, asks the dashboard to refresh when the kids or magazines mode changes, and sends one
 * event if the type or channel changed. getUpgradeAccountIntent builds a view intent that carries
 * the signed-in identity.
 */
package com.soldador.statik;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.soldador.api.model.global.UserInfo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.main.DashboardActivity;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.iteration.StCrawlable;
import com.soldador.support.http.SoldadorHttp;
import com.soldador.support.sdcard.StInternalStorage;

import java.util.ArrayList;
import java.util.List;

public class SoldadorSubscription {

    /**
     * These serve as file names for the persisted values, not as preference keys.
     */
    private static final String SUBSCRIPTION_TYPE = "ztoryfree_subscription_type";
    private static final String SIMPLE_SUBSCRIPTION_TYPE = "ztoryfree_simple_subscription_type";
    private static final String FREE_TIME_LEFT = "ztoryfree_free_time_left";
    private static final String TOTAL_FREE_TIME = "ztoryfree_total_free_time";

    /**
     * These are the recognised values of the stored subscription type; the checks below match them
     * by exact string equality.
     */
    private static final String ST_FREE_WITH_TIME_LEFT = "free with time left";
    private static final String ST_FREE_WITH_NO_TIME_LEFT = "free with no time left";
    private static final String ST_FREE_USER = "free user";
    private static final String ST_FREE_GUEST = "free guest";
    private static final String ST_PAYING_GUEST = "paying guest";
    private static final String ST_KIDS_WITH_TRIAL = "kids with trial";
    private static final String ST_KIDS_WITHOUT_TRIAL = "kids without trial";
    private static final String ST_CANCELLED_KIDS = "cancelled kids";
    private static final String ST_MAGAZINES_WITH_TRIAL = "magazines with trial";
    private static final String ST_MAGAZINES_WITHOUT_TRIAL = "magazines without trial";
    private static final String ST_CANCELLED_MAGAZINES = "cancelled magazines";
    private static final String ST_SUBSCRIBED_WITHOUT_TRIAL = "subscribed without trial";
    private static final String ST_SUBSCRIBED_WITH_TRIAL = "subscribed with trial";
    private static final String ST_TRIAL = "trial";
    private static final String ST_UNLIMITED_FREE = "unlimited_free";
    private static final String ST_CANCELLED_SUBSCRIPTION = "cancelled subscription";

    /**
     * These initialisers run when the class is first used and call AppContext.get(), so the
     * application context must be available by then.
     */
    private static PersistObject freeTimeLeftPO = new PersistObject("-1", StInternalStorage.getInternalFile(AppContext.get(), "login_dir", FREE_TIME_LEFT));
    private static PersistObject totalFreeTimePO = new PersistObject("1200", StInternalStorage.getInternalFile(AppContext.get(), "login_dir", TOTAL_FREE_TIME));
    private static PersistObject subscriptionTypePO = new PersistObject(ST_FREE_GUEST, StInternalStorage.getInternalFile(AppContext.get(), "login_dir", SUBSCRIPTION_TYPE));
    private static PersistObject simpleSubscriptionTypePO = new PersistObject("NOT_SET", StInternalStorage.getInternalFile(AppContext.get(), "login_dir", SIMPLE_SUBSCRIPTION_TYPE));

    ///////////////////////////////// METHODS //////////////////////////////////////

    /**
     * Create a {@link android.content.Intent} that takes the user to an upgrade their account page.
     */
    public static Intent getUpgradeAccountIntent() {
        // Server.
        String tmpServerUrl =  (SoldadorHttp.getStagingServer()) ?
                "https://www.app-staging.example/sign_in_for_subscription" : "https://www.app.example/sign_in_for_subscription";

        // Build sign in params
        List<String> signInParmas = new ArrayList<>();
        // The email is added only when it is stored and non-empty, while uid and token are always
        // appended, so with no email the URL ends in "?id=U&token=T".
        String tmpEmail = SoldadorHashData.getEntry("user_email");
        if(!TextUtils.isEmpty(tmpEmail))
            signInParmas.add("email=" + tmpEmail);
        signInParmas.add("id=" + Ton.get().getTokenUid().getUid());
        signInParmas.add("token=" + Ton.get().getTokenUid().getToken());

        // Build final url.
        tmpServerUrl += "?" + TextUtils.join("&", signInParmas);

        // Create and return intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(tmpServerUrl));
        return intent;
    }

    /**
     * Returns a fraction, not a percentage: 600 left of 1200 gives 0.5. Float division does not
     * throw, so a total of 0 yields Infinity or NaN.
     */
    public static float getFreeTimeLeftPercent() {
        return (float) getFreeTimeLeft() / (float) getTotalFreeTime();
    }

    /**
     * Divides by 60, so the stored value is in seconds; 150 gives 2.5, which is truncated to 2.
     */
    public static long getFreeTimeLeftMinutes() {
        return (long) (getFreeTimeLeft() / 60f);
    }

    public static long getFreeTimeLeft() {
        return freeTimeLeftPO.getDataLong();
    }

    private static void setFreeTimeLeft(long _freeTimeLeft) {
        freeTimeLeftPO.setData("" + _freeTimeLeft);
    }

    public static long getTotalFreeTime() {
        return totalFreeTimePO.getDataLong();
    }

    public static void setTotalFreeTime(long _totalFreeTime) {
        totalFreeTimePO.setData("" + _totalFreeTime);
    }

    /**
     * Paying guests count as guests but not as free users.
     */
    public static boolean isGuestUser() {
        return (ST_FREE_GUEST.equals(subscriptionTypePO.getData()) || ST_PAYING_GUEST.equals(subscriptionTypePO.getData()));
    }

    public static boolean isFreeUser() {
        return (ST_FREE_USER.equals(subscriptionTypePO.getData())
            || ST_FREE_GUEST.equals(subscriptionTypePO.getData())
            || ST_FREE_WITH_TIME_LEFT.equals(subscriptionTypePO.getData())
            || ST_FREE_WITH_NO_TIME_LEFT.equals(subscriptionTypePO.getData()));
    }

    public static boolean isMagazinesOnly() {
        return (ST_MAGAZINES_WITH_TRIAL.equals(subscriptionTypePO.getData())
                || ST_MAGAZINES_WITHOUT_TRIAL.equals(subscriptionTypePO.getData())
                || ST_CANCELLED_MAGAZINES.equals(subscriptionTypePO.getData()));
    }

    public static boolean isKidsOnly() {
        return (ST_KIDS_WITH_TRIAL.equals(subscriptionTypePO.getData())
                || ST_KIDS_WITHOUT_TRIAL.equals(subscriptionTypePO.getData())
                || ST_CANCELLED_KIDS.equals(subscriptionTypePO.getData()));
    }

    private static void setSubscriptionType(String _subscriptionType) {
        // An unchanged type returns early, which avoids a needless dashboard refresh.
        if(subscriptionTypePO.getData().equals(_subscriptionType))
            return;
        // The mode flags are read before the write so they can be compared with the new type.
        boolean wasKids = isKidsOnly();
        boolean wasMagazines = isMagazinesOnly();
        subscriptionTypePO.setData(_subscriptionType);
        // A refresh is due when the new type is kids, the old one was kids, or the old one was
        // magazines and the new one is not. For example, "magazines with trial" to "trial"
        // refreshes, but "trial" to "magazines with trial" does not match.
        boolean kidsOrMagazinesChanged = (isKidsOnly() || wasKids || (wasMagazines && !isMagazinesOnly()));
        // Only a DashboardActivity that is the current activity gets refreshed; otherwise the new
        // type is just stored.
        if(kidsOrMagazinesChanged && AppActivity.get() instanceof DashboardActivity)
            ((DashboardActivity) AppActivity.get()).refreshUiFromMode();
    }

    /**
     * Null type values from the server leave the stored types as they are, while channel and free
     * time are always overwritten. The channel is set before the type, so a dashboard refresh
     * triggered by setSubscriptionType already sees the new channel but still the old free time.
     */
    public static void setUpdatedData(UserInfo _userInfo) {
        // The old type and channel are captured first so that one event can report a change in
        // either after all setters have run.
        String oldSubscriptionType = subscriptionTypePO.getData();
        String oldChannel = SoldadorChannel.getChannel();

        // Set channel.
        SoldadorChannel.setChannel(_userInfo.getChannel());

        // Set simple subscription type.
        if(_userInfo.getSimpleSubscriptionType() != null)
            setSimpleSubscriptionType(_userInfo.getSimpleSubscriptionType());

        // Set subscription type.
        if(_userInfo.getSubscriptionType() != null)
            setSubscriptionType(_userInfo.getSubscriptionType());

        // Set free time left.
        setFreeTimeLeft(_userInfo.getFreeTimeLeft());

        // The comparison happens after every update, so the event fires once even when both values
        // changed, and not at all when the server sent the same values.
        if(!StCrawlable.equals(oldSubscriptionType, subscriptionTypePO.getData())
                || !StCrawlable.equals(oldChannel, SoldadorChannel.getChannel())) {

            // Send event for changed subscription and/or channel.
            Happening.sendEvent(-1, "SoldadorBeacon.event.subscriptionTypeOrChannelChanged", null);
        }
    }

    private static void setSimpleSubscriptionType(String _simpleSubscriptionType) {
        simpleSubscriptionTypePO.setData(_simpleSubscriptionType);
    }

    public static String getSubscriptionType() { return subscriptionTypePO.getData(); }

    public static String getSimpleSubscriptionType() { return simpleSubscriptionTypePO.getData(); }

}
