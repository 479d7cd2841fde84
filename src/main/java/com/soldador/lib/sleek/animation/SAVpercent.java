/*
 * Percent-driven animation. SAVtimed computes p each frame, and tickStart optionally eases it. The
 * same value goes to percentDrawStart before the sleek draws and to percentDrawEnd after. Two
 * factories build common PercentDrawView implementations. One blends an ARGB colour channel by
 * channel. The other tweens a target's rect, captured on its first frame.
 */
package com.soldador.lib.sleek.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.contract.ISleekDrawView;

/**
 * Hands the share p (0..1) of the duration passed since a start time to a {@link PercentDrawView}:
 * percentDrawStart before the sleek is drawn and percentDrawEnd after it, with the same p. The last
 * frame gets p == 1 exactly; then the done view runs and the animation ends.
 */
public class SAVpercent extends SAVtimed {

    /**
     * Draws one frame of a percent animation around the sleek's own drawing.
     */
    public interface PercentDrawView {
        void percentDrawStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info);

        void percentDrawEnd(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info);
    }

    private final boolean mDecelerate;
    private final PercentDrawView mPercentDrawView;
    /**
     * Stored by tickStart so that tickEnd passes exactly the same eased value instead of easing
     * again.
     */
    private float mEasedPercent;

    /**
     * @param decelerate eases p out (fast start, slow end) instead of running it linearly.
     * @param startTimestamp start time in ms (System.currentTimeMillis() or a frame's drawTimestamp).
     */
    public SAVpercent(long duration, boolean decelerate, long startTimestamp, PercentDrawView percentDrawView,
                      ISleekDrawView doneView) {
        super(duration, startTimestamp, doneView);
        mDecelerate = decelerate;
        mPercentDrawView = percentDrawView;
    }

    @Override
    void tickStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        // Quadratic ease-out 1 - (1 - p)^2: p 0.5 gives 0.75 and p 0.9 gives 0.99; p 1 is passed
        // through unchanged.
        mEasedPercent = mDecelerate && percent < 1f ? 1f - (1f - percent) * (1f - percent) : percent;
        mPercentDrawView.percentDrawStart(mEasedPercent, sleek, canvas, info);
    }

    @Override
    void tickEnd(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
        mPercentDrawView.percentDrawEnd(mEasedPercent, sleek, canvas, info);
    }

    // ============================================================================================
    // Ready-made percent views
    // ============================================================================================

    /**
     * Turns the paint's colour from one ARGB colour to another, channel by channel.
     */
    public static PercentDrawView getAnimColors(final Paint paint, final int fromColor, final int toColor) {
        return new PercentDrawView() {
            @Override
            public void percentDrawStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
                // The colour is recomputed from the fixed endpoints every frame, so the paint's
                // current colour plays no part in it.
                paint.setColor(interpolateColor(fromColor, toColor, percent));
            }

            @Override
            public void percentDrawEnd(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
            }
        };
    }

    /**
     * Moves and resizes the given sleek from its rect at the first frame to the given rect.
     *
     * @param onStart true sets the rect before the animated sleek is drawn, false after it.
     */
    public static PercentDrawView getAnimBounds(final Sleek target, final float x, final float y, final int w, final int h,
                                                final boolean onStart) {
        return new PercentDrawView() {
            // Holds the target's x, y, w and h, captured on the first frame, so the tween starts
            // from wherever the target is then rather than when this view was built.
            private float[] mFrom;

            @Override
            public void percentDrawStart(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
                if (mFrom == null) {
                    mFrom = new float[]{target.getSleekX(), target.getSleekY(), target.getSleekW(), target.getSleekH()};
                }
                // When target is the animated sleek itself, onStart decides whether this frame
                // draws it at the new rect or at the previous one.
                if (onStart) {
                    apply(percent);
                }
            }

            @Override
            public void percentDrawEnd(float percent, Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
                if (!onStart) {
                    apply(percent);
                }
            }

            private void apply(float percent) {
                // Width and height are rounded: from w 100 to 151 at p 0.5 gives 125.5, which
                // becomes 126.
                target.setSleekBounds(interpolate(mFrom[0], x, percent), interpolate(mFrom[1], y, percent),
                        Math.round(interpolate(mFrom[2], w, percent)), Math.round(interpolate(mFrom[3], h, percent)));
                // The target's own layout and its children follow the new rect.
                if (target instanceof SleekBase) {
                    ((SleekBase) target).requestLayout();
                }
            }
        };
    }

    /**
     * Blends each 8-bit channel separately at shifts 0, 8, 16 and 24 (blue, green, red, alpha in
     * ARGB), so no channel carries into its neighbour. Example: red 0x00 to 0xFF at p 0.5 gives
     * 127.5, which rounds to 0x80.
     */
    private static int interpolateColor(int fromColor, int toColor, float percent) {
        int color = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int from = (fromColor >>> shift) & 0xFF;
            int to = (toColor >>> shift) & 0xFF;
            color |= (Math.round(interpolate(from, to, percent)) & 0xFF) << shift;
        }
        return color;
    }
}
