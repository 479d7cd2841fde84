/*
 * A menu row with an icon, a title, a body text, a divider line and a ToggleWidget switch on the
 * right. The on/off state lives in the ToggleWidget, which starts from pToggleInitValue. Tapping
 * the row flips the switch and runs pClickAction. Tapping the switch itself does the same through
 * ToggleWidget's own handler, so both paths keep the switch and the caller's action in step.
 */
package com.soldador.reader.draw.menu.options;

import android.graphics.Bitmap;

import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

class MenuOptionToggle extends SleekBaseComposite {

    MenuOptionToggle(
            final String pToggleTitle,
            final String pTextTitle,
            final boolean pToggleInitValue,
            final Bitmap pOptionIcon,
            final Bitmap pOptionPressIcon,
            final Runnable pClickAction
    ) {

        super(false, 0);
        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);

        // Created first because the row's click handler below refers to it.
        ToggleWidget toggle = new ToggleWidget(pClickAction);

        // Background
        SleekColorArea backArea = new SleekColorArea(-12566451, true, false, true, false, 0);
        // A hidden highlight that shows only while the row is pressed.
        backArea.getPaint().setAlpha(0);
        backArea.getLayout().w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);
        // Unlike in MenuOptionItem, these 250 ms fades start from fixed values: 0 on press and 255
        // on release.
        backArea.getTouchHandler().setClickAction(
                () -> backArea.setSleekAnimView(new SAVfade(
                        0,
                        255,
                        250,
                        backArea.getPaint(),
                        ISleekDrawView.NO_DRAW
                )),
                () -> backArea.setSleekAnimView(new SAVfade(
                        255,
                        0,
                        250,
                        backArea.getPaint(),
                        ISleekDrawView.NO_DRAW
                )),
                () -> {

                    // Flips the switch before running the action. The action takes no argument;
                    // callers such as MenuViewOptionsDialog change their own setting inside it.
                    toggle.setToggled(!toggle.isToggled());
                    pClickAction.run();
                }
        );
        addSleek(backArea);

        // View options divider line.
        SleekColorArea dividerLineArea = new SleekColorArea(-14935002, true, false, false, false, 0);
        dividerLineArea.getLayout().w(SL.W.MATCH_PARENT, 0, backArea).h(SL.H.ABSOLUTE, StMainStyle.DIP_1, null);
        addSleek(dividerLineArea);

        // Icon
        SleekViewButton toggleContentIconView = new SleekViewButton(
                pOptionIcon,
                pOptionPressIcon,
                false,
                false,
                false,
                0
        );
        toggleContentIconView.getLayout().
                x(SL.X.ABSOLUTE, StMainStyle.PADDING_SMALL, null).
                y(SL.Y.ABSOLUTE, StMainStyle.PADDING_SMALL, null);
        addSleek(toggleContentIconView);

        // Toggle Sleek UI
        toggle.setToggled(pToggleInitValue);
        // Right-aligned inside the row with PADDING_LARGE, centred vertically on the icon, and
        // sized DIP_40 by DIP_16.
        toggle.getLayout().
                x(SL.X.PARENT_RIGHT, StMainStyle.PADDING_LARGE, backArea).
                y(SL.Y.POS_CENTER, 0, toggleContentIconView).
                w(SL.W.ABSOLUTE, StMainStyle.DIP_40, null).
                h(SL.H.ABSOLUTE, StMainStyle.DIP_16, null);
        addSleek(toggle);

        // Title
        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        // Placed beside the icon and level with its top. The width offset of three icon widths
        // plus four small paddings keeps the title clear of the switch on the right.
        titleText.getLayout().
                x(SL.X.EAST_OF, StMainStyle.PADDING_SMALL, toggleContentIconView).
                y(SL.Y.PARENT_TOP, 0, toggleContentIconView).
                w(
                        SL.W.MATCH_PARENT,
                        toggleContentIconView.getSleekW() * 3 + StMainStyle.PADDING_SMALL * 4,
                        backArea
                ).
                h(SL.H.MATCH_PARENT, 0, toggleContentIconView);
        titleText.setTextString(pToggleTitle).setTextColor(-1).
                setTextAlignInt(0).setTextSize(StMainStyle.DIP_18).
                setTextLineHeight(StMainStyle.DIP_20).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR).initText()
        ;
        addSleek(titleText);

        // Body text
        SleekViewText subtitleText = new SleekViewText(true, false, false, 0);
        // Starts under the icon; the height offset of the icon height plus three small paddings
        // takes away the space used above it.
        subtitleText.getLayout().
                x(SL.X.ABSOLUTE, StMainStyle.PADDING_SMALL, null).
                y(SL.Y.SOUTH_OF, StMainStyle.PADDING_SMALL, toggleContentIconView).
                w(SL.W.MATCH_PARENT, StMainStyle.PADDING_SMALL + StMainStyle.PADDING_SMALL, backArea).
                h(SL.H.MATCH_PARENT, toggleContentIconView.getSleekH() + StMainStyle.PADDING_SMALL * 3, backArea);
        subtitleText.setTextString(pTextTitle).setTextColor(-1).
                setTextAlignInt(0).setTextSize(StMainStyle.DIP_16).
                setTextLineHeight(StMainStyle.DIP_20).
                setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR).initText();
        addSleek(subtitleText);
    }
}
