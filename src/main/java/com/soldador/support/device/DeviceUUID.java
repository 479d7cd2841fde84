/*
 * Returns a device identifier. On API 9 and later it is the hardware serial, when that is
 * non-empty and not "unknown"; otherwise it is ANDROID_ID, read through the context's content
 * resolver.
 */
package com.soldador.support.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUUID {

	public static String getUUID(Context context) {
		String serial = null;
		boolean serialInited;
		if (Build.VERSION.SDK_INT >= 9) {
			serialInited = (Build.SERIAL != null && Build.SERIAL.equals("unknown") == false && Build.SERIAL.length() > 0);
		} else {
			serialInited = false;
		}

		if (serialInited) {
			serial = Build.SERIAL;
		} else {
			serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return serial;
	}
}
