/*
 * Holds the int codes that SleekLayout switches on. Position codes and size codes share the same
 * numbers, and a code means something different on a position axis than on a size axis. The nested
 * X, Y, W and H classes only re-export the codes that make sense on each axis. Nothing enforces
 * that, and a code a size axis does not handle keeps the current size.
 */
package com.soldador.lib.sleek.layout;

/**
 * Layout types for {@link SleekLayout}. The four sets share one table of int codes, the same codes
 * that {@link Lay} and the SleekLayout setLay* methods take.
 */
public final class SL {

    // ==================================================================================
    // Codes
    // ==================================================================================

    /** Position: the margin is the value. Size: the margin is the value. */
    public static final int ABSOLUTE = 1;
    /** Before the ref on the x axis: ref.x - own width - margin. */
    public static final int WEST_OF = 2;
    /** After the ref on the x axis: ref right edge + margin. */
    public static final int EAST_OF = 3;
    /** Before the ref on the y axis: ref.y - own height - margin. */
    public static final int NORTH_OF = 5;
    /** After the ref on the y axis: ref bottom edge + margin. */
    public static final int SOUTH_OF = 6;
    /** Centred in the ref, shifted by the margin. */
    public static final int POS_CENTER = 8;
    /** Size of the ref minus the margin (the margin is the total inset). */
    public static final int MATCH_PARENT = 9;
    /** Position: canvas size * percent + margin. Size: canvas size * percent - margin. */
    public static final int PERCENT_CANVAS = 11;
    /** Start edge of the ref + margin. */
    public static final int PARENT_LEFT = 13;
    /** End edge of the ref - own size - margin. */
    public static final int PARENT_RIGHT = 14;
    /**
     * PARENT_TOP and PARENT_BOTTOM are the y forms of PARENT_LEFT and PARENT_RIGHT; SleekLayout
     * handles each pair in one case.
     */
    public static final int PARENT_TOP = 15;
    public static final int PARENT_BOTTOM = 16;
    /** Position: centred on ref start + ref size * percent, + margin. Size: ref size * percent - margin. */
    public static final int PERCENT = 17;

    /**
     * The class holds only constants and has no instances.
     */
    private SL() {
    }

    // ==================================================================================
    // Sets
    // ==================================================================================

    public static final class X {
        /**
         * These are the codes for the x position. WEST_OF and EAST_OF place the sleek beside a
         * sibling; for example, WEST_OF with a ref x of 100, own width 40 and margin 8 gives x 52.
         */
        public static final int ABSOLUTE = SL.ABSOLUTE;
        public static final int WEST_OF = SL.WEST_OF;
        public static final int EAST_OF = SL.EAST_OF;
        public static final int POS_CENTER = SL.POS_CENTER;
        public static final int PERCENT_CANVAS = SL.PERCENT_CANVAS;
        public static final int PARENT_LEFT = SL.PARENT_LEFT;
        public static final int PARENT_RIGHT = SL.PARENT_RIGHT;
        /**
         * PERCENT centres the sleek on a point: ref x 100, ref width 200, percent 0.25 and own
         * width 40 give 100 + 50 - 20 = 130.
         */
        public static final int PERCENT = SL.PERCENT;

        private X() {
        }
    }

    public static final class Y {
        public static final int ABSOLUTE = SL.ABSOLUTE;
        public static final int NORTH_OF = SL.NORTH_OF;
        public static final int SOUTH_OF = SL.SOUTH_OF;
        public static final int POS_CENTER = SL.POS_CENTER;
        public static final int PERCENT_CANVAS = SL.PERCENT_CANVAS;
        public static final int PARENT_TOP = SL.PARENT_TOP;
        public static final int PARENT_BOTTOM = SL.PARENT_BOTTOM;
        public static final int PERCENT = SL.PERCENT;

        private Y() {
        }
    }

    public static final class W {
        /**
         * In the size codes the margin is subtracted, so MATCH_PARENT with margin 20 on a 300-wide
         * ref gives 280.
         */
        public static final int ABSOLUTE = SL.ABSOLUTE;
        public static final int MATCH_PARENT = SL.MATCH_PARENT;
        public static final int PERCENT_CANVAS = SL.PERCENT_CANVAS;
        public static final int PERCENT = SL.PERCENT;

        private W() {
        }
    }

    public static final class H {
        public static final int ABSOLUTE = SL.ABSOLUTE;
        public static final int MATCH_PARENT = SL.MATCH_PARENT;
        public static final int PERCENT_CANVAS = SL.PERCENT_CANVAS;
        public static final int PERCENT = SL.PERCENT;

        private H() {
        }
    }
}
