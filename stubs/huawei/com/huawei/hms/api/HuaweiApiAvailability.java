/*
 * Stand-in for Huawei Mobile Services' com.huawei.hms.api.HuaweiApiAvailability (the HMS SDK is not
 * served). HMS Core never exists on this host, so availability always answers SERVICE_MISSING.
 */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    /** HMS result codes: 0 = SUCCESS, 1 = SERVICE_MISSING. */
    private static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability sInstance = new HuaweiApiAvailability();

    protected HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * The context is ignored; the SDK checks the device's HMS Core with it.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
