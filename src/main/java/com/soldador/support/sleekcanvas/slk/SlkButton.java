/*
 * Builds a button from child views: a rounded full-size background area that takes the touches, an
 * optional inset inner area, an on and an off icon, and an optional text label. Only one icon is
 * attached at a time. The background area's touch callbacks drive setButtonPressed, which swaps
 * the icons and the background and label colours; its final callback runs the stored click action.
 * setButtonText creates the label on its first call and moves both icons to the left edge, with
 * the label placed after them. When wrapping is on, onSleekCanvasResize sizes the whole button to
 * the measured label.
 */
package com.soldador.support.sleekcanvas.slk;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.lib.sleek.layout.SleekLayout;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;

public class SlkButton extends SleekBaseComposite {

    /**
     * Shared by the background area and the inner area so their corners match.
     */
    protected int mRoundedRadius;

    protected SleekColorArea mBgArea;
    protected int mBgColorOn;
    protected int mBgColorOff;

    protected SleekColorArea mBgAreaInner;
    /**
     * -1 means no inner area; getButtonLabelMargin tests this to decide whether to add the frame
     * to the margins.
     */
    protected int mInnerBgFrameSize = -1;

    protected SleekImageIcon mIconOn;
    protected SleekImageIcon mIconOff;

    protected SleekViewText buttonLabel;
    protected int mButtonLabelColor;
    private int mButtonLabelMargin;

    /**
     * Starts true so the constructor's final setButtonPressed(false) gets past the same-state
     * check and attaches the off icon and colours. Starting false would leave no icon attached and
     * the background in its initial colour.
     */
    protected boolean mButtonPressed = true;

    protected Runnable mClickAction;

    /**
     * Set only by the first setButtonText call.
     */
    protected boolean mWrapText = false;

    // --- #constructor --- //
    public SlkButton(boolean isScrollingView, int touchPriority,
                     int roundedRadius,
                     Bitmap onIconBitmap, int bgColorOn,
                     Bitmap offIconBitmap, int bgColorOff,
                     int innerBgFrameSize, int innerBgColor) {
        super(isScrollingView, touchPriority);
        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);
        setUnloadOnRemove(true);

        mRoundedRadius = roundedRadius;

        mBgColorOn = bgColorOn;
        mBgColorOff = bgColorOff;
        // Must come before the inner area and the icons, because both lay out relative to mBgArea.
        addBgArea();

        // -1, which the shorter constructor passes, skips the inner area; 0 still creates one with
        // no inset.
        if(innerBgFrameSize > -1) {
            setButtonInnerBgArea(innerBgFrameSize, innerBgColor);
        }

        initIcons(onIconBitmap, offIconBitmap);

        setButtonPressed(false);
    }

    public SlkButton(boolean isScrollingView, int touchPriority,
                     int roundedRadius,
                     Bitmap onIconBitmap, int bgColorOn,
                     Bitmap offIconBitmap, int bgColorOff) {
        this(isScrollingView, touchPriority, roundedRadius,
                onIconBitmap, bgColorOn, offIconBitmap, bgColorOff, -1, -1);
    }

    // --- #init --- //
    private void addBgArea() {
        // The initial colour is replaced by mBgColorOff when the constructor ends with
        // setButtonPressed(false).
        mBgArea = new SleekColorArea(0x99000000, false, true, true, false, 0);
        mBgArea.setRounded(true, mRoundedRadius);
        mBgArea.getTouchHandler().setClickAction(
                () -> setButtonPressed(true),
                () -> setButtonPressed(false),
                () -> {
                    // mClickAction is read when the click happens, so setClickAction may be called
                    // after construction; a null action does nothing.
                    if(mClickAction != null) {
                        mClickAction.run();
                    }
                }
        );
        mBgArea.getLayout()
                .w(SL.W.MATCH_PARENT, 0, this)
                .h(SL.H.MATCH_PARENT, 0, this);
        addSleek(mBgArea);
    }

    private void setButtonInnerBgArea(int frameSize, int innerBgColor) {
        mInnerBgFrameSize = frameSize;
        mBgAreaInner = new SleekColorArea(innerBgColor, false, true, false, false, 0);
        mBgAreaInner.setRounded(true, mRoundedRadius);
        // Offset by the frame size on the left and top, with twice the frame size passed to width
        // and height, one frame for each side.
        mBgAreaInner.getLayout()
                .x(SL.X.PARENT_LEFT, mInnerBgFrameSize, mBgArea)
                .y(SL.Y.PARENT_TOP, mInnerBgFrameSize, mBgArea)
                .w(SL.W.MATCH_PARENT, mInnerBgFrameSize * 2, mBgArea)
                .h(SL.H.MATCH_PARENT, mInnerBgFrameSize * 2, mBgArea);
        addSleek(mBgAreaInner);
    }

    /**
     * Icon width is taken from the off icon. With margin 8, frame 2 and icon width 24, this gives
     * 10 + 24 = 34.
     */
    private int getButtonLabelMarginLeft() {
        return getButtonLabelMargin() + mIconOff.getSleekW();
    }

    private int getButtonLabelMargin() {
        if (mInnerBgFrameSize > -1) {
            return mButtonLabelMargin + mInnerBgFrameSize;
        } else {
            return mButtonLabelMargin;
        }
    }

    protected void initIcons(Bitmap onBitmap, Bitmap offBitmap) {
        mIconOn = new SleekImageIcon(onBitmap, false, false, false, 0);
        // The icons are centred on the background and not added here; setButtonPressed attaches
        // one of them.
        mIconOn.getLayout()
                .x(SL.X.POS_CENTER, 0, mBgArea)
                .y(SL.Y.POS_CENTER, 0, mBgArea);

        mIconOff = new SleekImageIcon(offBitmap, false, false, false, 0);
        mIconOff.getLayout()
                .x(SL.X.POS_CENTER, 0, mBgArea)
                .y(SL.Y.POS_CENTER, 0, mBgArea);
    }

    public SleekViewText getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonText(int buttonLabelMargin, String textString, int textSize, int textColor,
                              Typeface textTypeface) {
        setButtonText(false, buttonLabelMargin, textString, textSize, textColor, textTypeface);
    }

    public void setButtonText(boolean wrapText, int buttonLabelMargin, String textString, int textSize, int textColor,
                              Typeface textTypeface) {
        // A later call only restyles the existing label.
        boolean isReset = true;
        if (buttonLabel == null) {
            buttonLabel = new SleekViewText(true, false,
                    false, 0);
            isReset = false;
        }
        mButtonLabelColor = textColor;
        buttonLabel.setTextString(textString)
                .setTextSize(textSize)
                .setTextLineHeight(textSize)
                .setTextColor(textColor)
                .setTextTypeface(textTypeface)
                .setTextAlignInt(0)
                .initText();
        // Runs only on the first call, so wrapText and buttonLabelMargin are ignored afterwards
        // and the layout stays as first set.
        if (!isReset) {
            mWrapText = wrapText;
            mButtonLabelMargin = buttonLabelMargin;

            buttonLabel.setWrapWidth(wrapText);
            // With margin 8, frame 2 and icon width 24, the label starts 34 + 8 = 42 from the
            // left, and 34 + 8 + 8 + 10 = 60 is passed to the width.
            buttonLabel.getLayout()
                    .x(SL.X.PARENT_LEFT, getButtonLabelMarginLeft() + mButtonLabelMargin, mBgArea)
                    .y(SL.Y.POS_CENTER, 0, mBgArea)
                    .w(SL.W.MATCH_PARENT, getButtonLabelMarginLeft()
                            + mButtonLabelMargin + mButtonLabelMargin
                            + getButtonLabelMargin(), mBgArea)
                    .h(SL.H.MATCH_PARENT, 0, mBgArea);
            addSleek(buttonLabel);

            // Moves the icons from the centre to the left margin and requests a layout so the new
            // position takes effect.
            mIconOn.getLayout()
                    .x(SL.X.PARENT_LEFT, getButtonLabelMargin(), mBgArea)
                    .y(SL.Y.POS_CENTER, 0, mBgArea);
            mIconOn.requestLayout();

            mIconOff.getLayout()
                    .x(SL.X.PARENT_LEFT, getButtonLabelMargin(), mBgArea)
                    .y(SL.Y.POS_CENTER, 0, mBgArea);
            mIconOff.requestLayout();
        }
    }

    @Override
    public void onSleekCanvasResize(SleekCanvasInfo sleekCanvasInfo) {
        super.onSleekCanvasResize(sleekCanvasInfo);
        // The first resize measures the label. The button width is then fixed to fit it, and a
        // second resize lays the children out against that width.
        if (mWrapText) {
            SleekLayout layout = getLayout();
            // With label width 100, margin 8, frame 2 and icon width 24: 100 + 34 + 10 + 8 + 8 =
            // 160.
            layout.w(SL.W.ABSOLUTE
                    , buttonLabel.getSleekW()
                            + getButtonLabelMarginLeft()
                            + getButtonLabelMargin()
                            + mButtonLabelMargin
                            + mButtonLabelMargin, null);
            super.onSleekCanvasResize(sleekCanvasInfo);
        }
    }

    // --- #control --- //
    public void setClickAction(Runnable runnable) {
        mClickAction = runnable;
    }

    protected void setButtonPressed(boolean pressed) {
        // The early return keeps repeated calls from removing and re-adding icons or resetting
        // colours.
        if(mButtonPressed == pressed) {
            return;
        }
        mButtonPressed = pressed;
        if(pressed) {
            removeSleek(mIconOff);
            addSleek(mIconOn);

            mBgArea.getPaint().setColor(mBgColorOn);
            if (buttonLabel != null) {
                buttonLabel.getTextPaint().setColor(mBgColorOn);
            }
        } else {
            removeSleek(mIconOn);
            addSleek(mIconOff);

            mBgArea.getPaint().setColor(mBgColorOff);
            if (buttonLabel != null) {
                // On release the label returns to the colour saved by setButtonText.
                buttonLabel.getTextPaint().setColor(mButtonLabelColor);
            }
        }
    }

}
