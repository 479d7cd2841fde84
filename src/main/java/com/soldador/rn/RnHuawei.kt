/*
 * Tells the JavaScript side whether a Huawei campaign should be shown, resolving true only when
 * three checks all hold: Huawei Mobile Services report ConnectionResult.SUCCESS, Google Play
 * Services report anything other than SUCCESS, and the injected brand string equals "HUAWEI"
 * exactly, case included. Both service checks run on every call, before the brand is compared, and
 * an exception from either is printed and rejects the promise.
 */
package com.soldador.rn

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

class RnHuawei(
    private val reactContext: ReactApplicationContext,
    private val googleApiAvailability: GoogleApiAvailability,
    private val brand: String,
    private val huaweiApiAvailability: HuaweiApiAvailability
): ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "RnHuawei"
    }

    @ReactMethod
    fun getShouldShowHuaweiCampaign(promise: Promise) {
        try {
            val isHMSAvailable = huaweiApiAvailability.isHuaweiMobileServicesAvailable(reactContext) == ConnectionResult.SUCCESS
            val isGooglePlayServicesNotAvailable = googleApiAvailability.isGooglePlayServicesAvailable(reactContext) != ConnectionResult.SUCCESS
            val isHuawei = brand == "HUAWEI"

            if (isGooglePlayServicesNotAvailable && isHMSAvailable && isHuawei) {
                promise.resolve(true)
            } else {
                promise.resolve(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(e)
        }
    }
}
