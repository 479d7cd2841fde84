/*
 * Wraps the Segment analytics library behind static calls: init builds and installs the library's
 * singleton, and flush and track forward to that singleton only after init has run.
 * generateProperties turns alternating key/value arguments into a Properties map and always
 * appends the platform and, if one is set, the channel.
 */
package com.soldador.segment.io;

import android.app.Application;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.soldador.statik.SoldadorChannel;
import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;

public class StSegment {

    private static final String SOLDADOR_DEV_ANDROID_WRITE_KEY = "YOUR_SEGMENT_WRITE_KEY";

    /**
     * Gate checked by flush and track; stays false until init runs.
     */
    private static boolean sInitialized = false;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void init(Application application) {
        if (StLog.LOG_ENABLED) {
            Analytics analytics = new Analytics.Builder(application.getApplicationContext(), SOLDADOR_DEV_ANDROID_WRITE_KEY)
                    .build();
            Analytics.setSingletonInstance(analytics);
        }
        sInitialized = true;
    }

    public static void identify(String id, String traits) {
    }

    public static void flush() {
        if (!sInitialized) return;
        Analytics.with(AppContext.get()).flush();
    }

    public static void track(String eventName, Object... params) {
        if (!sInitialized) return;
        Analytics.with(AppContext.get()).track(eventName, generateProperties(params));
    }

    private static Properties generateProperties(Object... params) {

        Properties properties = new Properties();

        // Pairs are read only when the argument count is even; for example track(e, "a", 1, "b")
        // has three arguments and all are dropped, while a non-String key skips just its own pair.
        if (params != null && params.length > 0 && params.length % 2 == 0) {
            for (int i = 0; i < params.length; i += 2) {
                if (params[i] instanceof String) {
                    properties.put((String) params[i], params[i + 1]);
                }
            }
        }

        properties.put(SegmentConst.ParamKey.PLATFORM, SegmentConst.ParamVal.ANDROID);

        if (SoldadorChannel.hasChannel()) {
            // The channel is added only after it has been set through SoldadorChannel.
            properties.put(SoldadorChannel.CHANNEL, SoldadorChannel.getChannel());
        }

        return properties;
    }
}
