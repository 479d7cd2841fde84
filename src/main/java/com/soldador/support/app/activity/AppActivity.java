/*
 * Holds the current activity and its UI Handler in static volatile fields, so any thread can reach
 * them or post work to the UI thread. set stores them. clear resets them only if the given
 * activity is still the current one, so a late clear from an old activity does not wipe a newer
 * one.
 */
package com.soldador.support.app.activity;

import android.app.Activity;
import android.os.Handler;

import com.soldador.support.pillar.activity.PillarActivity;

public final class AppActivity {

    private static volatile Activity sActivity;
    private static volatile int sActivityId = -1;
    private static volatile Handler sUiHandler;

    public static Activity get() {
        return sActivity;
    }
    
    public static Handler getUiHandler() {
        return sUiHandler;
    }

    public static void postUi(Runnable runnable) {
        // Without a handler the runnable is dropped silently.
        if (sUiHandler != null && runnable != null) {
            sUiHandler.post(runnable);
        }
    }

    public static void postUiDelayed(Runnable runnable, long delay) {
        if (sUiHandler != null) {
            sUiHandler.postDelayed(runnable, delay);
        }
    }
    
    public static int getActivityId() {
        return sActivityId;
    }

    public static void set(Activity activity, Handler uiHandler) {
        sActivity = activity;
        sUiHandler = uiHandler;
        // The id changes only for a PillarActivity; for any other activity the previous id stays.
        if (sActivity instanceof PillarActivity) {
            sActivityId = ((PillarActivity) sActivity).getActivityId();
        }
    }
    
    public static void clear(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
            sUiHandler = null;
            sActivityId = -1;
        }
    }

}
