/*
 * Drives the app under Robolectric as a device and its display would. prepare sets up device
 * state, launch starts the manifest's launcher activity and then the dashboard, and frames, tap
 * and screenshot then advance the app and look at it. Every interaction ends by running frames,
 * which draws each window and then idles the main looper, so pre-draw work and posted tasks run
 * before the caller checks anything. sleeks, find and topDialog read the sleek canvas's lists and
 * Robolectric's record of shown dialogs by reflection, so they see the state the last frame left
 * behind.
 */
package com.soldador.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekBaseComposite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the device does for the app under Robolectric: its network, its permissions, its frames. */
public final class Host {

    private Host() {
    }

    /**
     * The device has an id and is on Wi-Fi (Robolectric's device has neither ANDROID_ID nor a network type name),
     * INTERNET is granted, and Fresco decodes without its native code, which can't load on a desktop JVM.
     */
    public static void prepare() {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed value, so code that reads ANDROID_ID gets a non-null id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Shutting down first lets the initialize below replace any pipeline set up earlier in the
        // same process, so the native-free configuration is the one in use.
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the reported type name changes; the connection state stays whatever Robolectric's
        // default active network reports.
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The animation clock keeps its last reading per thread, and Robolectric's clock restarts with each test.
        AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * The program's start: the device starts the manifest's launcher (MainActivity, the React Native host; no JS
     * runs here), then JS's part: it opens DashboardActivity, handing over a stored login in the extras.
     */
    public static DashboardActivity launch(String uid, String token) {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest; if it declares none, main is null and the next
        // statement throws.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The class is loaded by the name the intent carries, so the test starts whatever the
            // manifest names; setup drives it through create, start, resume and visible.
            Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        // With no uid, neither extra is set and the dashboard starts as if there were no stored
        // login; the token is only passed along with a uid.
        if (uid != null) {
            launch.putExtra(DashboardActivity.EXTRA_SOLDADOR_UID, uid);
            launch.putExtra(DashboardActivity.EXTRA_SOLDADOR_TOKEN, token);
        }
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
        // 30 frames give the dashboard 30 × 40 ms = 1.2 s of looper time to settle before the
        // caller sees it.
        frames(a, 30);
        return a;
    }

    /**
     * Draws the activity and its showing dialogs as the display would, n frames 40 ms apart, running the main
     * looper between them (the canvases add and animate their content in pre-draw runs).
     */
    public static void frames(Activity a, int n) {
        for (int i = 0; i < n; i++) {
            draw(a.getWindow().getDecorView());
            // getShownDialogs keeps every dialog shown during the test, dismissed ones included,
            // so isShowing filters them.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) draw(d.getWindow().getDecorView());
            }
            // Advances the paused main looper's clock by 40 ms and runs every task that falls due
            // in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            try {
                // Real time passes as well, so work on other threads keeps pace with the looper's
                // clock.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on to the next frame instead of stopping.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Every sleek on the canvas, composites' children included, in the canvas's order. */
    public static List<Sleek> sleeks(SleekCanvas canvas) {
        List<Sleek> all = new ArrayList<>();
        // Scrolled sleeks come first, then fixed ones, which sets the order of the result and
        // therefore which match find returns.
        for (String list : new String[] {"mSleeksScrolled", "mSleeksFixed"}) {
            List<Sleek> top = ReflectionHelpers.getField(canvas, list);
            // Walks a copy, so a change to the canvas's list during the walk can't throw
            // ConcurrentModificationException.
            for (Sleek s : new ArrayList<>(top)) addWithChildren(s, all);
        }
        return all;
    }

    /**
     * Depth-first, parent before children: a composite C holding x and y, where x holds z, adds C,
     * x, z, y.
     */
    private static void addWithChildren(Sleek s, List<Sleek> all) {
        all.add(s);
        if (s instanceof SleekBaseComposite) {
            List<Sleek> children = ReflectionHelpers.getField(s, "views");
            for (Sleek c : new ArrayList<>(children)) addWithChildren(c, all);
        }
    }

    /** The first sleek of the class on the canvas, or null. */
    public static <T> T find(SleekCanvas canvas, Class<T> cls) {
        // Because sleeks lists scrolled before fixed and parents before children, the first match
        // is the earliest in that order.
        for (Sleek s : sleeks(canvas)) {
            if (cls.isInstance(s)) return cls.cast(s);
        }
        return null;
    }

    /** Taps the middle of the sleek, where a finger would, on its canvas; then lets the app run. */
    public static void tap(Activity a, Sleek s) {
        SleekCanvas canvas = s.getSleekCanvas();
        float[] at = SleekBase.getSleekParentsAggregatedPos(SleekBase.getSleekParents(s), true);
        // Parents aggregated at (100, 200) and a 50×30 sleek at (10, 20) give x = 100 + 10 + 25 =
        // 135 and y = 200 + 20 + 15 = 235.
        float x = at[0] + s.getSleekX() + s.getSleekW() / 2f, y = at[1] + s.getSleekY() + s.getSleekH() / 2f;
        // fixed ends up as the flag of the last Sleek in getSleekParents order, and stays the
        // sleek's own flag only when no parent is a Sleek.
        boolean fixed = s.isSleekFixedPosition();
        for (SleekParent p : SleekBase.getSleekParents(s)) {
            if (p instanceof Sleek) fixed = ((Sleek) p).isSleekFixedPosition();
        }
        if (!fixed) {
            // Scrolled content is mapped to view coordinates: with scrollerPosLeft -50 and
            // scrollerScaleX 2, x = 135 becomes -50 + 135 × 2 = 220.
            x = canvas.drawInfo.scrollerPosLeft + x * canvas.drawInfo.scrollerScaleX;
            y = canvas.drawInfo.scrollerPosTop + y * canvas.drawInfo.scrollerScaleY;
        }
        // Both events use one down time at the same point; the up comes 60 ms later, so the pair
        // reads as a short press with no movement.
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        // 20 frames, 800 ms of looper time, let the app react to the tap.
        frames(a, 20);
    }

    /** The top dialog that shows, or null. */
    public static Dialog topDialog() {
        // The last showing dialog in shown order counts as the top one; null when none is showing.
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) top = d;
        }
        return top;
    }

    /** Writes a PNG of what the screen shows: the activity, with the top dialog over it. */
    public static File screenshot(Activity a, File png) throws IOException {
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = draw(decor);
        Dialog top = topDialog();
        if (top != null) {
            View dv = top.getWindow().getDecorView();
            int[] at = new int[2];
            // The dialog's screen offset places its bitmap over the activity's where the display
            // would draw it.
            dv.getLocationOnScreen(at);
            new Canvas(bmp).drawBitmap(draw(dv), at[0], at[1], null);
        }
        // Using the absolute file keeps getParentFile non-null for a bare relative name; mkdirs
        // does nothing when the folder already exists.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static Bitmap draw(View v) {
        // The display's draw pass sets the window's drawing time, by which view animations advance.
        Object attachInfo = ReflectionHelpers.getField(v, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        // createBitmap rejects a zero width or height, so a view that hasn't been laid out still
        // gets a 1×1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }
}
