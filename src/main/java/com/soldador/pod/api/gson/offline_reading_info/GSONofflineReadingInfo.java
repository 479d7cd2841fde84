/*
 * Gson fills endTimestamp and depleted from the server, and the app stamps its fetch time with
 * setTimestamp.
 */
package com.soldador.pod.api.gson.offline_reading_info;

/**
 * How long an issue may be read offline: until endTimestamp (epoch ms), unless the server says the
 * allowance is depleted. timestamp is when the app fetched it.
 */
public class GSONofflineReadingInfo {

    private long timestamp;
    private long endTimestamp;
    private boolean depleted;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public boolean isDepleted() {
        // The clock also ends the allowance: with endTimestamp 1000 and the current time 1001 this
        // gives true even when depleted is false.
        return depleted || System.currentTimeMillis() > endTimestamp;
    }
}
