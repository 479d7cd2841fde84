/*
 * Returns the push token to JavaScript, reading it from StPushManager only after Ton's init has
 * run.
 */
package com.soldador.rn

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.soldador.gcm.StPushManager
import com.soldador.global.stpo.Ton

class RnPush(context: ReactApplicationContext?) :
    ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "RnPush"
    }

    @ReactMethod
    fun getPushToken(promise: Promise) {
        try {
            Ton.get().init()
            val token = StPushManager.getAPID()
            // Null and empty tokens both resolve as null, so callers check a single no-token
            // value.
            if (token.isNullOrEmpty()) promise.resolve(null)
            else promise.resolve(token)
        } catch (e: Exception) {
            // The rejection carries a fixed code plus the exception message and the full stack
            // trace as text.
            promise.reject(
                "RnPush.getPushToken",
                "REJECT, getPushToken: ${e.message}: ${e.stackTrace.contentToString()}",
                e
            )
        }
    }
}
