/*
 * Checks the event bus and the pod and deed task model under Robolectric. Listeners record each
 * delivery into mHeard as name:payload, and sendEvent returns the answers of the listeners that
 * answered at once. The tests cover filtering by sender, removal by group id or by sender id, and
 * listeners run through a Handler that answer nothing. They also cover a pod whose synchronous
 * deeds report success or failure to listeners added before or after completion.
 */
package com.soldador.lib.happening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.happening.deed.DeedSetter;
import com.soldador.lib.happening.pod.HappeningPod;
import com.soldador.lib.happening.typed.Slab;
import com.soldador.lib.happening.typed.TypedMap;
import com.soldador.lib.happening.typed.TypedPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bus rules that back presses, pods and screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HappeningTest {

    /**
     * Deliveries in the order they happened. JUnit makes a new test instance per test, so each
     * test starts empty.
     */
    private final List<String> mHeard = new ArrayList<>();

    /**
     * The callback records name and payload and returns the fixed answer. The varargs groups let
     * the listener be removed later with its group id.
     */
    private HappeningListener<String> listen(String event, String name, Object answer, int sender, int... groups) {
        return new HappeningListener<String>(p -> { mHeard.add(name + ":" + p); return answer; }, event, sender, groups)
                .startListening();
    }

    @Test
    public void senderFilterGroupRemovalAndAnswers() {
        int activity = Happening.getUniqueActivityId();
        listen("back", "any", Boolean.TRUE, HappeningListener.ANY_SENDER, activity);
        listen("back", "seven", Boolean.FALSE, 7);

        // Sender 7 reaches both listeners, with answers in registration order: true from any,
        // false from seven. Sender 8 reaches only the ANY_SENDER listener.
        assertEquals(Arrays.asList(true, false), Happening.sendEvent(7, "back", "a"));
        assertEquals(Arrays.asList(true), Happening.sendEvent(8, "back", "b"));
        assertEquals(Arrays.asList("any:a", "seven:a", "any:b"), mHeard);

        // An activity's group goes at once; the sender-bound listener goes by its sender id.
        Happening.removeListeners(activity);
        // After the activity group is removed, only the listener bound to sender 7 still answers.
        assertEquals(Arrays.asList(false), Happening.sendEvent(7, "back"));
        Happening.removeListeners(7);
        assertTrue(Happening.sendEvent(7, "back").isEmpty());
    }

    @Test
    public void aHandlerListenerRunsOnItsLooperAndGivesNoAnswer() {
        new HappeningListener<String>(p -> { mHeard.add("posted:" + p); return Boolean.FALSE; },
                new Handler(Looper.getMainLooper()), "posted", HappeningListener.ANY_SENDER).startListening();

        // A listener given a Handler contributes no answer and is not called until the main looper
        // runs, so mHeard stays empty until idle.
        assertTrue(Happening.sendEvent(1, "posted", "x").isEmpty());
        assertTrue(mHeard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("posted:x"), mHeard);
    }

    /** A pod whose task doubles its number, or fails on a negative one. */
    static class DoublePod extends HappeningPod<Integer> {
        DoublePod() { super(Executors.newSingleThreadExecutor()); }

        Deed<Integer, Object> twice(boolean async, int n) { return pod(async, new Slab().putSlab("n", n)); }

        @Override
        protected <P, Q extends TypedMap<String, ?> & TypedPayload<P>> void podProcess(Q parcel, DeedSetter<Integer, P> setter) {
            int n = parcel.<Integer>typed("n");
            if (n < 0) throw new IllegalArgumentException("negative");
            // Success carries twice the input, so 21 becomes 42.
            setter.setSuccess(podSecret(), 2 * n);
        }
    }

    @Test
    public void aDeedCallsBackALateListenerAndAFailedTaskFails() throws Exception {
        DoublePod pod = new DoublePod();
        List<Deed<Integer, ?>> heard = new ArrayList<>();
        pod.podAddListener(heard::add);

        Deed<Integer, Object> done = pod.twice(false, 21);
        List<Integer> late = new ArrayList<>();
        // The deed finished synchronously before this listener was added, yet the listener is
        // still called at once with 42.
        done.addListener(d -> late.add(d.getData()));
        assertEquals(Arrays.asList(42), late);

        Deed<Integer, Object> failed = pod.twice(false, -1);
        assertTrue(failed.isFailed());
        // The thrown exception turns into a failed deed with code -1. The pod listener heard both
        // the successful deed and the failed one.
        assertEquals(-1, failed.getException().getCode());
        assertEquals(2, heard.size());
    }
}
