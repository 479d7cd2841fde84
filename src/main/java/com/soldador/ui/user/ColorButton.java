/*
 * Builds a pill-shaped button from three layers added in this order: a filled background, a label,
 * and a transparent touch layer over both. Pressing the touch layer fades it to a dark tint, and
 * releasing fades it back. The click runs the caller's runnable. The background and the touch
 * layer fill the composite. After each layout pass, each gets a corner radius of half its own
 * height, which makes the ends fully round.
 */
package com.soldador.ui.user;

import android.graphics.Paint;

import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

public class ColorButton extends SleekBaseComposite {

    /**
     * Kept as a field so that getBgAreaPaint can still reach the background after construction.
     */
    private SleekColorArea mBgArea;
    
    public ColorButton(final SleekParam sleekParams, final String text, final boolean capitalize, final int bgColor, final int textColor, final Runnable buttonRunnable) {
        super( sleekParams );
        setDimensionIgnoreBounds(true);
        mBgArea = new SleekColorArea(
                bgColor,
                true,
                SleekParam.DEFAULT
        );
        mBgArea.getLayout()
                .w(SL.W.MATCH_PARENT, 0, this)
                .h(SL.H.MATCH_PARENT, 0, this)
                .setPostApplyRun(sleekCanvasInfo -> mBgArea.setRounded(true, (int) (mBgArea.getSleekH() / 2.0f)));
        addSleek(mBgArea );

        // Locale.ENGLISH keeps the uppercasing independent of the device language, for example of
        // the Turkish dotted i. If text is null and capitalize is true, this call throws.
        final String upperText = capitalize ? text.toUpperCase(Locale.ENGLISH) : text;
        final SleekViewText buttonText = new SleekViewText(SleekParam.DEFAULT);
        buttonText.setTextString(upperText)
                .setTextColor(textColor)
                .setTextSize(StMainStyle.USER_AUTH_BUTTON_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_BUTTON_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setTextAlignInt(2)
                .initText();
        // The label is sized to the background, so its alignment applies across the whole button
        // face.
        buttonText.getLayout()
                .w(SL.W.MATCH_PARENT, 0, mBgArea)
                .h(SL.H.MATCH_PARENT, 0, mBgArea);
        addSleek(buttonText);

        // Colour 0 is fully transparent, so this layer is invisible until pressed. It is the only
        // touchable layer and is added last, over the label.
        final SleekColorArea touchableArea = new SleekColorArea(
                0,
                true,
                SleekParam.DEFAULT_TOUCHABLE
        );
        // The first animation tints toward 0x33000000 and the second fades back to 0, each over
        // 350 ms. Each starts from the paint's current colour, so a quick press and release
        // continues from wherever the previous fade stopped.
        touchableArea.getTouchHandler().setClickAction(
                () -> touchableArea.setSleekAnimView(
                        new SAVpercent(
                                350,
                                false,
                                System.currentTimeMillis(),
                                SAVpercent.getAnimColors(
                                        touchableArea.getPaint(),
                                        touchableArea.getPaint().getColor(),
                                        0x33000000
                                ),
                                ISleekDrawView.NO_DRAW
                        )
                ),
                () -> touchableArea.setSleekAnimView(
                        new SAVpercent(
                                350,
                                false,
                                System.currentTimeMillis(),
                                SAVpercent.getAnimColors(
                                        touchableArea.getPaint(),
                                        touchableArea.getPaint().getColor(),
                                        0
                                ),
                                ISleekDrawView.NO_DRAW
                        )
                ),
                buttonRunnable
        );
        touchableArea.getLayout()
                .w(SL.W.MATCH_PARENT, 0, this)
                .h(SL.H.MATCH_PARENT, 0, this)
                .setPostApplyRun(sleekCanvasInfo -> touchableArea.setRounded(true, (int) (touchableArea.getSleekH() / 2.0f)));
        addSleek(touchableArea);
    }

    /**
     * Returns the background's live paint, so changing its colour recolours the button.
     */
    public Paint getBgAreaPaint() {
        return mBgArea.getPaint();
    }
}
