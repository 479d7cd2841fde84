/*
 * Classifies MotionEvent actions and hit-tests touch points against a sleek's bounds, which it
 * reads from getSleekX, getSleekY, getSleekW and getSleekH. The overloads chain from event to
 * coordinates to a plain rectangle, so every check ends in one closed-interval test.
 */
package com.soldador.lib.sleek.util;

import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;

/**
 * Touch helpers for sleeks. Coordinates must be in the same space as the sleek's position.
 */
public class UtilSleekTouch {

    public static boolean isTouchDown(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Up or cancel: the gesture is over. */
    public static boolean isTouchUp(MotionEvent event) {
        int action = event.getActionMasked();
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    public static boolean isTouchInside(MotionEvent event, Sleek sleek) {
        // Uses getX and getY, which give the first pointer only.
        return isTouchInside(event.getX(), event.getY(), sleek);
    }

    public static boolean isTouchInside(float x, float y, Sleek sleek) {
        return isTouchInside(x, y, sleek.getSleekX(), sleek.getSleekY(), sleek.getSleekW(), sleek.getSleekH());
    }

    /** Edges count as inside. */
    public static boolean isTouchInside(float x, float y, float areaX, float areaY, float areaW, float areaH) {
        // Closed on all sides: an area at 0 with width 10 accepts both x 0 and x 10, while a
        // negative width or height accepts nothing.
        return x >= areaX && x <= areaX + areaW && y >= areaY && y <= areaY + areaH;
    }
}
