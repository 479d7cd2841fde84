/*
 * Counts reader starts toward the app-rating prompt. Each start opens issue 101 from the dashboard
 * into a real ZreaderActivity. The prompt must show on the tenth start only, and after the user
 * says yes and rates, it must never show again. The reset helper runs before and after each test,
 * so the count cannot leak between tests.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soldador.apprating.AppRatingDialog;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.activity.ZreaderLaunch;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app-rating prompt after repeated reading. */
@RunWith(AppTestRunner.class)
public class AppRatingTest {

    @Before
    @After
    public void clean() {
        // The counter and the rated flag are reset through SettingsTest.freshInstall, which is
        // shared with the settings tests.
        SettingsTest.freshInstall();
    }

    @Test
    public void theTenthReaderStartAsksForARatingAndRatingEndsTheAsking() {
        DashboardActivity d = Host.launch("1", "tok-paula-1");
        ActivityController<ZreaderActivity> reader = null;
        for (int start = 1; start <= 10; start++) {
            // The previous reader is destroyed before the next opens, so only one reader is alive
            // and each loop counts as a fresh start.
            if (reader != null) reader.pause().stop().destroy();
            reader = read(d);
            assertEquals("reader start " + start, start == 10, Host.topDialog() instanceof AppRatingDialog);
        }
        AppRatingDialog prompt = (AppRatingDialog) Host.topDialog();
        prompt.findViewById(R.id.positive_btn).performClick(); // "yes, I like it"
        assertEquals(d.getString(R.string.app_rating_love_msg),
                ((TextView) prompt.findViewById(R.id.app_rate_msg)).getText().toString());
        prompt.findViewById(R.id.positive_btn).performClick(); // rate now
        assertFalse(prompt.isShowing());
        // The store link is started from the reader activity that shows the prompt, so that
        // activity's shadow records the intent.
        Intent store = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.soldador.main", store.getDataString());

        reader.pause().stop().destroy();
        // After rating, ten more starts, enough to reach the threshold again, must not bring the
        // prompt back.
        for (int start = 1; start <= 10; start++) {
            read(d).pause().stop().destroy();
            assertFalse(Host.topDialog() instanceof AppRatingDialog);
        }
    }

    /** Opens issue 101 from the dashboard, as the app's launchers do. */
    private static ActivityController<ZreaderActivity> read(DashboardActivity d) {
        ZreaderLaunch.launchReadMagazineIntent(d, "101", null, -1);
        // Robolectric records the started intent but does not start it, so the reader is built
        // from that intent. setup() takes it through create, start and resume, and two frames let
        // a posted prompt appear.
        ActivityController<ZreaderActivity> reader =
                Robolectric.buildActivity(ZreaderActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        Host.frames(reader.get(), 2);
        return reader;
    }
}
