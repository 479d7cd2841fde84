/*
 * Renders sleeks on a 480x800 canvas inside a Robolectric activity and reads the pixels of one
 * shared frame bitmap. frame runs pending main-looper work, clears the bitmap and draws the canvas
 * into it, so each check sees only the latest frame. The tests cover animations timed by the wall
 * clock that finish once, text wrapped to a width in whole line heights, and vertical text
 * alignment. They also cover composites that wrap and stack their children, and a native EditText
 * placed over its sleek that follows scrolling and leaves the canvas when the sleek is removed.
 */
package com.soldador.lib.sleek.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeSleekScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Animations, wrapped text and a native input on a canvas of an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleekViewsTest {

    /**
     * Reused for every frame and cleared before each draw.
     */
    private final Bitmap mFrame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

    private SleekCanvas canvas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SleekCanvas canvas = new SleekCanvas(activity);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
        return canvas;
    }

    private void frame(SleekCanvas canvas) {
        shadowOf(Looper.getMainLooper()).idle();
        // Erasing first means no pixel left from an earlier frame can satisfy a check.
        mFrame.eraseColor(0);
        canvas.draw(new Canvas(mFrame));
    }

    @Test
    public void animationsReachTheirEndStateAndCallTheirDoneRunOnce() throws InterruptedException {
        SleekCanvas canvas = canvas();
        SleekColorArea area = new SleekColorArea(0xff00ff00, false, true, false, false, 1);
        area.setSleekBounds(0, 10, 50, 50);
        canvas.addSleek(area);
        int[] done = {0, 0};
        // The animations run on the wall clock.
        area.setSleekAnimView(new SAVtransX(0, 100, 60, (s, c, i) -> done[0]++));
        // The first frame falls inside the 60 duration, so x has not reached 100 and the done run
        // has not fired.
        frame(canvas);
        assertTrue(area.getSleekX() < 100f);
        assertEquals(0, done[0]);
        // Sleeps past the duration. The two frames after it show that the end state holds and the
        // done run fired exactly once.
        Thread.sleep(70);
        frame(canvas);
        frame(canvas);
        assertEquals(100f, area.getSleekX(), 0f);
        assertEquals(1, done[0]);

        area.setSleekAnimView(new SAVfade(255, 0, 60, area.getPaint(), (s, c, i) -> done[1]++));
        frame(canvas);
        assertTrue(area.getPaint().getAlpha() > 0);
        Thread.sleep(70);
        frame(canvas);
        frame(canvas);
        assertEquals(0, area.getPaint().getAlpha());
        // After the move the area spans x 100..150, so 120,30 lies inside it and reads transparent
        // once alpha reaches 0.
        assertEquals(0, mFrame.getPixel(120, 30));
        assertEquals(1, done[1]);
    }

    @Test
    public void textWrapsToTheGivenWidth() {
        SleekCanvas canvas = canvas();
        SleekViewText text = new SleekViewText(true, false, false, 0);
        text.setTextString("one two three four five six seven eight nine ten eleven twelve")
                .setTextSize(20).setTextLineHeight(24).setTextColor(0xff000000).setWrapHeight(true).initText();
        // Read before any bounds are set, this is the single-line width of the whole string, wider
        // than 120.
        int natural = text.getSleekW();
        // Height 10 is too small for the text; with wrap height on, the height grows to fit the
        // wrapped lines.
        text.setSleekBounds(0, 0, 120, 10);
        canvas.addSleek(text);
        assertTrue(natural > 120);
        assertEquals(120, text.getSleekW());
        // The height is a whole number of 24 px lines, and at least three lines long.
        assertEquals(0, text.getSleekH() % 24);
        assertTrue(text.getSleekH() >= 3 * 24);

        frame(canvas);
        boolean thirdLine = false;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 800; y++) {
                int pixel = mFrame.getPixel(x, y);
                // Every inked pixel must lie inside the 120 px wide box and above its wrapped
                // height.
                assertTrue("ink at " + x + "," + y, pixel == 0 || (x < 120 && y < text.getSleekH()));
                // The third line spans y 48 to 72 at 24 px per line.
                thirdLine |= pixel != 0 && y >= 48 && y < 72;
            }
        }
        assertTrue(thirdLine);
    }

    @Test
    public void textWithoutAVerticalAlignmentIsCentredInItsBoxAndWith3AtItsTop() {
        SleekCanvas canvas = canvas();
        SleekViewText[] texts = {new SleekViewText(true, false, false, 0), new SleekViewText(true, false, false, 0)};
        // Only the second text sets vertical alignment 3; the checks below show it then sits at
        // the top.
        texts[1].setTextAlignVertInt(3);
        for (int i = 0; i < 2; i++) {
            texts[i].setTextString("SIGN IN").setTextSize(20).setTextLineHeight(24).setTextColor(0xff000000).initText();
            // 200x100 boxes at x 0 and 240, so x / 240 tells which text a pixel belongs to.
            texts[i].setSleekBounds(i * 240, 0, 200, 100);
            canvas.addSleek(texts[i]);
        }
        frame(canvas);
        // A 24 px line in a 100 px box: centred it spans 38-62, at the top 0-24.
        boolean[] inked = {false, false};
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 800; y++) {
                boolean ink = mFrame.getPixel(x, y) != 0;
                // Left of 240, ink must fall in the centred band 38..62; right of it, only in the
                // top 24 rows.
                assertTrue("ink at " + x + "," + y, !ink || (x < 240 ? y >= 38 && y < 62 : y < 24));
                inked[x / 240] |= ink;
            }
        }
        assertTrue(inked[0] && inked[1]);
    }

    @Test
    public void compositesSizedToNoReferenceWrapTheirChildrenAndStack() {
        SleekCanvas canvas = canvas();
        SleekBaseComposite list = new SleekBaseComposite(true, 0);
        SleekBaseComposite[] rows = new SleekBaseComposite[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new SleekBaseComposite(true, 0);
            rows[i].setDimensionIgnoreBounds(true);
            SleekViewText title = new SleekViewText(true, false, false, 0);
            title.setTextString("Row " + i).setTextSize(20).setTextLineHeight(24).initText();
            rows[i].addSleek(title);
            // Each row spans the full canvas width. With a null reference the height follows the
            // title, and the second row is placed south of the first.
            rows[i].getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1f).h(SL.H.MATCH_PARENT, 0, null)
                    .y(SL.Y.SOUTH_OF, 0, i == 0 ? null : rows[i - 1]);
            list.addSleek(rows[i]);
        }
        canvas.addSleek(list);
        // Each row wraps its 24 px title, and the second row starts where the first one ends.
        assertEquals(24, rows[0].getSleekH());
        assertEquals(24, rows[1].getSleekH());
        assertEquals(24f, rows[1].getSleekY(), 0f);
    }

    @Test
    public void aNativeEditTextFollowsItsSleekWhenTheCanvasScrolls() {
        SleekCanvas canvas = canvas();
        NativeSleekScroller scroller = new NativeSleekScroller(canvas.getContext(), canvas);
        // Only vertical scrolling is allowed.
        scroller.setAllowXScroll(false);
        canvas.setSleekScroller(scroller);
        SleekColorArea content = new SleekColorArea(0xff0000ff, false, false, false, false, 1);
        content.setSleekBounds(0, 0, 480, 3000);
        canvas.addSleek(content);
        SleekNativeEditText edit = new SleekNativeEditText(canvas.getContext(), false, true, false, 2);
        edit.setSleekBounds(20, 500, 300, 60);
        canvas.addSleek(edit);
        // Recomputes the scroll limits from the 3000 px content.
        canvas.reloadScrollEdges();
        frame(canvas);
        assertSame(canvas, edit.getEditText().getParent());
        // Before any scroll the EditText's translation equals the sleek's position, 20,500.
        assertEquals(500f, edit.getEditText().getTranslationY(), 0.5f);
        assertEquals(20f, edit.getEditText().getTranslationX(), 0.5f);

        long t0 = SystemClock.uptimeMillis();
        // Moves 100 ms apart drag up by 40 px each, 400 px in all.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 200, 700, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 100, MotionEvent.ACTION_MOVE, 200, 700 - i * 40, 0));
        }
        frame(canvas);
        float pos = scroller.getPosTop();
        assertTrue("scrolled to " + pos, pos < -300);
        // The EditText moves with the content: its translation is the sleek's 500 plus the scroll
        // offset.
        assertEquals(500f + pos, edit.getEditText().getTranslationY(), 0.5f);

        canvas.removeSleek(edit);
        // Removing the sleek also detaches its EditText from the canvas.
        assertNull(edit.getEditText().getParent());
    }
}
