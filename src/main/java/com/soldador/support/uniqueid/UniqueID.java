/*
 * Produces a per-device identifier string by trying sources in turn: the secure Android ID, the
 * hardware serial, a random UUID kept in private shared preferences, and finally a stored
 * timestamp string. A source that throws or yields null hands over to the next one, after its
 * stack trace is printed. The two stored values share one preferences file under separate keys.
 * Once written, a stored value is returned as read on later calls.
 */
package com.soldador.support.uniqueid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/** Generate one new and unique ID from everything we can find. */
public class UniqueID {


    /**
     * Returns null only if all four sources fail. A null result is turned into an exception so
     * that the same catch block moves on to the next source.
     */
    public static String getDeviceUserAndroidId(Context applicationContext) {
        String deviceUserAndroidId = null;

        try {
            deviceUserAndroidId = getAndroidId(applicationContext);
            if(deviceUserAndroidId == null) {
                throw new RuntimeException("getAndroidId() deviceUserAndroidId == null");
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                deviceUserAndroidId = getDeviceSerial();
                if(deviceUserAndroidId == null) {
                    throw new RuntimeException("getDeviceSerial() deviceUserAndroidId == null");
                }
            } catch (Exception e1) {
                e1.printStackTrace();

                try {
                    deviceUserAndroidId = getAppInstallStoredUUID(applicationContext);
                    if(deviceUserAndroidId == null) {
                        throw new RuntimeException("getAppInstallStoredUUID() deviceUserAndroidId == null");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();

                    try {
                        deviceUserAndroidId = getAppInstallStoredTimestamp(applicationContext);
                        if(deviceUserAndroidId == null) {
                            throw new RuntimeException("getAppInstallStoredTimestamp() deviceUserAndroidId == null");
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }

        }

        return deviceUserAndroidId;
    }

    /** The hardware serial number, if available.
     *
     * Note that the value may be null if it's not available.
     */
	public static String getDeviceSerial() {
		// Build.SERIAL is only read on API level 9 and above; older levels return null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Rejects null, empty and the literal "unknown", which is treated as having no serial.
			if(Build.SERIAL != null && !Build.SERIAL.equals("unknown") && Build.SERIAL.length() > 0) {
				return Build.SERIAL;
			}
        }
		return null;
	}

	/** Random UUID */
	public static String getNewUUID() {
		return UUID.randomUUID().toString();
	}

	/** Get a generated unique id stored in this app*/
	public static String getAppInstallStoredUUID(Context context) {
		// Uses the same preferences file as getAppInstallStoredTimestamp.
		final SharedPreferences wPrefs = context.getSharedPreferences("soldador.UniqueID", Context.MODE_PRIVATE);
		String uniqueId = wPrefs.getString("saved_uuid", null);

		if(uniqueId == null) {
			uniqueId = UUID.randomUUID().toString();
			SharedPreferences.Editor ed = wPrefs.edit();
			ed.putString("saved_uuid", uniqueId);
			// commit writes synchronously, so the new UUID is stored before it is returned.
			ed.commit();
		}
		return uniqueId;
	}

	/** Get the time when this id was first requested in this app, stored for later calls */
	public static String getAppInstallStoredTimestamp(Context context) {
		final SharedPreferences wPrefs = context.getSharedPreferences("soldador.UniqueID", Context.MODE_PRIVATE);
		String uniqueId = wPrefs.getString("saved_timestamp", null);

		if(uniqueId == null) {

			// Joins wall-clock milliseconds and the nanosecond counter with a dash, e.g.
			// "1700000000000-123456789".
			uniqueId = System.currentTimeMillis() + "-" + System.nanoTime();

			SharedPreferences.Editor ed = wPrefs.edit();
			ed.putString("saved_timestamp", uniqueId);
			ed.commit();
		}
		return uniqueId;
	}

	public static String getAndroidId(Context applicationContext) {
		// Settings.Secure.getString returns null when the value is absent, which
		// getDeviceUserAndroidId treats as failure and moves on to the serial.
		return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}



}
