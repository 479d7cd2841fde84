/*
 * Launches the app once for a manual run rather than to check anything: it reads an optional
 * UID:TOKEN from run.user, starts the dashboard with it, runs 50 frames, saves a screenshot and
 * prints the activity class, the server base URL and the file path.
 */
package com.soldador.main;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: not matched by surefire's default includes, so 'mvn test' skips it.
 * Run: mvn -q test -Dtest=RunApp [-Drun.user=UID:TOKEN]   (screenshot in target/run/launcher.png)
 * It starts the launcher MainActivity, then does JS's part: it opens DashboardActivity, with run.user
 * (e.g. 1:tok-paula-1, a user of stubs/server/seed.json) handed over in the soldador_uid / soldador_token extras.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void launch() throws Exception {
        String user = System.getProperty("run.user", "");
        // Without run.user both values are null, which gives a logged-out start. The split limit
        // of 2 keeps any further colons as part of the token.
        String[] uidToken = user.isEmpty() ? new String[] {null, null} : user.split(":", 2);
        Activity a = Host.launch(uidToken[0], uidToken[1]);
        Host.frames(a, 50);
        // The run.screenshot property overrides the output path.
        File png = Host.screenshot(a, new File(System.getProperty("run.screenshot", "target/run/launcher.png")));
        System.out.println("Started " + a.getClass().getName() + " against " + AppTestRunner.server().baseUrl()
                + ", screenshot: " + png.getAbsolutePath());
    }
}
