/*
 * Drives a SleekCanvas hosted in a Robolectric activity with native graphics, so drawn pixels can
 * be read back. Helpers build a canvas of a given size, solid or clickable color areas and raw
 * touch events, and HeldScroller pins the scroll offset and scale. The tests check that fixed
 * sleeks draw over scrolled ones and stack by priority, then by add order. They check that taps go
 * to the top taker and map through scroll offset, scale and composite offset, that drags scroll
 * and clamp, and that layout rules resolve against canvas, sibling and parent and run again on
 * resize.
 */
package com.soldador.lib.sleek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.lib.sleek.base.scroller.xy.SleekScrollerXY;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.lib.sleek.layout.SL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A canvas on an activity: draw order, touch routing and layout of its sleeks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleekCanvasTest {

    private static final int RED = 0xffff0000, BLUE = 0xff0000ff, YELLOW = 0xffffff00, GREEN = 0xff00ff00, GRAY = 0xff808080;

    /**
     * Names of the clicked sleeks, in click order.
     */
    private final List<String> mHeard = new ArrayList<>();

    /** A scroller held at a given position and scale. */
    static class HeldScroller extends SleekScrollerBase {
        float mScale = 1f;
        /**
         * Screen position is content position plus these offsets, so -20,-100 shows content at
         * 300,600 on screen at 280,500.
         */
        HeldScroller(float left, float top) { super(true); mPosLeft = left; mPosTop = top; }
        @Override public float getScaleX() { return mScale; }
        @Override public float getScaleY() { return mScale; }
    }

    private SleekCanvas canvas(int w, int h) {
        // Idling the main looper lets layout run, so the canvas has its size before any sleek is
        // added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SleekCanvas canvas = new SleekCanvas(activity, 7);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(w, h));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(w, canvas.getWidth());
        return canvas;
    }

    private static SleekColorArea area(int color, boolean fixed, int prio, float x, float y, int w, int h) {
        SleekColorArea area = new SleekColorArea(color, false, fixed, true, false, prio);
        area.setSleekBounds(x, y, w, h);
        return area;
    }

    private SleekColorArea clickable(String name, boolean fixed, int prio, float x, float y, int w, int h) {
        SleekColorArea area = area(0, fixed, prio, x, y, w, h);
        // Only the click run is set; the down and up runs stay null.
        area.getTouchHandler().setClickAction(null, null, () -> mHeard.add(name));
        return area;
    }

    private static void touch(SleekCanvas canvas, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(SleekCanvas canvas, float x, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void fixedSleeksDrawOverScrolledOnesInPriorityThenAddOrder() {
        SleekCanvas canvas = canvas(400, 800);
        canvas.setSleekScroller(new HeldScroller(-20, -100));
        canvas.addSleek(area(RED, true, 5, 0, 0, 200, 200));
        canvas.addSleek(area(BLUE, true, 1, 100, 0, 200, 200));
        canvas.addSleek(area(YELLOW, true, 5, 150, 100, 100, 100));
        canvas.addSleek(area(GREEN, false, 9, 300, 600, 100, 100)); // on screen at 280..380 x 500..600
        canvas.addSleek(area(GRAY, true, 0, 300, 500, 100, 20));

        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        // RED at priority 5 covers BLUE at priority 1 where they overlap; YELLOW ties RED at 5 and
        // wins because it was added later.
        assertEquals(RED, bitmap.getPixel(150, 20));
        assertEquals(BLUE, bitmap.getPixel(250, 20));
        assertEquals(YELLOW, bitmap.getPixel(175, 150));
        // At 390,550 nothing is drawn, because that point lies past GREEN's right edge at 380 on
        // screen.
        assertEquals(GREEN, bitmap.getPixel(290, 550));
        assertEquals(0, bitmap.getPixel(390, 550));
        // GRAY has the lowest priority yet covers GREEN, because fixed sleeks draw above scrolled
        // ones.
        assertEquals(GRAY, bitmap.getPixel(330, 510));
    }

    @Test
    public void aTapGoesToTheTopTakerAndCanPassThrough() {
        SleekCanvas canvas = canvas(400, 800);
        SleekColorArea high = clickable("high", true, 5, 0, 0, 100, 100);
        canvas.addSleek(high);
        canvas.addSleek(clickable("low", true, 1, 0, 0, 400, 800));
        // Both areas are fixed. At 50,50 the priority 5 area is on top and takes the tap; 300,300
        // lies only inside the low one.
        tap(canvas, 50, 50);
        tap(canvas, 300, 300);
        assertEquals("[high, low]", mHeard.toString());

        // A down run answering 1 hands the gesture on to the sleek below.
        high.getTouchHandler().setTouchDownRun((sleek, handler, event, info) -> 1);
        // A touchable sleek takes no gesture until it has an action; "none" then blocks the ones below.
        SleekColorArea none = area(0, true, 9, 0, 0, 400, 800);
        // Added at priority 9 over both but with no action yet, so it does not take the next tap,
        // and high passes it on by answering 1: low is clicked.
        canvas.addSleek(none);
        tap(canvas, 50, 50);
        none.getTouchHandler().setClickActionNone();
        // With its empty action, none now takes the gesture and does nothing, so low hears nothing
        // and the list is unchanged.
        tap(canvas, 300, 300);
        assertEquals("[high, low, low]", mHeard.toString());
    }

    @Test
    public void scrolledSleeksAreHitInScrolledCoordinates() {
        SleekCanvas canvas = canvas(400, 800);
        HeldScroller scroller = new HeldScroller(-20, -100);
        canvas.setSleekScroller(scroller);
        canvas.addSleek(clickable("scrolled", false, 0, 0, 150, 100, 50));
        canvas.addSleek(clickable("fixed", true, 0, 0, 150, 100, 50));
        tap(canvas, 50, 60);   // content 70,160
        tap(canvas, 50, 160);  // the fixed one, on screen at 150..200
        tap(canvas, 90, 60);   // content x 110: right of the scrolled one
        scroller.mScale = 2f;
        tap(canvas, 50, 250);  // content (50 + 20) / 2, (250 + 100) / 2 = 35,175
        // The fixed copy ignores scrolling, so only it is hit at screen y 160; the third tap lands
        // at content x 110, outside the scrolled area's 0..100.
        assertEquals("[scrolled, fixed, scrolled]", mHeard.toString());

        // A composite hands on in its own coordinates; a drag goes to the scroller and cancels the press.
        canvas.removeAllSleek(false);
        canvas.setSleekScroller(new SleekScrollerXY(false, true));
        SleekBaseComposite composite = new SleekBaseComposite(false, 0);
        // Zero size does not stop hits: the child covers canvas 110..160 on both axes, the
        // composite's offset plus the child's own bounds.
        composite.setSleekBounds(100, 100, 0, 0);
        SleekColorArea child = area(0, false, 0, 10, 10, 50, 50);
        child.getTouchHandler().setClickAction(() -> mHeard.add("down"), () -> mHeard.add("up"), () -> mHeard.add("child"));
        composite.addSleek(child);
        // A tall background gives 3000 px of content to scroll over; reloadScrollEdges takes in
        // the new extent.
        canvas.addSleek(area(0, false, 0, 0, 0, 400, 3000));
        canvas.addSleek(composite);
        canvas.reloadScrollEdges();
        mHeard.clear();
        tap(canvas, 130, 130);
        // In composite coordinates this is 5,5, which misses the child's 10..60, so only the first
        // tap clicks.
        tap(canvas, 105, 105);
        assertEquals("[down, up, child]", mHeard.toString());
        touch(canvas, MotionEvent.ACTION_DOWN, 130, 130);
        // A 70 px upward drag goes to the scroller. The child still hears down and up, but the
        // press is cancelled and no click runs.
        touch(canvas, MotionEvent.ACTION_MOVE, 130, 60);
        touch(canvas, MotionEvent.ACTION_UP, 130, 60);
        assertEquals("[down, up, child, down, up]", mHeard.toString());
        assertEquals(-70f, canvas.getSleekScroller().getPosTop(), 0f);
        // Starts on the background, away from the child, so no runs are recorded.
        touch(canvas, MotionEvent.ACTION_DOWN, 10, 700);
        touch(canvas, MotionEvent.ACTION_MOVE, 10, -5000);
        touch(canvas, MotionEvent.ACTION_UP, 10, -5000);
        assertEquals(-2200f, canvas.getSleekScroller().getPosTop(), 0f); // content end 3000 at the view end 800
    }

    @Test
    public void layoutFollowsCanvasSiblingAndParent() {
        SleekCanvas canvas = canvas(400, 800);
        SleekColorArea a = area(0, true, 0, 0, 0, 0, 0);
        a.getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 0.5f).h(SL.H.ABSOLUTE, 100, null)
                .x(SL.X.POS_CENTER, 0, null).y(SL.Y.PARENT_BOTTOM, 10, null);
        canvas.addSleek(a);
        SleekColorArea east = area(0, true, 0, 0, 0, 0, 0);
        east.getLayout().setLayPosX(SL.EAST_OF, 5, a).setLayPosY(SL.PARENT_TOP, 0, a)
                .setLaySizeW(SL.ABSOLUTE, 20, null).setLaySizeH(SL.MATCH_PARENT, 10, a);
        canvas.addSleek(east);
        SleekColorArea northWest = area(0, true, 0, 0, 0, 0, 0);
        northWest.getLayout().x(Lay.x(SL.WEST_OF, 5, a)).y(Lay.y(SL.NORTH_OF, 0, a)).w(Lay.w(30)).h(Lay.h(40));
        canvas.addSleek(northWest);

        SleekBaseComposite composite = new SleekBaseComposite(true, 0);
        composite.setDimensionIgnoreBounds(true);
        composite.getLayout().x(SL.X.ABSOLUTE, 50, null).y(SL.Y.ABSOLUTE, 60, null)
                .w(SL.W.ABSOLUTE, 100, null).h(SL.H.ABSOLUTE, 40, null);
        SleekColorArea inner = area(0, false, 0, 0, 0, 0, 0);
        inner.getLayout().x(SL.X.PARENT_LEFT, 3, composite).y(SL.Y.PARENT_TOP, 3, composite)
                .w(SL.W.MATCH_PARENT, 6, composite).h(SL.H.MATCH_PARENT, 6, composite);
        composite.addSleek(inner);
        SleekColorArea percent = area(0, false, 0, 0, 0, 10, 10);
        percent.getLayout().x(SL.X.PERCENT, 0, composite, 0.25f).y(SL.Y.PERCENT, 0, composite, 0.5f);
        composite.addSleek(percent);
        canvas.addSleek(composite);

        // a is 50% of 400, so 200 wide, centred at (400 - 200) / 2 = 100, and 10 above the bottom
        // at 800 - 100 - 10 = 690.
        assertEquals("100.0,690.0 200x100", bounds(a));
        // east starts 5 past a's right edge at 300, giving 305, takes a's top, and a's height 100
        // minus 10.
        assertEquals("305.0,690.0 20x90", bounds(east));
        // northWest ends 5 left of a: 100 - 5 - 30 = 65; its 40 height ends at a's top, 690 - 40 =
        // 650.
        assertEquals("65.0,650.0 30x40", bounds(northWest));
        // inner is inset 3 inside the 100x40 composite and shrunk by 6 each way, in the
        // composite's own coordinates.
        assertEquals("3.0,3.0 94x34", bounds(inner));
        // The percentage point is the sleek's centre: x 0.25 * 100 - 10 / 2 = 20, y 0.5 * 40 - 10
        // / 2 = 15.
        assertEquals("20.0,15.0 10x10", bounds(percent));

        // A new canvas size lays everything out again.
        canvas.getLayoutParams().width = 600;
        canvas.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // At 600 wide, a becomes 300 wide, centred at (600 - 300) / 2 = 150, and east follows to
        // 450 + 5 = 455.
        assertEquals("150.0,690.0 300x100", bounds(a));
        assertEquals("455.0,690.0 20x90", bounds(east));
    }

    private static String bounds(Sleek s) {
        return s.getSleekX() + "," + s.getSleekY() + " " + s.getSleekW() + "x" + s.getSleekH();
    }
}
