/*
 * An immutable holder for one axis's settings. The factories fill type, margin, reference, percent
 * and computation, and SleekLayout copies the fields into its own axis. The x, y, w and h
 * factories build the same object; the name only shows which setter it is meant for.
 */
package com.soldador.lib.sleek.layout;

import com.soldador.lib.sleek.Sleek;

/**
 * One axis of a layout (type code, margin, reference sleek, percent, or a computed value), made by
 * the static factories and handed to {@link SleekLayout#x(Lay)} and the like. Codes: see {@link SL}.
 */
public class Lay {

    final int type;
    final int margin;
    final Sleek ref;
    final float percent;
    final IComputeFloat compute;

    private Lay(int type, int margin, Sleek ref, float percent, IComputeFloat compute) {
        this.type = type;
        this.margin = margin;
        this.ref = ref;
        this.percent = percent;
        this.compute = compute;
    }

    public static Lay x(int type, int margin, Sleek ref) {
        // Percent 1 makes a PERCENT code use the reference's full size.
        return new Lay(type, margin, ref, 1f, null);
    }

    public static Lay y(int type, int margin, Sleek ref) {
        return new Lay(type, margin, ref, 1f, null);
    }

    /** The y is asked from the given computation at each layout pass. */
    public static Lay y(IComputeFloat compute) {
        // Typed ABSOLUTE so the axis counts as set; SleekLayout asks compute before looking at the
        // type, so the type and margin are not used.
        return new Lay(SL.ABSOLUTE, 0, null, 1f, compute);
    }

    public static Lay w(int type, int margin, Sleek ref) {
        return new Lay(type, margin, ref, 1f, null);
    }

    public static Lay w(int type, int margin, Sleek ref, float percent) {
        return new Lay(type, margin, ref, percent, null);
    }

    /** Absolute width. */
    public static Lay w(int width) {
        // The width travels in the margin field, which an ABSOLUTE size returns as it is.
        return new Lay(SL.ABSOLUTE, width, null, 1f, null);
    }

    public static Lay h(int type, int margin, Sleek ref) {
        return new Lay(type, margin, ref, 1f, null);
    }

    public static Lay h(int type, int margin, Sleek ref, float percent) {
        return new Lay(type, margin, ref, percent, null);
    }

    /** Absolute height. */
    public static Lay h(int height) {
        return new Lay(SL.ABSOLUTE, height, null, 1f, null);
    }
}
