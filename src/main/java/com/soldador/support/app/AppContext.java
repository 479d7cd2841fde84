package com.soldador.support.app;

import android.app.Application;
import android.content.Context;

import com.soldador.support.log.StLog;

/**
 * <p>App context utility class.</p>
 */
public class AppContext {

    private static volatile Context sContext;
    private static String sPackageName;

    public static Context get() {
        return sContext;
    }
    
    public static String getPackageName() {
        return sPackageName;
    }

    /**
     * Must be called before get() or getPackageName(); null clears both (on terminate).
     */
    public static void set(Application context) {
        sContext = context;
        sPackageName = sContext != null ? sContext.getPackageName() : null;
        if (StLog.LOG_ENABLED) {
            StLog.log(AppContext.class, "sPackageName", sPackageName);
        }
    }
}
