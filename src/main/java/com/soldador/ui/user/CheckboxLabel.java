/*
 * Builds one row made of a checkmark icon and a grey label to its right. The icon is centred
 * vertically within one text line, and the text starts a small gap after the icon's width.
 */
package com.soldador.ui.user;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.image.SleekBaseIcon;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.main.StMainStyle;

public class CheckboxLabel extends SleekBaseComposite {

    public CheckboxLabel(final String labelText, final SleekParam sleekParams) {
        super( sleekParams );

        final SleekBaseIcon checkmarkIcon = new SleekBaseIcon(
                AppResources.getBitmap(R.drawable.checkmark),
                SleekParam.DEFAULT
        );
        // The offset is half the space left over in one text line. For example, a line height of
        // 30 and an icon height of 20 give (30 - 20) / 2 = 5. The division is done in float and
        // then truncated to int. If the icon is taller than the line, the offset is negative.
        checkmarkIcon.getLayout().y(
                SL.Y.ABSOLUTE,
                (int) (
                        ((float)
                                (StMainStyle.USER_AUTH_CHECKMARK_TEXT_LINE_HEIGHT - checkmarkIcon.getSleekH())
                        ) / 2.0f
                ),
                checkmarkIcon
        );
        addSleek(checkmarkIcon);

        final SleekViewText labelTextView = new SleekViewText(
                SleekParam.DEFAULT);
        labelTextView.setTextString( labelText )
                .setTextColor(0xFF8F8F8F)
                .setTextSize(StMainStyle.USER_AUTH_CHECKMARK_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_CHECKMARK_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_REGULAR)
                .setTextAlignInt( 0 )
                .setWrapWidth(true)
                .initText();
        // The label starts at the icon's width plus DIP_6, so it never overlaps the icon. Its
        // height is exactly one text line, so the icon centring above lines up with it.
        labelTextView.setSleekBounds(
                checkmarkIcon.getSleekW() + StMainStyle.DIP_6,
                0.0f,
                StMainStyle.DIP_400,
                StMainStyle.USER_AUTH_CHECKMARK_TEXT_LINE_HEIGHT
        );
        addSleek( labelTextView );
    }

}
