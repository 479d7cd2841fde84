/*
 * Tracks a timed free-reading session against the remote API. apiReadStart opens the session on a
 * background pool, stores the id the server returns and starts a heartbeat thread that calls the
 * server about once a minute; apiReadEnd closes the session and resets that id. The volatile id
 * ties them together: each heartbeat thread keeps running only while id still equals the id it was
 * started with. For non-partner magazines, a failed call or no free time left runs the offline or
 * depleted callback given to the constructor, and that session's thread stops.
 */
package com.soldador.statik.free.read;

import com.soldador.api.StApi;
import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.HeartBeatResponse;
import com.soldador.lib.happening.RunObject;
import com.soldador.statik.SoldadorBg;
import com.soldador.statik.SoldadorSubscription;

public class FreeReadSession {
    
    /**
     * Heartbeat interval in milliseconds: 60000 ms is one call per minute.
     */
    private static final long HEARTBEAT_CALL_FREQUENCY = 60000;
    
    /**
     * Pairs start and end: a second apiReadStart before apiReadEnd is ignored, and so is an
     * apiReadEnd with no start before it.
     */
    private volatile boolean activeSession = false;
    
    /**
     * Server session id, or -1 when there is none; heartbeat threads compare against it to know
     * when to stop.
     */
    private volatile int id = -1;
    
    private RunObject offlineRun;
    
    private RunObject freeTimeDepletedRun;
    
    private final boolean isPartnerMagazine;
    
    private final String magazineId;
    
    public FreeReadSession(String magazineId, boolean isPartnerMagazine, RunObject offlineRun, RunObject freeTimeDepletedRun) {
        this.isPartnerMagazine = isPartnerMagazine;
        // A null id is stored as an empty string.
        this.magazineId = (magazineId != null) ? magazineId : "";
        this.offlineRun = offlineRun;
        this.freeTimeDepletedRun = freeTimeDepletedRun;
    }
    
    private void startHeartbeatThread(final int sessionId) {
        Runnable heartBeatThread = () -> {
            // The lock is local to this thread, so no other code can notify it, and the wait below
            // works as a timed sleep.
            Object heartBeatLock = new Object();
            boolean onlineChecked;
            while (true) {
                synchronized (heartBeatLock) {
                    //Wait for next execution
                    try {
                        // An interrupt is only printed; the loop goes straight on to the id check,
                        // so that heartbeat can fire early.
                        heartBeatLock.wait(HEARTBEAT_CALL_FREQUENCY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    //Another session have begun!
                    //This "heartbeat" thread is no longer needed, close it
                    if (sessionId != id) {
                        // apiReadEnd sets id to -1 and a new start sets a new id; either change
                        // ends this thread at its next wake, up to a minute later.
                        break;
                    } else {
                        //Run heartbeat
                        HeartBeatResponse heartBeatResponse = SoldadorApi.freeReadSessionHeartBeat(sessionId);
                        // For partner magazines neither result stops the loop; only an id change
                        // does.
                        onlineChecked = StApi.callSuccessful(heartBeatResponse);
                        //NO INTERNET CONNECTION
                        if (!isPartnerMagazine && !onlineChecked) {
                            handleOffline();
                            //This "heartbeat" thread is no longer needed, close it
                            break;
                        } else if (!isPartnerMagazine && SoldadorSubscription.getFreeTimeLeft() <= 0) {
                            //FREE TIME IS DEPLETED
                            handleFreeTimeDepleted();
                            //This "heartbeat" thread is no longer needed, close it
                            break;
                        }
                    }
                }
            }
        };
        
        // Each successful start gets its own thread.
        new Thread(heartBeatThread).start();
    }
    
    public void apiReadStart() {
        if (activeSession) {
            return;
        }
        // Set before the async request, so a repeated start while the request is still in flight
        // is ignored.
        activeSession = true;
        
        //Update free time
        RunObject task = ignored -> {
            HeartBeatResponse startFreeSessionCall = SoldadorApi.startFreeReadSession(magazineId);
            // Checks run in order: failed call, then no free time, then a missing id. The
            // heartbeat starts only if none of them applies or the magazine is a partner one.
            if (!isPartnerMagazine && !StApi.callSuccessful(startFreeSessionCall)) {
                //NO INTERNET CONNECTION
                handleOffline();
                return null;
            } else if (!isPartnerMagazine && SoldadorSubscription.getFreeTimeLeft() <= 0) {
                //FREE TIME IS DEPLETED
                handleFreeTimeDepleted();
                return null;
            } else {
                id = startFreeSessionCall.getId();
                //Start online read
                if (!isPartnerMagazine && id == -1) {
                    //NO INTERNET CONNECTION
                    handleOffline();
                    return null;
                } else {
                    //Start heart beat
                    startHeartbeatThread(id);
                    return null;
                }
            }
        };
        // The request runs off the calling thread, on the background pool from SoldadorBg.
        SoldadorBg.get().poolSingleGamma().execTask(task);
    }
    
    public void apiReadEnd() {
        if (!activeSession) {
            return;
        }
        activeSession = false;
        // If no id has been stored yet, there is nothing to end on the server, so only the flag is
        // cleared.
        if (id == -1) {
            return;
        }
        
        //Update free time and stop heart beat
        final int sessionId = id;
        // Resetting id before the request makes the running heartbeat thread exit at its next
        // wake.
        id = -1;
        RunObject task = ignored -> {
            if (!StApi.callSuccessful(SoldadorApi.endFreeReadSession(sessionId))) {
                //NO INTERNET CONNECTION
                //TODO handle
            }
            return null;
        };
        SoldadorBg.get().poolSingleGamma().execTask(task);
    }
    
    private void handleOffline() {
        // Both callbacks get null and run on whichever background thread found the condition, not
        // on the UI thread.
        offlineRun.r(null);
    }
    
    private void handleFreeTimeDepleted() {
        freeTimeDepletedRun.r(null);
    }
    
}
