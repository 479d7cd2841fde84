/*
 * Builds a text-only button. A transparent background fills the composite, and a touchable label
 * fills that background. On press the label's text colour animates to colorPressed, and on release
 * it goes back to colorDefault. The click runs the caller's runnable. Unlike ColorButton, the
 * label itself handles touch, so only the text colour reacts.
 */
package com.soldador.ui.user;

import com.soldador.lib.sleek.animation.SAVpercent;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.ui.main.StMainStyle;

public class TextButton extends SleekBaseComposite {

    public TextButton(SleekParam params, String buttonTextStr, final int colorDefault, final int colorPressed, Runnable buttonRunnable) {
        super(params);

        setDimensionIgnoreBounds(true);

        // Background area
        final SleekColorArea bgColorArea = new SleekColorArea(0, true, SleekParam.DEFAULT);
        // Colour 0 leaves this area transparent. It serves as the layout reference the label is
        // matched to.
        bgColorArea.getLayout().w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this);
        addSleek(bgColorArea);

        // Text
        final SleekViewText buttonTextView = new SleekViewText(SleekParam.DEFAULT_TOUCHABLE);
        buttonTextView.setTextString( buttonTextStr )
                .setTextColor(colorDefault)
                .setTextSize(StMainStyle.USER_AUTH_BUTTON_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_BUTTON_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setTextAlignInt(2)
                .initText();
        // Both animations run for 350 ms and start from the text paint's current colour. A release
        // during a press fade therefore continues from the partly changed colour rather than
        // jumping.
        buttonTextView.getTouchHandler().setClickAction(
                () -> buttonTextView.setSleekAnimView(
                        new SAVpercent(
                                350, false, System.currentTimeMillis(),
                                SAVpercent.getAnimColors(buttonTextView.getTextPaint(), buttonTextView.getTextPaint().getColor(), colorPressed),
                                ISleekDrawView.NO_DRAW
                        )
                ),
                () -> buttonTextView.setSleekAnimView(
                        new SAVpercent(
                                350, false, System.currentTimeMillis(),
                                SAVpercent.getAnimColors(buttonTextView.getTextPaint(), buttonTextView.getTextPaint().getColor(), colorDefault),
                                ISleekDrawView.NO_DRAW
                        )
                ),
                buttonRunnable
        );
        // Matching the label to the background makes the whole button area touchable, not just the
        // glyphs.
        buttonTextView.getLayout()
                .w(SL.W.MATCH_PARENT, 0, bgColorArea)
                .h(SL.H.MATCH_PARENT, 0, bgColorArea);
        addSleek(buttonTextView);
    }

}
