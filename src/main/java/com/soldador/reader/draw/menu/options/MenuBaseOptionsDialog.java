/*
 * Builds a full-canvas options popup that hangs under a toolbar toggle button. A tap-catching area
 * fills the canvas, and a rounded panel with a title bar and a scroll view sits under the button's
 * right edge, kept inside the canvas width. Subclasses pass in the title and the height of the
 * content area, then add their rows to mScrollView after this constructor returns. When the dialog
 * is added to a canvas it starts a back-press listener and a 200 ms scale-in animation. When it is
 * removed it stops that listener and clears the button's selected state, which the constructor
 * set.
 */
package com.soldador.reader.draw.menu.options;

import android.graphics.Canvas;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.SleekParent;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.pillar.IPillarBackPressed;
import com.soldador.support.pillar.StIPillarBackPressed;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.support.time.StTimestamp;
import com.soldador.ui.main.StMainStyle;

/**
 * Base for the option dialogs; subclasses fill mScrollView, whose height matches the
 * pCenterAreaHeight they pass in.
 */
abstract
class MenuBaseOptionsDialog extends SleekBaseComposite {

    /**
     * Panel width in pixels; subclasses also give each row this width so the rows span the panel
     * exactly.
     */
    static final
    int WIDTH_FIXED = AppPx.fromDip(300);

    /**
     * Height of the title bar, and the unit subclasses use to size their rows and content area.
     */
    static final
    int TOP_AREA_HEIGHT = StMainStyle.DIP_60;

    /**
     * Created only once the dialog is attached, because it is built from mSlkCanvas's activity and
     * UI parent ids. It is removed again on detach, so it is null before the first attach.
     */
    private
    HappeningListener mBackListener;

    /**
     * Package-visible so subclasses can add their rows; it is created in this constructor, so it
     * already exists when the subclass constructor continues.
     */
    SleekNativeScrollView mScrollView;

    /**
     * Kept so the button's unselected state can be restored when the dialog leaves its parent.
     */
    private
    SleekViewButton toggleButton;

    /**
     * pCenterAreaHeight is the height reserved below the title bar; the panel is TOP_AREA_HEIGHT
     * plus this value tall.
     */
    MenuBaseOptionsDialog(final SleekViewButton pToggleButton, final String pDialogTitle, final int pCenterAreaHeight) {

        super(true, 0);
        toggleButton = pToggleButton;
        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);


        // Add listener
        setParentDidAddListener(
                (sleekCanvas, parent) -> {

                    // Menu settings dialog should be dismissed when back button is pressed
                    IPillarBackPressed backHandler = new IPillarBackPressed() {

                        @Override
                        public
                        int backPriority() {

                            return StIPillarBackPressed.getNextBackPriority();
                        }

                        // Never consumes the back action itself
                        @Override
                        public
                        boolean onBackPressed() {

                            // Returning false leaves the back event to other handlers; the dialog
                            // closes through mBackListener instead.
                            return false;
                        }
                    };

                    // Close dialog if back is pressed
                    mBackListener = new HappeningListener(
                            (messageInfo) -> {

                                // The dialog closes here when the back happening fires, and
                                // backHandler is returned as the listener's result.
                                parentRemove(true);
                                return backHandler;
                            },
                            IPillarBackPressed.ON_BACK_PRESSED,
                            mSlkCanvas.getActivityId(),
                            new int[] {mSlkCanvas.getActivityId(), mSlkCanvas.getUiParentId()}
                    ).startListening();

                    // Add animation
                    sleekCanvas.addPreDrawRun(
                            canvasInfo -> {

                                // Deferred to a pre-draw run, so it reads the toggle button's
                                // bounds at that point. The pivot is the button's bottom-right
                                // corner, which is where the panel hangs from.
                                setSleekAnimView(
                                        getScaleAnim(
                                                pToggleButton.getSleekX() + pToggleButton.getSleekW(),
                                                pToggleButton.getSleekY() + pToggleButton.getSleekH()
                                        )
                                );
                            }
                    );
                }
        );

        // Remove listener
        setParentDidRemoveListener(
                (sleekCanvas, parent) -> {

                    // Keeps back presses from reaching a dialog that is no longer shown.
                    Happening.removeListener(mBackListener);
                }
        );


        // The composite covers the whole canvas so the tap-catching area below can span it.
        getLayout().w(SL.W.PERCENT_CANVAS, 0, null, 1.0F).h(SL.H.PERCENT_CANVAS, 0, null, 1.0F);

        // Tapping outside the dialog closes it
        SleekColorArea colorArea = new SleekColorArea(0, true, false, true, false, 0);
        // A tap on this full-size area closes the dialog; only the click action is set, with no
        // press or release feedback.
        colorArea.getTouchHandler().setClickAction(null, null, () -> parentRemove(true));
        colorArea.getLayout().w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);
        addSleek(colorArea);

        // Settings menu
        SleekColorArea backArea = new SleekColorArea(-14540244, true, false, false, false, 0);
        backArea.setRounded(true, StMainStyle.DIP_2);

        // Runs after each layout of the panel and pulls it back inside the canvas. Example: on a
        // 280 px wide canvas, a panel laid out at x 100 with width 300 ends at 400, which exceeds
        // 280, so it becomes x 0 with width 280.
        ISleekAnimRun postApplyLayout = drawViewInfo -> {

            // Make sure dialog doesn't go off bounds
            if (drawViewInfo.width < backArea.getSleekX() + backArea.getSleekW()) {

                backArea.setSleekBounds(
                        0,
                        backArea.getSleekY(),
                        drawViewInfo.width,
                        backArea.getSleekH()
                );
            }
            // Covers a panel pushed past the left edge, for example when the toggle button sits
            // near it; only x changes here and the width is kept.
            if (backArea.getSleekX() < 0) {

                backArea.setSleekBounds(
                        0,
                        backArea.getSleekY(),
                        backArea.getSleekW(),
                        backArea.getSleekH()
                );
            }
        };

        // Right-aligned to the toggle button and placed directly under it; the height is the title
        // bar plus the subclass content area.
        backArea.getLayout().
                x(SL.X.PARENT_RIGHT, 0, pToggleButton).
                y(SL.Y.SOUTH_OF, 0, pToggleButton).
                w(SL.W.ABSOLUTE, WIDTH_FIXED, null).
                h(SL.H.ABSOLUTE, TOP_AREA_HEIGHT + pCenterAreaHeight, null).
                setPostApplyRun(postApplyLayout);
        addSleek(backArea);

        // Title bar laid over the top of the panel, with the same rounding.
        SleekColorArea topArea = new SleekColorArea(-14935002, true, false, false, false, 0);
        topArea.setRounded(true, StMainStyle.DIP_2);
        topArea.getLayout().
                x(SL.X.PARENT_LEFT, 0, backArea).
                y(SL.Y.PARENT_TOP, 0, backArea).
                w(SL.W.MATCH_PARENT, 0, backArea).
                h(SL.H.ABSOLUTE, TOP_AREA_HEIGHT, null);
        addSleek(topArea);

        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        // Inset by PADDING_LARGE on the left and shortened by twice that in width, which leaves
        // equal padding on both sides.
        titleText.getLayout().x(SL.X.PARENT_LEFT, StMainStyle.PADDING_LARGE, topArea).y(SL.Y.PARENT_TOP, 0, topArea)
                .w(SL.W.MATCH_PARENT, StMainStyle.PADDING_LARGE + StMainStyle.PADDING_LARGE, topArea)
                .h(SL.H.MATCH_PARENT, 0, topArea);
        titleText.setTextString(pDialogTitle).setTextColor(-1)
                .setTextAlignInt(0).setTextSize(StMainStyle.DIP_18)
                .setTextLineHeight(StMainStyle.DIP_20).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(titleText);

        // The height offset matches the y offset, so the scroll view fills the panel below the
        // title bar, which is pCenterAreaHeight.
        mScrollView = new SleekNativeScrollView(AppActivity.get(), false, 0);
        mScrollView.getLayout().
                x(SL.X.PARENT_LEFT, 0, backArea).
                y(SL.Y.PARENT_TOP, TOP_AREA_HEIGHT, backArea).
                w(SL.W.MATCH_PARENT, 0, backArea).
                h(SL.H.MATCH_PARENT, TOP_AREA_HEIGHT, backArea);
        addSleek(mScrollView);

        // Marks the toolbar button selected while the dialog exists; onSleekParentRemove clears
        // it.
        toggleButton.setButtonSelected(true);
    }

    // Animation
    private static
    ISleekAnimView getScaleAnim(float pivotX, float pivotY) {

        // The start time is fixed when getScaleAnim is called from the pre-draw run.
        long timestamp = System.currentTimeMillis();

        return new ISleekAnimView() {

            // Scale factor from 0 to 1, shared by the start and end callbacks of the same frame.
            float percent = 0.0F;

            @Override
            public
            void animTickStart(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {

                // Invalidate canvas as long as animation is playing
                canvasInfo.invalidate();

                // Progress over 200 ms: at 100 ms elapsed the scale is 0.5, and at 250 ms it would
                // be 1.25, which is clamped below.
                percent = StTimestamp.elapsedTime(canvasInfo.drawTimestamp, timestamp) / 200F;

                // Set view to animation's end state
                if (percent >= 1.0F) {

                    percent = 1.0F;
                }

                // This save is paired with the restore in animTickEnd, so the scale affects only
                // this dialog's drawing for this frame.
                canvas.save();
                canvas.scale(percent, percent, pivotX, pivotY);
            }

            @Override
            public
            boolean animTickEnd(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {

                canvas.restore();

                // Returning true once full scale is reached ends the animation.
                return percent >= 1.0F;
            }
        };
    }

    @Override
    public
    void onSleekParentRemove(SleekCanvas sleekCanvas, SleekParent parent) {

        super.onSleekParentRemove(sleekCanvas, parent);
        // Undoes the setButtonSelected(true) done in the constructor.
        toggleButton.setButtonSelected(false);
    }
}
