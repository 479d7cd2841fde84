/*
 * Decides when to ask for a rating and records the user's answers, keeping its state in the
 * private preferences file named by PREF_NAME. Once soldadorSetup has been called, each ON_CREATE
 * event raised while the current activity is a ZreaderActivity counts one event. When the count
 * reaches the threshold and the prompt is not turned off, the dialog is shown. The dialog reports
 * back through onRate, onFeedback, onCancelRate, onCancelFeedback and onDismiss, which set the
 * don't-show and remind-later flags and reset the counters. A change of app version name resets
 * all of this state, so each new release can prompt again.
 */
package com.soldador.apprating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.happening.Run;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.activity.PillarActivity;
import com.soldador.ui.settings.StSettings;

import java.util.Objects;

public class StAppRating {

    private static final String PREF_NAME = "StAppRating";
    private static final String PREF_APP_VERSION_CODE = "app_version_code";
    private static final String PREF_APP_VERSION_NAME = "app_version_name";
    private static final String PREF_EVENT_COUNT = "event_count";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_REMIND_LATER = "remindmelater";

    /**
     * Both thresholds are 10, so after a remind-later the prompt comes back after the same number
     * of events, counted again from zero.
     */
    private static int EVENTS_UNTIL_PROMPT = 10;
    private static int EVENTS_UNTIL_PROMPT_FOR_REMIND_LATER = 10;

    /**
     * Used as the dialog's cancelable flag. With the default of true, back or an outside touch
     * closes the dialog through its dismiss override.
     */
    private static boolean isCancelable = true;
    private static boolean isVersionCodeCheckEnabled = false;
    private static boolean isVersionNameCheckEnabled = true;

    public static void soldadorSetup() {
        // Handle initial rating prompt
        Happening.addListener(new HappeningListener<>((Run<Void, Void>) pParam -> {
            final Activity lActivity = AppActivity.get();
            if (lActivity instanceof ZreaderActivity) {
                countEvent();
            }
            return null;
        }, PillarActivity.ActivityEvent.ON_CREATE, -1, new int[0]));
    }

    /**
     * Call anywhere to indicate that an event happened that warrants a rating prompt. After a certain number of
     * indications, next indication will call showRateDialog().
     */
    public static void countEvent() {
        // Runs before the prefs are read because it may reset the counters. apply() updates the
        // in-memory values at once, so the reads below already see the reset.
        checkVersionCode(AppContext.get());
        SharedPreferences prefs = getSharedPreferences(AppContext.get());
        SharedPreferences.Editor editor = prefs.edit();

        // Increment event count
        long eventCount = prefs.getLong(PREF_EVENT_COUNT, 0) + 1;
        editor.putLong(PREF_EVENT_COUNT, eventCount);

        // For example, a stored count of 9 becomes 10, which meets the threshold of 10, so the
        // dialog opens on this call and on each later call until an answer resets the count.
        long promptCount = EVENTS_UNTIL_PROMPT;
        boolean dontShow = prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false);

        // Show the rate dialog if conditions are met
        if (!dontShow && promptCount >= 0) {
            // Wait more if user has clicked on remind me later
            if (prefs.getBoolean(PREF_REMIND_LATER, false))
                promptCount =
                    EVENTS_UNTIL_PROMPT_FOR_REMIND_LATER;

            if (eventCount >= promptCount) {
                StAppRating.showRateDialog(AppActivity.get());
            }
            // The incremented count is only saved in this branch. While the don't-show flag is
            // set, the count stays where it was.
            editor.apply();
        }
    }

    private static void checkVersionCode(final Context pContext) {
        SharedPreferences lPrefs = getSharedPreferences(pContext);
        SharedPreferences.Editor lEditor = lPrefs.edit();

        ApplicationRatingInfo lApplicationInfo = createApplicationInfo(pContext);
        if (isVersionNameCheckEnabled) {
            // The fallback "none" makes the first run differ from the stored name, so the first
            // run also resets the data and stores the name.
            if (!lApplicationInfo.getApplicationVersionName().equals(lPrefs.getString(PREF_APP_VERSION_NAME, "none"))) {
                lEditor.putString(PREF_APP_VERSION_NAME, lApplicationInfo.getApplicationVersionName());
                // resetData applies its own editor for the counters and flags. lEditor then
                // applies only the new version key.
                resetData(pContext);
                lEditor.apply();
            }
        }
        // Off by default, so only the version name normally triggers a reset.
        if (isVersionCodeCheckEnabled) {
            if (lApplicationInfo.getApplicationVersionCode() != lPrefs.getInt(PREF_APP_VERSION_CODE, -1)) {
                lEditor.putInt(PREF_APP_VERSION_CODE, lApplicationInfo.getApplicationVersionCode());
                resetData(pContext);
                lEditor.apply();
            }
        }
    }

    /**
     * Show the rate dialog
     *
     * @param pContext Context.
     */
    public static void showRateDialog(final Context pContext) {
        // Returns without showing anything when offline or in test mode. The event count has
        // already been saved, so the next counted event tries again.
        if (!Ton.get().isOnline() || StLog.TEST_MODE) {
            return;
        }
        AppRatingDialog dialog = new AppRatingDialog(pContext);
        dialog.setCancelable(isCancelable);
        dialog.show();
    }

    /**
     * Open the Android Market
     */
    public static void rateNow() {
        try {
            AppActivity.get().startActivity(new Intent(Intent.ACTION_VIEW, getMarketURI(AppContext.get())));
        } catch (ActivityNotFoundException e) {
            StLog.logException(e);
            Log.e(StAppRating.class.getSimpleName(), "Market Intent not found");
        }
        // Don't show again the dialog
        SharedPreferences.Editor editor = getPreferencesEditor(AppContext.get());
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
        editor.apply();
    }

    public static void feedbackNow() {
        StSettings.launchSupportEmailIntent();
        // Don't show again the dialog
        SharedPreferences.Editor editor = getPreferencesEditor(AppContext.get());
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
        editor.apply();
    }

    /**
     * The four on* callbacks return true, which makes the dialog close after each of them.
     */
    static boolean onRate() {
        rateNow();
        return true;
    }

    static boolean onFeedback() {
        feedbackNow();
        return true;
    }

    static boolean onCancelRate(boolean pDontShow) {
        onDismiss(pDontShow);
        return true;
    }

    static boolean onCancelFeedback(boolean pDontShow) {
        onDismiss(pDontShow);
        return true;
    }

    /**
     * Called with false whenever the dialog closes without a handled answer. That also clears a
     * don't-show flag that was set before.
     */
    public static void onDismiss(boolean dontShowAgain) {
        // Reset the counters and remember that the user asked to be reminded later
        SharedPreferences.Editor editor = getPreferencesEditor(AppContext.get());
        // Stores the current time under the first-launch key and zeroes the launch count.
        // countEvent reads neither of these.
        editor.putLong(PREF_FIRST_LAUNCHED, System.currentTimeMillis());
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.putLong(PREF_EVENT_COUNT, 0);
        editor.putBoolean(PREF_REMIND_LATER, true);
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, dontShowAgain);
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences(final Context pContext) {
        return pContext.getSharedPreferences(PREF_NAME, 0);
    }

    private static SharedPreferences.Editor getPreferencesEditor(final Context pContext) {
        return pContext.getSharedPreferences(PREF_NAME, 0).edit();
    }

    /**
     * Reset saved data
     *
     * @param pContext Context.
     */
    public static void resetData(final Context pContext) {
        Context context = pContext;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 0).edit();
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, false);
        editor.putBoolean(PREF_REMIND_LATER, false);
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.putLong(PREF_EVENT_COUNT, 0);
        editor.putLong(PREF_FIRST_LAUNCHED, System.currentTimeMillis());
        editor.apply();
    }

    private static Uri getMarketURI(final Context pContext) {
        return Uri.parse("market://details?id=" + pContext.getPackageName());
    }

    /**
     * If the package lookup fails, the exception is ignored and requireNonNull then throws a
     * NullPointerException.
     */
    private static ApplicationRatingInfo createApplicationInfo(final Context pContext) {
        PackageManager packageManager = pContext.getPackageManager();
        PackageInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getPackageInfo(pContext.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        ApplicationRatingInfo appInfo = new ApplicationRatingInfo();
        Objects.requireNonNull(applicationInfo);
        appInfo.applicationVersionCode = applicationInfo.versionCode;
        appInfo.applicationVersionName = applicationInfo.versionName;
        return appInfo;
    }

    private static final class ApplicationRatingInfo {
        private int applicationVersionCode;
        private String applicationVersionName;

        public int getApplicationVersionCode() {
            return applicationVersionCode;
        }

        public String getApplicationVersionName() {
            return applicationVersionName;
        }
    }
}
