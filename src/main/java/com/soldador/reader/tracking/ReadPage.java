/*
 * Records one page view: the page as an int or a string, whether it is a spread, and the
 * milliseconds from construction to the first trackEndReading call. toJSON writes these three
 * values out.
 */
package com.soldador.reader.tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadPage {

    private int pageInt = -1;
    private String pageString = null;
    private long time = -1;
    private long startTime = System.currentTimeMillis();
    private boolean spread;


    public ReadPage(int pageInt, boolean spread) {
        this.pageInt = pageInt;
        this.spread = spread;
    }

    public ReadPage(String pageString, boolean spread) {
        this.pageString = pageString;
        this.spread = spread;
    }

    public void trackEndReading() {
        // Only the first end call counts, and later calls keep that duration. Until an end call,
        // time stays -1 and is serialized that way.
        if (time == -1)
            time = System.currentTimeMillis() - startTime;
    }

    public long getTime() { return time; }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("spread", spread);
        json.put("time", time);
        // The "page" key holds the string when the string constructor was used, otherwise the int.
        if (pageString != null)
            json.put("page", pageString);
        else
            json.put("page", pageInt);
        return json;
    }

}
