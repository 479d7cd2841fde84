/*
 * A tappable menu row made of a press-highlight background, an icon on the left and a title to its
 * right. Pressing fades the highlight in, releasing fades it out, and a click runs the supplied
 * action. setTitleText lets the owner change the label after creation, as the favorite row in
 * MenuMoreOptionsDialog does.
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

public
class MenuOptionItem extends SleekBaseComposite {

    /**
     * Kept as a field so setTitleText can change the label later.
     */
    private
    SleekViewText titleText;

    MenuOptionItem(
            final String pOptionTitle,
            Bitmap titleOptionIconBitmap,
            Bitmap pressOptionIconBitmap,
            Runnable pClickAction
    ) {

        super(false, 0);
        setDimensionIgnoreBounds(true);
        setLoadOnAdd(true);

        // Background
        SleekColorArea backArea = new SleekColorArea(-12566451, true, false, true, false, 0);
        // The highlight starts fully transparent and becomes visible only while the row is
        // pressed.
        backArea.getPaint().setAlpha(0);
        backArea.getLayout().w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);

        // Each 250 ms fade starts from the current alpha, so a release during a fade-in turns back
        // from wherever the fade had reached.
        backArea.getTouchHandler().setClickAction(
                () -> backArea.setSleekAnimView(new SAVfade(
                        backArea.getPaint().getAlpha(),
                        255,
                        250,
                        backArea.getPaint(),
                        ISleekDrawView.NO_DRAW
                )),
                () -> backArea.setSleekAnimView(new SAVfade(
                        backArea.getPaint().getAlpha(),
                        0,
                        250,
                        backArea.getPaint(),
                        ISleekDrawView.NO_DRAW
                )),
                pClickAction
        );

        addSleek(backArea);

        // Icon
        SleekViewButton optionIcon = new SleekViewButton(
                titleOptionIconBitmap,
                pressOptionIconBitmap,
                false,
                false,
                false,
                0
        );
        // The icon is inset by PADDING_SMALL from the left and centred vertically on the row.
        optionIcon.getLayout().
                x(SL.X.ABSOLUTE, StMainStyle.PADDING_SMALL, null).
                y(SL.Y.POS_CENTER, 0, backArea);
        addSleek(optionIcon);

        // Title
        titleText = new SleekViewText(true, false, false, 0);
        // The width offset uses the icon width as it is at construction, plus PADDING_LARGE.
        titleText.getLayout().
                x(SL.X.EAST_OF, StMainStyle.PADDING_SMALL, optionIcon).y(SL.Y.ABSOLUTE, 0, null).
                w(SL.W.MATCH_PARENT, optionIcon.getSleekW() + StMainStyle.PADDING_LARGE, backArea).
                h(SL.H.MATCH_PARENT, 0, backArea);

        titleText.setTextString(pOptionTitle).setTextColor(-1).
                setTextAlignInt(0).setTextSize(StMainStyle.DIP_18).
                setTextLineHeight(StMainStyle.DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR).
                initText()
        ;

        addSleek(this.titleText);
    }

    public
    void setTitleText(String pnewOptionName) {

        // Runs initText again after changing the string, as the constructor does after setting the
        // first title.
        titleText.setTextString(pnewOptionName).initText();
    }
}
