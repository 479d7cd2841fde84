/*
 * Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (React
 * Native can't run here). Its RCTDeviceEventEmitter, through which native code sends events to
 * JavaScript, records each event (name and data) so a caller can read them back.
 */
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {

        private final List<EmittedEvent> mEvents = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            mEvents.add(new EmittedEvent(eventName, data));
        }

        /**
         * The events sent so far, oldest first.
         */
        public synchronized List<EmittedEvent> getEmittedEvents() {
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * One event as it was sent: its name and its data.
     */
    public static final class EmittedEvent {

        private final String mName;
        private final Object mData;

        EmittedEvent(String name, Object data) {
            mName = name;
            mData = data;
        }

        public String getName() {
            return mName;
        }

        public Object getData() {
            return mData;
        }
    }
}
