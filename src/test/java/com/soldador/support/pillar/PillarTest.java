/*
 * Robolectric tests that a PillarDialog takes back presses before its PillarActivity, and that a
 * PillarContainer builds its content when placed and drops it, with its listeners, when removed.
 * Each callback appends a string to the shared mCalls list, and the list's toString is compared
 * with the expected order. Each back handler reads a one-element flag array, so a test can switch
 * between consuming a press and letting the default run.
 */
package com.soldador.support.pillar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.support.pillar.activity.PillarActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Back presses through a pillar dialog and its activity; the life of a pillar container. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PillarTest {

    /**
     * Public and static because Robolectric instantiates it by reflection; it adds nothing to
     * PillarActivity.
     */
    public static class HostActivity extends PillarActivity {
    }

    /**
     * JUnit makes a new PillarTest per test method, so each test starts with this list empty.
     */
    private final List<String> mCalls = new ArrayList<>();

    /** Records its lifecycle calls; its content is a TextView. */
    class Recording extends PillarContainer {
        Recording(Context context) { super(context); }
        @Override public void onCreate() { mCalls.add("create"); }
        @Override public void onAttach(Activity activity) { mCalls.add("attach " + activity.getClass().getSimpleName()); }
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            // The suffix shows whether the container passes itself as the parent, as both expected
            // lists require.
            mCalls.add("createView" + (container == this ? " in itself" : ""));
            return new TextView(container.getContext());
        }
        @Override public void onViewCreated(View view) { mCalls.add("viewCreated " + view.getClass().getSimpleName()); }
        @Override protected void onFragmentGlobalLayout() { mCalls.add("globalLayout"); }
    }

    /** A back handler that lets the default run (true) or consumes the press. */
    private IPillarBackPressed handler(String name, boolean[] allowDefault) {
        // The flag is an array so the answer can change after the handler is registered.
        return new IPillarBackPressed() {
            @Override public int backPriority() { return StIPillarBackPressed.getNextBackPriority(); }
            // The name is logged before answering, so mCalls shows every time the handler was
            // asked.
            @Override public boolean onBackPressed() { mCalls.add(name); return allowDefault[0]; }
        };
    }

    @Test
    public void backClosesTheDialogBeforeTheActivity() {
        PillarActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The callbacks append "shown" and "dismissed"; the expected list puts them after the
        // content view is made and after the second press.
        PillarDialog dialog = new PillarDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, null,
                () -> mCalls.add("shown"), () -> mCalls.add("dismissed"));
        Recording content = new Recording(activity);
        content.attachToParent();
        dialog.setContentView(content);
        dialog.show();
        // The group id keys the listener below and is the sender when probing for leftover
        // listeners.
        int group = dialog.getBackStackGroupId();
        boolean[] dialogDefault = {false};
        PillarDialog.getBackListener(handler("dialog listener", dialogDefault), group, group).startListening();

        // The handler returns false and consumes the press, so the dialog stays open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialogDefault[0] = true;
        // Now the handler lets the default run, which dismisses the dialog without reaching the
        // activity.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(content.getView());
        // An empty answer shows that the dialog's listener stopped on dismissal.
        assertTrue(Happening.sendEvent(group, IPillarBackPressed.ON_BACK_PRESSED).isEmpty());
        assertEquals("[create, attach HostActivity, createView in itself, viewCreated TextView, shown, "
                + "dialog listener, dialog listener, dismissed]", mCalls.toString());

        // The activity's own listeners come next: one that consumes keeps it, one that lets the default run ends it.
        boolean[] activityDefault = {false};
        new HappeningListener<>(p -> handler("activity listener", activityDefault), IPillarBackPressed.ON_BACK_PRESSED,
                activity.getActivityId()).startListening();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activityDefault[0] = true;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aContainerCreatesItsContentWhenPlacedAndDropsItWithItsListeners() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Recording container = new Recording(activity);
        container.attachToParent(parent);
        // Runs the main looper's pending tasks so the layout callback recorded as "globalLayout"
        // has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[create, attach HostActivity, createView in itself, viewCreated TextView, globalLayout]",
                mCalls.toString());
        assertSame(parent, container.getParent());
        assertSame(container, container.getView().getParent());
        assertSame(activity, container.getActivity());

        new HappeningListener<>(p -> "heard", "ping", HappeningListener.ANY_SENDER, container.mCustomGroupId)
                .startListening();
        container.removeFromParent();
        assertNull(container.getParent());
        assertEquals(0, container.getChildCount());
        // Sender 1 is arbitrary: the listener took ANY_SENDER, so an empty answer means removal
        // stopped it.
        assertTrue(Happening.sendEvent(1, "ping").isEmpty());

        // Placed again it makes its content anew.
        mCalls.clear();
        container.attachToParent(parent);
        // Expects no second "create": placing the container again makes a new view but does not
        // create the container again.
        assertEquals("[attach HostActivity, createView in itself, viewCreated TextView]", mCalls.toString());
        assertSame(container, container.getView().getParent());
    }
}
