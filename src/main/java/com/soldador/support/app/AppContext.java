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
     * Must be called before get() or getPackageName(); a null application throws here.
     */
    public static void set(Application context) {
        sContext = context;
        sPackageName = sContext.getPackageName();
        if (StLog.LOG_ENABLED) {
            StLog.log(AppContext.class, "sPackageName", sPackageName);
        }
    }
}
