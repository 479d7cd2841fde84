/*
 * Exposes two React Native methods that switch SoldadorAdmin between a staging setup (admin and
 * staging server both on) and a production setup (both off), resolving true once both setters
 * return. Any exception is reported to Sentry and rejects the promise, and a setter that already
 * ran is not rolled back.
 */
package com.soldador.rn

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.soldador.statik.SoldadorAdmin

import io.sentry.Sentry

class RnBaseUrl(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun setStagingBaseUrl(promise: Promise) {
        try {
            SoldadorAdmin.setAdmin(true)
            SoldadorAdmin.setStagingServer(true)
            promise.resolve(true)
        } catch (e: Exception) {
            Sentry.captureException(e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun setProductionBaseUrl(promise: Promise) {
        try {
            SoldadorAdmin.setAdmin(false)
            SoldadorAdmin.setStagingServer(false)
            promise.resolve(true)
        } catch (e: Exception) {
            Sentry.captureException(e)
            promise.reject(e)
        }
    }

    override fun getName(): String {
        return "RnBaseUrl"
    }
}
