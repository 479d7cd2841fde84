/*
 * Keeps a static map from event name to listener lists, guarded by one lock, and delivers events
 * by name to the listeners whose sender ID matches. sendEvent copies the matching listeners under
 * the lock, runs them outside it, and checks before each call that the listener is still
 * registered. Sender and group IDs come from one atomic counter, and removeListeners uses such an
 * ID to drop listeners in bulk.
 */
package com.soldador.lib.happening;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-process bus of named events. Each event carries a sender ID and a payload; listeners
 * (HappeningListener) match on the event name and the sender ID. All methods are thread-safe.
 */
public final class Happening {

    /**
     * Event names built by getEventName look like "Happening.Event." plus the class name, ".", and
     * the suffix.
     */
    private static final String EVENT_NAME_PREFIX = "Happening.Event.";
    private static final String EVENT_NAME_SEPARATOR = ".";

    private static final Object sLock = new Object();
    /**
     * Listeners per event name, in the order they were added; all access goes through sLock.
     */
    private static final HashMap<String, ArrayList<HappeningListener<?>>> sListeners = new HashMap<>();

    /**
     * Activity IDs and custom group IDs share this counter, so they never collide; the first ID is
     * 1 (0 is an activity before onCreate, -1 means any sender).
     */
    private static final AtomicInteger sUniqueId = new AtomicInteger(0);

    private Happening() {
    }

    // ==========================================================================
    // NAMES AND IDS
    // ==========================================================================

    public static String getEventName(Class<?> pClass, String pSuffix) {
        // Example: class com.x.Foo with suffix "deed" gives "Happening.Event.com.x.Foo.deed"; the
        // full class name keeps apart events of same-named classes in different packages.
        return EVENT_NAME_PREFIX + pClass.getName() + EVENT_NAME_SEPARATOR + pSuffix;
    }

    public static int getUniqueActivityId() {
        // incrementAndGet returns the new value, so calls to either method give 1, 2, 3 and so on
        // in turn.
        return sUniqueId.incrementAndGet();
    }

    public static int getUniqueCustomGroupId() {
        return sUniqueId.incrementAndGet();
    }

    // ==========================================================================
    // LISTENERS
    // ==========================================================================

    /**
     * Registers the listener; a listener that is already registered is not added twice.
     */
    public static void addListener(HappeningListener<?> pListener) {
        synchronized (sLock) {
            // The listener's own event name selects the list, which is created on first use.
            ArrayList<HappeningListener<?>> lList = sListeners.get(pListener.getEvent());
            if (lList == null) {
                lList = new ArrayList<>(4);
                sListeners.put(pListener.getEvent(), lList);
            }
            // HappeningListener defines no equals, so contains compares by identity: two listener
            // objects with the same Run are both kept.
            if (!lList.contains(pListener)) {
                lList.add(pListener);
            }
        }
    }

    /**
     * Unregisters the listener; null is ignored.
     */
    public static void removeListener(HappeningListener<?> pListener) {
        if (pListener == null) {
            return;
        }
        synchronized (sLock) {
            final ArrayList<HappeningListener<?>> lList = sListeners.get(pListener.getEvent());
            if (lList != null) {
                lList.remove(pListener);
                // Empty lists are removed, so the map only holds events that still have listeners.
                if (lList.isEmpty()) {
                    sListeners.remove(pListener.getEvent());
                }
            }
        }
    }

    /**
     * Removes every listener whose group IDs contain the ID or whose sender ID is the ID, limited
     * to the given event names when any are given.
     */
    public static void removeListeners(int pGroupId, String... pEventNames) {
        // Null or no names means every event is scanned; otherwise each event name is looked up in
        // the given names with a linear contains.
        final List<String> lNames = pEventNames == null || pEventNames.length == 0
                ? null : Arrays.asList(pEventNames);
        synchronized (sLock) {
            final Iterator<String> lEvents = sListeners.keySet().iterator();
            while (lEvents.hasNext()) {
                final String lEvent = lEvents.next();
                if (lNames != null && !lNames.contains(lEvent)) {
                    continue;
                }
                final ArrayList<HappeningListener<?>> lList = sListeners.get(lEvent);
                final Iterator<HappeningListener<?>> lIter = lList.iterator();
                while (lIter.hasNext()) {
                    // belongsTo also matches the sender ID, so removeListeners(-1) drops every
                    // listener registered for any sender, pod listeners included.
                    if (lIter.next().belongsTo(pGroupId)) {
                        lIter.remove();
                    }
                }
                if (lList.isEmpty()) {
                    // Removing through the key iterator is what lets the entry be deleted while
                    // the loop walks the map.
                    lEvents.remove();
                }
            }
        }
    }

    // ==========================================================================
    // SEND
    // ==========================================================================

    public static ArrayList<Object> sendEvent(int pSenderId, String pEvent) {
        // Listeners then receive null as their parameter.
        return sendEvent(pSenderId, pEvent, null);
    }

    /**
     * Delivers the payload to every listener of the event that matches the sender ID. Listeners
     * without a Handler run here, on the sending thread, in the order they were added; listeners
     * may add or remove listeners while they run, and a listener removed meanwhile is skipped.
     *
     * @return the return values of the listeners that ran here (null values included)
     */
    public static ArrayList<Object> sendEvent(int pSenderId, String pEvent, Object pPayload) {
        final ArrayList<HappeningListener<?>> lMatching;
        synchronized (sLock) {
            final ArrayList<HappeningListener<?>> lList = sListeners.get(pEvent);
            if (lList == null) {
                // An event with no listeners gives an empty list, never null.
                return new ArrayList<>(0);
            }
            // The copy is made under the lock so the listeners can run without it; a listener may
            // then add or remove listeners, or send events, without a
            // ConcurrentModificationException and without holding the lock during its work.
            lMatching = new ArrayList<>(lList.size());
            for (HappeningListener<?> lListener : lList) {
                if (lListener.matchesSender(pSenderId)) {
                    lMatching.add(lListener);
                }
            }
        }
        // A listener added while this loop runs is not in the copy and first hears the next event.
        final ArrayList<Object> lResults = new ArrayList<>(lMatching.size());
        for (HappeningListener<?> lListener : lMatching) {
            // A listener removed by an earlier one in this loop is skipped.
            if (!isRegistered(lListener)) {
                continue;
            }
            // Posted listeners leave no entry, so two direct listeners and one posted listener
            // give a result of size two.
            if (lListener.isPosted()) {
                lListener.deliver(pPayload);
            } else {
                lResults.add(lListener.deliver(pPayload));
            }
        }
        return lResults;
    }

    private static boolean isRegistered(HappeningListener<?> pListener) {
        synchronized (sLock) {
            final ArrayList<HappeningListener<?>> lList = sListeners.get(pListener.getEvent());
            // Looks up the list by the listener's own event and compares by identity, the same
            // test addListener uses.
            return lList != null && lList.contains(pListener);
        }
    }
}
