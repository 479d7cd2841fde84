/*
 * Formats timestamps as long dates in the app's locale format and computes an age as a plain year
 * difference. Any time later than one second before now is pulled back to that point before
 * formatting.
 */
package com.soldador.support.time;

import android.text.format.DateFormat;

import com.soldador.support.app.AppContext;

import java.util.Calendar;
import java.util.Date;

public class StDateUtils {
    public static String getDateFullFormatSeconds(long sFutureMayBeSeconds) {
        // Converts seconds to milliseconds: 1700000000 s becomes 1700000000000 ms.
        return getDateFullFormatMillis(sFutureMayBeSeconds * 1000L);
    }

    /**
     * Get the date in Android's long date format.
     */
    public static String getDateFullFormatMillis(long sFutureMayBeMillis) {
        sFutureMayBeMillis = StDateUtils.getDateMillisIgnoreFuture(
                sFutureMayBeMillis, System.currentTimeMillis()
        );

        final Date wDate = new Date(sFutureMayBeMillis);
        return DateFormat.getLongDateFormat( AppContext.get() ).format(wDate);
    }

    public static int ageForYear(int sYear) {
        Calendar wCalendar = Calendar.getInstance();
        // Subtracts only year numbers, ignoring month and day: if the current year is Y, a year of
        // Y-30 gives 30 whether or not that day has passed yet.
        return wCalendar.get(Calendar.YEAR) - sYear;
    }

    /**
     * With now at 10000 ms, any input above 9000 is returned as 9000; 9000 and below pass through
     * unchanged.
     */
    private static long getDateMillisIgnoreFuture(long sFutureMayBeMillis, long sNow) {
        // Check if in future(ignore error of 1 sec):
        if(sFutureMayBeMillis > (sNow - 1000L)) {
            // Set to now
            sFutureMayBeMillis = (sNow - 1000L);
        }

        return sFutureMayBeMillis;
    }
}
