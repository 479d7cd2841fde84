/*
 * Lets JavaScript set the current profile id on the injected BizProfileHandler by passing a map
 * with an integer "id" entry.
 */
package com.soldador.rn

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.soldador.biz.profile.BizProfileHandler

class RnProfile(
    reactContext: ReactApplicationContext,
    private val profileHandler: BizProfileHandler
):
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "RnProfile"
    }

    @ReactMethod
    fun setProfileId(profile: ReadableMap, promise: Promise) {
        try {
            // profileId is assigned only after getInt returns, so a read that throws rejects the
            // promise and leaves the previous id in place.
            profileHandler.profileId = profile.getInt("id")
            promise.resolve(true)
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(e)
        }
    }
}
