/*
 * Static helpers the reader tests use to drive the reader as a user would. They open an issue from
 * the dashboard with the app's own launch intent and wait until it has loaded. They find sleeks
 * and views in the canvas and build touch sequences as MotionEvents with chosen timestamps. Each
 * gesture runs frames through Host.frames afterwards so the canvas handles it. paula() sets the
 * shared profile handler, which later calls depend on.
 */
package com.soldador.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soldador.biz.SoldadorBiz;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.main.DashboardActivity;
import com.soldador.main.Host;
import com.soldador.main.R;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.draw.load.ZloadPage;
import com.soldador.reader.draw.menu.ZreaderTopMenu;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The reader as a user works it in the tests: opening issues from the dashboard, touches on the canvas, the live server store. */
final class ReaderHost {

    /**
     * Static helpers only, so there are no instances.
     */
    private ReaderHost() {
    }

    /**
     * Indexes into the top menu's views list. They are only correct while the menu adds its
     * buttons in this order. close() uses CLOSE.
     */
    static final int MORE = 1, VIEW = 2, SEARCH = 3, TOC = 4, CLIP = 5, CLOSE = 6, TEXTMODE = 7;

    /** The reader's top menu buttons, in the order the menu adds them. */
    static Sleek topButton(Zcanvas z, int index) {
        // Reads the private "views" list of the first ZreaderTopMenu found under the canvas.
        List<Sleek> views = ReflectionHelpers.getField(Host.find(z, ZreaderTopMenu.class), "views");
        return views.get(index);
    }

    /** The first view of the class in the tree, or null. */
    static <T extends View> T findView(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text view showing the string, or null. */
    static View textView(View v, int string) {
        // Matches a TextView whose text equals the resolved string resource exactly. The search is
        // depth-first and returns the first match.
        if (v instanceof android.widget.TextView
                && v.getContext().getString(string).equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = textView(((ViewGroup) v).getChildAt(i), string);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a composite shows. */
    static String text(SleekBaseComposite composite) {
        // Joins, with no separator, the mText of the composite's direct SleekViewText children.
        // Other sleeks and nested composites are skipped.
        StringBuilder all = new StringBuilder();
        List<Sleek> views = ReflectionHelpers.getField(composite, "views");
        for (Sleek s : views) {
            if (s instanceof SleekViewText) all.append(ReflectionHelpers.<String>getField(s, "mText"));
        }
        return all.toString();
    }

    static void tapView(View v) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) in the view's own coordinates, 60 ms apart. No frames are
        // run, so the caller must run them.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Paula starts the app and reads as herself: the profile is chosen as in the profile picker, so
     * no profile (or kids-only state) of an earlier test's user stays active.
     */
    static DashboardActivity paula() {
        DashboardActivity d = Host.launch("1", "tok-paula-1");
        // Set right after launch, so a profile left active by an earlier test's user can't carry
        // over.
        SoldadorBiz.getProfileHandler().setProfileId(1);
        return d;
    }

    /** Opens the issue from the dashboard as the app's own launchers do, and waits until it shows. */
    static ZreaderActivity read(DashboardActivity d, int issueId, int page) {
        return open(d, issueId, page).get();
    }

    static ActivityController<ZreaderActivity> open(DashboardActivity d, int issueId, int page) {
        // The launch only records the started intent. The next started activity is taken from the
        // dashboard and the ZreaderActivity is built and set up from it.
        ZreaderLaunch.launchReadMagazineIntent(d, String.valueOf(issueId), null, page);
        ActivityController<ZreaderActivity> c =
                Robolectric.buildActivity(ZreaderActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        // Waits for loading before returning, so both read() and open() give back a reader that
        // has finished loading.
        loaded(c.get());
        return c;
    }

    /** The user closes the reader with its close button; the activity goes through its end. */
    static void close(ActivityController<ZreaderActivity> c) {
        Host.tap(c.get(), topButton(canvas(c.get()), CLOSE));
        // Tapping close must finish the activity. The controller then takes it through pause, stop
        // and destroy, because finishing alone doesn't run those steps here.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    /** Lets the reader run until its download is complete and the loading page has faded. */
    static void loaded(ZreaderActivity r) {
        // Up to 50 rounds of 5 frames (250 frames), stopping once the download is complete and the
        // loading page is gone. Five more frames always follow. Nothing fails here if loading
        // never ends, so callers must check.
        for (int i = 0; i < 50; i++) {
            Host.frames(r, 5);
            if (r.getIssueDataDownload() != null && r.getIssueDataDownload().isDownloadComplete()
                    && Host.find(canvas(r), ZloadPage.class) == null) break;
        }
        Host.frames(r, 5);
    }

    static Zcanvas canvas(ZreaderActivity r) {
        // The canvas is taken to be the first child of the content view; any other view there
        // throws ClassCastException.
        return (Zcanvas) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A quick one-finger drag across the middle of the canvas. */
    static void drag(ZreaderActivity r, Zcanvas z, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Along the horizontal centre line: five moves at equal fifths, 10 ms apart, then an up at
        // 60 ms. For example, going from 600 to 100, the moves land at 500, 400, 300, 200 and 100.
        float y = z.getHeight() / 2f;
        z.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int k = 1; k <= 5; k++) {
            z.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * k / 5, y, 0));
        }
        z.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        Host.frames(r, 15);
    }

    /** Presses the middle of the sleek for n frames. */
    static void press(ZreaderActivity r, Sleek s, int frames) {
        // The sleek's centre in canvas coordinates, sent to the sleek's own canvas. The up is
        // stamped 40 ms per frame later, so 20 frames give 800 ms.
        float x = s.getSleekX() + s.getSleekW() / 2f, y = s.getSleekY() + s.getSleekH() / 2f;
        long t = SystemClock.uptimeMillis();
        s.getSleekCanvas().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Host.frames(r, frames);
        s.getSleekCanvas().dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * frames, MotionEvent.ACTION_UP, x, y, 0));
        Host.frames(r, 10);
    }

    /** Presses the canvas at a screen point for n frames. */
    static void pressAt(ZreaderActivity r, Zcanvas z, float x, float y, int frames) {
        // Same as press, but at a point given in canvas coordinates.
        long t = SystemClock.uptimeMillis();
        z.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Host.frames(r, frames);
        z.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * frames, MotionEvent.ACTION_UP, x, y, 0));
        Host.frames(r, 10);
    }

    /** A tap at once: two of them within 300 ms are a double tap. */
    static void tap(ZreaderActivity r, Zcanvas z, float x, float y) {
        // The up comes 40 ms after the down, and only one frame runs, so a second call soon after
        // falls inside the double-tap window.
        long t = SystemClock.uptimeMillis();
        z.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        z.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        Host.frames(r, 1);
    }

    /** Two fingers on the middle of the canvas moving apart from one spacing to the other. */
    static void pinch(ZreaderActivity r, Zcanvas z, float fromSpacing, float toSpacing) {
        long t = SystemClock.uptimeMillis();
        // Both fingers are centred on the canvas. Pointer 1 goes down with its index shifted into
        // the action, five moves step the spacing evenly to the target, then pointer 1 lifts and
        // finally pointer 0.
        float cx = z.getWidth() / 2f, cy = z.getHeight() / 2f;
        z.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, cx, cy, fromSpacing, 1));
        z.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpacing, 2));
        for (int k = 1; k <= 5; k++) {
            z.dispatchTouchEvent(fingers(t, t + 10 + 10 * k, MotionEvent.ACTION_MOVE, cx, cy, fromSpacing + (toSpacing - fromSpacing) * k / 5, 2));
        }
        z.dispatchTouchEvent(fingers(t, t + 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpacing, 2));
        z.dispatchTouchEvent(fingers(t, t + 90, MotionEvent.ACTION_UP, cx, cy, toSpacing, 1));
        Host.frames(r, 15);
    }

    private static MotionEvent fingers(long down, long at, int action, float cx, float cy, float spacing, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at cx minus half the spacing and finger 1 at cx plus half, so the
            // spacing is the distance between them. With cx 540 and spacing 200 they are at 440
            // and 640.
            coords[i].x = cx + (i == 0 ? -spacing : spacing) / 2;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // count pointers with full pressure and size; meta state, button state, device, edge
        // flags, source and flags are all 0, and x and y precision are 1.
        return MotionEvent.obtain(down, at, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The page bitmaps are RGB_565: each channel within a few steps. */
    static void assertColour(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha, allowing
        // a difference of up to 8 in each. For expected 0x336699 and actual 0x30659C, the largest
        // difference is 3, so the check passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 8);
        }
    }

    static Bitmap screen(ZreaderActivity r) {
        View decor = r.getWindow().getDecorView();
        // Draws the whole window into an ARGB_8888 bitmap. The decor must already be laid out,
        // because createBitmap throws on a width or height of zero.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        return bmp;
    }
}
