package com.soldador.support.time;

public class StTimestamp {

    /** Get the time elapsed since a timestamp and check if it's less than a given time boundary. */
    public static boolean isDiffLessThan(long uCompare, long compareWithUNow) {
        return elapsedTimeLessThan(elapsedTime(System.currentTimeMillis(),
                               uCompare), compareWithUNow);
    }
    public static long elapsedTime(long uThen) {
        return (System.currentTimeMillis() - uThen);
    }

    /** Get the elapsed time in seconds since a timestamp in seconds */
    public static long elapsedTimeSeconds(long uThen) {
        return (currentTimeSeconds() - uThen);
    }

    /** Get the current time unix-timestamp in seconds */
    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return (System.currentTimeMillis() / 1000L);
    }

    public static long elapsedTime(long uNow, long uThen) {
        return uNow - uThen;
    }

    public static boolean elapsedTimeLessThan(long aElapsedTime, long compareWithUNow) {
        return (aElapsedTime < compareWithUNow);
    }
}
