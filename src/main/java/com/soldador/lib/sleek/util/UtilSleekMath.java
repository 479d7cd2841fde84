/*
 * roundFloat goes through Math.round(float), so 2.5 becomes 3 and -2.5 becomes -2; distance is
 * Euclidean, so (0,0) to (3,4) is 5.
 */
package com.soldador.lib.sleek.util;

/**
 * Math helpers for sleek positions.
 */
public class UtilSleekMath {

    /** Rounds to the nearest whole value, kept as a float. */
    public static float roundFloat(float value) {
        return Math.round(value);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
