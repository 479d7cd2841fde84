/*
 * A pill-shaped on/off switch: a rounded background with a dot icon that slides between the two
 * ends. setToggled only stores the state and requests a layout. refreshUIstate runs after each
 * layout of the dot and applies the colour, rounding and dot position for that state. A tap flips
 * the state and then runs the click action.
 */
package com.soldador.reader.draw.menu.options;

import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;

/**
 * Toggle-button style widget
 */
class ToggleWidget extends SleekBaseComposite {

    /**
     * The switch's state; refreshUIstate reads it on every layout.
     */
    private boolean mToggled = false;
    /**
     * False until the first layout, so the dot is placed directly once and animated after that.
     */
    private boolean mInitialized = false;

    private SleekColorArea mBgArea;
    private SleekImageIcon mDotIcon;

    ToggleWidget(Runnable pClickAction) {

        super(false, 0);

        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);

        this.mBgArea = new SleekColorArea(-13650024, true, false, true, false, 0);
        this.mBgArea.getLayout().
                w(SL.W.MATCH_PARENT, 0, this).
                h(SL.H.MATCH_PARENT, 0, this);
        // Pressing dims the background alpha to 155 and releasing brings it back to 255, each over
        // 250 ms from the current alpha.
        this.mBgArea.getTouchHandler().setClickAction(
            () -> this.mBgArea.setSleekAnimView(new SAVfade(
                this.mBgArea.getPaint().getAlpha(),
                155,
                250,
                this.mBgArea.getPaint(),
                ISleekDrawView.NO_DRAW
            )),
            () -> this.mBgArea.setSleekAnimView(new SAVfade(
                this.mBgArea.getPaint().getAlpha(),
                255,
                250,
                this.mBgArea.getPaint(),
                ISleekDrawView.NO_DRAW
            )),
            () -> {

                setToggled(!isToggled());
                pClickAction.run();
            }
        );
        addSleek(this.mBgArea);

        this.mDotIcon = new SleekImageIcon(
                AppResources.getBitmap(R.drawable.btn_switch_toggle),
                false, false, false, 0
        );
        // Ties the visual update to layout, so the requestLayout call in setToggled redraws the
        // switch in its new state.
        this.mDotIcon.getLayout().
            setPostApplyRun(drawViewInfo -> refreshUIstate());

        addSleek(this.mDotIcon);
    }

    private
    void refreshUIstate() {

        // Background color
        if (isToggled()) {

            this.mBgArea.getPaint().setColor(-13650024);
        } else {

            this.mBgArea.getPaint().setColor(-11645089);
        }

        // Background shape
        this.mBgArea.setRounded(
            true,
            (int) (mBgArea.getSleekH() / 2.0F)
        );

        // Animate toggle-button dot
        final float dotExtraPadding = mDotIcon.getSleekW() / 3F;

        // Example with a 40 px background and an 18 px dot: the padding is 6, so on gives 40 - 18
        // + 6 = 28 and off gives -6. The dot overhangs each end by a third of its width.
        final float dotTargetX = isToggled() ?
            mBgArea.getSleekW() - mDotIcon.getSleekW() + dotExtraPadding
            : - dotExtraPadding;

        // The first layout places the dot directly and centres it vertically, with no slide
        // animation.
        if (!mInitialized) {

            mInitialized = true;
            mDotIcon.setSleekBounds(
                dotTargetX,
                UtilSleekLayout.getAlignCenterVert(mDotIcon.getSleekH(), 0, mBgArea.getSleekH()),
                mDotIcon.getSleekW(),
                mDotIcon.getSleekH()
            );
        } else {

            // Later changes slide the dot from its current x to the target over 200 ms.
            mDotIcon.setSleekAnimView(new SAVtransX(
                mDotIcon.getSleekX(),
                dotTargetX,
                200L,
                ISleekDrawView.NO_DRAW
            ));
        }
    }

    boolean isToggled() {
        return mToggled;
    }

    void setToggled(boolean pToggled) {
        this.mToggled = pToggled;

        // Before the widget is attached only the flag changes; the first layout after attaching
        // applies it.
        if (addedToParent) {
            requestLayout();
        }
    }
}
