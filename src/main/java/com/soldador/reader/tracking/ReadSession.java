/*
 * Accumulates one reading session of an issue for the current profile: a list of ReadPage entries,
 * start and end times, and total reading time with pauses left out. getSession hands out a single
 * shared instance. It reuses that instance until the issue or profile changes, or until the
 * session is paused and its end time falls outside FORCE_NEW_SESSION_LIMIT. Before replacing it,
 * getSession calls ReadSessionPersist.sendToServer. Starting a page begins or resumes reading.
 * trackEndReading adds up the time and passes the session to ReadSessionPersist.persistSession,
 * which stores toJSON's output.
 */
package com.soldador.reader.tracking;

import com.soldador.biz.SoldadorBiz;
import com.soldador.statik.SoldadorChannel;
import com.soldador.support.time.StTimestamp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Will mainly be used to store reading histories locally, until they can be synced towards online
 * server.
 */
public class ReadSession {

    // Properties

    private final int issueId;
    private final int profileId;
    private final String issueChannel;

    private long startTime = -1;
    private long endTime;
    private long timeSpentReading = 0;

    private ArrayList<ReadPage> pages = new ArrayList<>();

    private boolean isReading = false;
    private long resumedSessionTime;


    // Static util

    /** Session gets reused if resumed reading within this time-span */
    private static int FORCE_NEW_SESSION_LIMIT = 1200000; // ~20 minutes

    /** The most recent ReadSession, reused while it still matches the current issue and profile */
    private static ReadSession lastSession;

    /**
     * Guards lastSession so concurrent getSession calls see and replace one instance.
     */
    private static final Object lockObject = new Object();




    public static ReadSession getSession(int issueId, String issueChannel) {
        synchronized (lockObject) {
            // && binds tighter than ||, so the age test applies only to a paused session. A
            // session still reading is never replaced for being old. A paused one is replaced once
            // StTimestamp.isDiffLessThan no longer places its end time within 1,200,000 ms.
            if (lastSession == null
                    || lastSession.getIssueId() != issueId
                    || lastSession.getProfileId() != SoldadorBiz.getProfileHandler().getProfileId()
                    || !lastSession.isReading() && !StTimestamp.isDiffLessThan(lastSession.getEndTime(), FORCE_NEW_SESSION_LIMIT)) {
                // Stored sessions are flushed before the old instance is dropped. The outgoing
                // session is included only if trackEndReading had persisted it.
                ReadSessionPersist.sendToServer();
                return lastSession = new ReadSession(issueId, issueChannel);
            } else {
                return lastSession;
            }
        }
    }



    private ReadSession(int issueId, String issueChannel) {
        this.issueId = issueId;
        // endTime starts at creation so getSession's age check has a value before any reading. The
        // first trackStartReading overwrites it.
        this.endTime = System.currentTimeMillis();
        this.profileId = SoldadorBiz.getProfileHandler().getProfileId();
        this.issueChannel = issueChannel;
    }


    private void trackStartReading() {
        if (isReading) return;
        isReading = true;
        // The first start sets startTime, resumedSessionTime and endTime together, and startTime
        // is fixed after that; it also names the stored file. Later resumes only move
        // resumedSessionTime.
        if (startTime == -1)
            startTime = resumedSessionTime = endTime = System.currentTimeMillis();
        else
            resumedSessionTime = System.currentTimeMillis();
    }

    public void trackEndReading() {
        if (!isReading)
            return;
        isReading = false;
        endTime = System.currentTimeMillis();
        // Only the span since the last resume is added, so pauses are excluded. Example: a resume
        // at 10,000 and an end at 70,000 add 60,000 ms.
        timeSpentReading = timeSpentReading + endTime - resumedSessionTime;
        // The session is persisted on every pause. Its file name comes from the issue id and the
        // fixed startTime, so each pause maps to the same file.
        ReadSessionPersist.persistSession(this);
    }


    /**
     * Page views shorter than 500 ms are discarded by trackPageEndReading.
     */
    private static int PAGE_TIME_MIN_VALUE = 500;
    public void trackPageStartReading(String page, boolean spread) {
        trackStartReading();
        // A new page does not end the previous one, so callers must call trackPageEndReading
        // first.
        pages.add(new ReadPage(page, spread));
    }
    public void trackPageStartReading(int page, boolean spread) {
        trackStartReading();
        pages.add(new ReadPage(page, spread));
    }
    public void trackPageEndReading() {
        if (pages.size() == 0) return;
        pages.get(pages.size()-1).trackEndReading();
        // Only the last page is ended and checked. Example: 300 ms is removed and 800 ms is kept.
        // Earlier pages that were never ended keep time -1.
        if (pages.get(pages.size()-1).getTime() < PAGE_TIME_MIN_VALUE)
            pages.remove(pages.size()-1);
    }


    private JSONArray getPagesJSONArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (ReadPage page : pages)
            jsonArray.put(page.toJSON());
        return jsonArray;
    }

    public JSONObject toJSON() throws JSONException {
        // A session with no pages yields null, and persistSession then writes nothing.
        if (pages.size() == 0) return null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("issue_id", issueId);
        jsonObject.put("start_time", startTime);
        jsonObject.put("end_time", endTime);
        jsonObject.put("time_spent_reading", timeSpentReading);
        jsonObject.put("pages", getPagesJSONArray());
        if (issueChannel != null && issueChannel.length() > 0)
            jsonObject.put("issue_channel", issueChannel);
        if (SoldadorChannel.hasChannel())
            jsonObject.put("channel", SoldadorChannel.getChannel());
        // A profileId below 0 leaves out the "profile_id" key.
        if (profileId > -1)
            jsonObject.put("profile_id", profileId);
        return jsonObject;
    }

    public int getProfileId() { return profileId; }
    public int getIssueId() { return issueId; }
    public long getStartTime() { return startTime; }
    private long getEndTime() { return endTime; }
    private boolean isReading() { return isReading; }

}
