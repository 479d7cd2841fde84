/*
 * Computes and applies one sleek's bounds from four independently set axes. Each setter stores a
 * type, margin, reference, percent or computation in an Axis. applyLayout runs the pre-apply
 * callback and works out the width and height, then x and y from those sizes. It writes all four
 * through the owner's setSleekBounds and runs the post-apply callback. References are read at the
 * moment of the pass, so a reference laid out later gives stale values; computePosY gives the y
 * without writing anything.
 */
package com.soldador.lib.sleek.layout;

import android.graphics.RectF;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.contract.ISleekAnimRun;

/**
 * Layout of one sleek: x, y, w and h, each relative to a reference. The reference is another
 * sleek (its rect, in the same coordinates as the laid out sleek), the sleek's own parent
 * (its size, from 0,0) or null (the canvas; for a composite's MATCH_PARENT / PERCENT size its own
 * children, and for EAST_OF / SOUTH_OF no anchor). Axes left unset keep their current value. Sizes are
 * worked out before positions, and references must be laid out before the sleeks that use them.
 * Type codes: see {@link SL}.
 */
public class SleekLayout {

    /**
     * The sleek whose bounds are written; it is also checked for being a composite and compared
     * with references to find its parent.
     */
    private final Sleek mOwner;

    private final Axis mX = new Axis();
    private final Axis mY = new Axis();
    private final Axis mW = new Axis();
    private final Axis mH = new Axis();

    /**
     * Both runs are optional; null skips the run.
     */
    private ISleekAnimRun mPreApplyRun;
    private ISleekAnimRun mPostApplyRun;

    public SleekLayout(Sleek owner) {
        mOwner = owner;
    }

    // ==================================================================================
    // Setters
    // ==================================================================================

    public SleekLayout x(int type, int margin, Sleek ref) {
        mX.set(type, margin, ref, 1f, null);
        return this;
    }

    public SleekLayout x(int type, int margin, Sleek ref, float percent) {
        mX.set(type, margin, ref, percent, null);
        return this;
    }

    public SleekLayout x(Lay lay) {
        // The Lay's fields are copied in, so one Lay can serve many layouts.
        mX.set(lay);
        return this;
    }

    public SleekLayout y(int type, int margin, Sleek ref) {
        mY.set(type, margin, ref, 1f, null);
        return this;
    }

    public SleekLayout y(int type, int margin, Sleek ref, float percent) {
        mY.set(type, margin, ref, percent, null);
        return this;
    }

    public SleekLayout y(Lay lay) {
        mY.set(lay);
        return this;
    }

    public SleekLayout w(int type, int margin, Sleek ref) {
        mW.set(type, margin, ref, 1f, null);
        return this;
    }

    public SleekLayout w(int type, int margin, Sleek ref, float percent) {
        mW.set(type, margin, ref, percent, null);
        return this;
    }

    public SleekLayout w(Lay lay) {
        mW.set(lay);
        return this;
    }

    public SleekLayout h(int type, int margin, Sleek ref) {
        mH.set(type, margin, ref, 1f, null);
        return this;
    }

    public SleekLayout h(int type, int margin, Sleek ref, float percent) {
        mH.set(type, margin, ref, percent, null);
        return this;
    }

    public SleekLayout h(Lay lay) {
        mH.set(lay);
        return this;
    }

    public SleekLayout setLayPosX(int type, int margin, Sleek ref) {
        return x(type, margin, ref);
    }

    public SleekLayout setLayPosX(int type, int margin, Sleek ref, float percent) {
        return x(type, margin, ref, percent);
    }

    public SleekLayout setLayPosY(int type, int margin, Sleek ref) {
        return y(type, margin, ref);
    }

    public SleekLayout setLayPosY(int type, int margin, Sleek ref, float percent) {
        return y(type, margin, ref, percent);
    }

    public SleekLayout setLaySizeW(int type, int margin, Sleek ref) {
        return w(type, margin, ref);
    }

    public SleekLayout setLaySizeW(int type, int margin, Sleek ref, float percent) {
        return w(type, margin, ref, percent);
    }

    public SleekLayout setLaySizeH(int type, int margin, Sleek ref) {
        return h(type, margin, ref);
    }

    public SleekLayout setLaySizeH(int type, int margin, Sleek ref, float percent) {
        return h(type, margin, ref, percent);
    }

    /** Runs at the start of every layout pass. */
    public SleekLayout setPreApplyRun(ISleekAnimRun preApplyRun) {
        mPreApplyRun = preApplyRun;
        return this;
    }

    /** Runs at the end of every layout pass, after the bounds are set. */
    public SleekLayout setPostApplyRun(ISleekAnimRun postApplyRun) {
        mPostApplyRun = postApplyRun;
        return this;
    }

    // ==================================================================================
    // Layout
    // ==================================================================================

    /**
     * One layout pass: pre-apply run, bounds from the set axes, post-apply run.
     *
     * @param info canvas info; null takes the owner's canvas.
     */
    public void applyLayout(SleekCanvasInfo info) {
        // Resolved once so the runs and the computations see the same info.
        info = infoOrCanvas(info);
        if (mPreApplyRun != null) {
            mPreApplyRun.run(info);
        }
        // With no axis set, only the runs happen and the bounds are left alone.
        if (mX.isSet() || mY.isSet() || mW.isSet() || mH.isSet()) {
            // Sizes come first because several position codes subtract the own size.
            int w = computeW(info);
            int h = computeH(info);
            // An unset axis keeps the owner's current value.
            float x = mX.isSet() ? computePos(mX, info, true, w) : mOwner.getSleekX();
            float y = mY.isSet() ? computePos(mY, info, false, h) : mOwner.getSleekY();
            // Overrides may change what is stored: SleekText keeps its text size for a size of 0
            // or less, and SleekViewText wraps to its text.
            mOwner.setSleekBounds(x, y, w, h);
        }
        if (mPostApplyRun != null) {
            mPostApplyRun.run(info);
        }
    }

    /**
     * The y this layout gives its sleek now, without applying it.
     *
     * @param caller the sleek that asks (not used in the computation)
     * @param info canvas info; null takes the owner's canvas.
     */
    public float computePosY(Sleek caller, SleekCanvasInfo info) {
        info = infoOrCanvas(info);
        if (!mY.isSet()) {
            return mOwner.getSleekY();
        }
        // The height is computed too, since a centred or bottom-anchored y needs it; an unset
        // height gives the current one.
        return computePos(mY, info, false, computeH(info));
    }

    private SleekCanvasInfo infoOrCanvas(SleekCanvasInfo info) {
        if (info != null) {
            return info;
        }
        SleekCanvas canvas = mOwner.getSleekCanvas();
        // Without a canvas a new SleekCanvasInfo is used, so canvas-relative codes get its default
        // values.
        return (canvas != null) ? canvas.drawInfo : new SleekCanvasInfo();
    }

    private int computeW(SleekCanvasInfo info) {
        // The current width is passed for codes a size does not handle.
        return mW.isSet() ? computeSize(mW, info, true, mOwner.getSleekW()) : mOwner.getSleekW();
    }

    private int computeH(SleekCanvasInfo info) {
        return mH.isSet() ? computeSize(mH, info, false, mOwner.getSleekH()) : mOwner.getSleekH();
    }

    private int computeSize(Axis axis, SleekCanvasInfo info, boolean horiz, int current) {
        float canvasSize = horiz ? info.width : info.height;
        switch (axis.type) {
            case SL.ABSOLUTE:
                return axis.margin;
            case SL.MATCH_PARENT:
                // The margin is the whole inset: a 300-wide reference with margin 20 gives 280.
                return (int) (sizeRefSize(axis.ref, info, horiz) - axis.margin);
            case SL.PERCENT:
                // Percent is applied, then the margin: 300 * 0.5 - 10 = 140, and the cast drops
                // any fraction.
                return (int) (sizeRefSize(axis.ref, info, horiz) * axis.percent - axis.margin);
            case SL.PERCENT_CANVAS:
                return (int) (canvasSize * axis.percent - axis.margin);
            default:
                // Position-only codes such as POS_CENTER leave the size as it is.
                return current;
        }
    }

    private float computePos(Axis axis, SleekCanvasInfo info, boolean horiz, int ownSize) {
        if (axis.compute != null) {
            // A computation wins over the type and margin.
            return axis.compute.compute(info);
        }
        float canvasSize = horiz ? info.width : info.height;
        switch (axis.type) {
            case SL.ABSOLUTE:
                return axis.margin;
            case SL.PARENT_LEFT:
            case SL.PARENT_TOP:
                return refPos(axis.ref, horiz) + axis.margin;
            case SL.PARENT_RIGHT:
            case SL.PARENT_BOTTOM:
                // End edge minus own size: ref x 0, ref width 300, own width 100 and margin 10
                // give 190.
                return refPos(axis.ref, horiz) + refSize(axis.ref, info, horiz) - ownSize - axis.margin;
            case SL.POS_CENTER:
                // Ref x 50, ref width 200, own width 100 and margin 0 give 100.
                return refPos(axis.ref, horiz) + (refSize(axis.ref, info, horiz) - ownSize) / 2f + axis.margin;
            case SL.EAST_OF:
            case SL.SOUTH_OF:
                // Without a sibling to follow (null) the sleek starts at the start.
                return axis.ref == null ? axis.margin
                        : refPos(axis.ref, horiz) + refSize(axis.ref, info, horiz) + axis.margin;
            case SL.WEST_OF:
            case SL.NORTH_OF:
                // A null ref counts as 0, so the sleek sits fully before the origin.
                return refPos(axis.ref, horiz) - ownSize - axis.margin;
            case SL.PERCENT_CANVAS:
                // Unlike PERCENT, the value is the start edge, not the centre.
                return canvasSize * axis.percent + axis.margin;
            case SL.PERCENT:
                return refPos(axis.ref, horiz) + refSize(axis.ref, info, horiz) * axis.percent
                        - ownSize / 2f + axis.margin;
            default:
                // Unknown or size-only codes keep the current position.
                return horiz ? mOwner.getSleekX() : mOwner.getSleekY();
        }
    }

    /**
     * A composite's size matched to no reference (null) is its children's (it wraps them, as the
     * text-mode rows do); any other sleek's is the canvas's.
     */
    private float sizeRefSize(Sleek ref, SleekCanvasInfo info, boolean horiz) {
        // Uses right and bottom, the content's extent from 0, not its width or height.
        if (ref == null && mOwner instanceof SleekBaseComposite) {
            RectF content = ((SleekBaseComposite) mOwner).getBounds();
            return horiz ? content.right : content.bottom;
        }
        return refSize(ref, info, horiz);
    }

    /** The canvas and the owner's own parent start at 0 in the owner's coordinates. */
    private float refPos(Sleek ref, boolean horiz) {
        // The owner's position is inside its parent, so the parent's own x and y are not added.
        if (ref == null || ref == mOwner.getSleekParent()) {
            return 0f;
        }
        return horiz ? ref.getSleekX() : ref.getSleekY();
    }

    private float refSize(Sleek ref, SleekCanvasInfo info, boolean horiz) {
        if (ref == null) {
            // Null means the canvas; a parent ref gives its own width and height.
            return horiz ? info.width : info.height;
        }
        return horiz ? ref.getSleekW() : ref.getSleekH();
    }

    // ==================================================================================
    // Axis
    // ==================================================================================

    private static class Axis {
        /** 0 = not set. */
        int type = 0;
        int margin;
        Sleek ref;
        float percent = 1f;
        IComputeFloat compute;

        /**
         * Overwrites every field, so switching the type also clears a previous computation.
         */
        void set(int type, int margin, Sleek ref, float percent, IComputeFloat compute) {
            this.type = type;
            this.margin = margin;
            this.ref = ref;
            this.percent = percent;
            this.compute = compute;
        }

        void set(Lay lay) {
            set(lay.type, lay.margin, lay.ref, lay.percent, lay.compute);
        }

        /**
         * Only the type decides; a computation with type 0 would count as unset.
         */
        boolean isSet() {
            return type != 0;
        }
    }
}
