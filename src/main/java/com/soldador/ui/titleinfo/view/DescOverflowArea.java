/*
 * Draws the "view more" strip that sits over the last line of a collapsed description. The strip
 * has a white lower half with a grey top border line, and a centred rounded pill with a border
 * that holds the uppercase label. The constructor creates all the children once, and
 * setSleekBounds recomputes their geometry every time the area is given new bounds, including
 * remeasuring the label.
 */
package com.soldador.ui.titleinfo.view;

import android.graphics.Color;
import android.graphics.Paint;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

public class DescOverflowArea extends SleekBaseComposite {

    private SleekColorArea bgArea;
    private SleekViewText titleLabel;
    private SleekColorArea textBgArea;
    private SleekColorArea textBgAreaBorder;
    private SleekColorArea coverArea;
    private SleekColorArea coverAreaBorder;

    public DescOverflowArea(SleekParam sleekParam) {
        super(sleekParam);
        setLoadOnAdd(true);
        setDimensionIgnoreBounds(true);

        bgArea = new SleekColorArea(Color.TRANSPARENT, false, SleekParam.DEFAULT);
        addSleek(bgArea);
        coverArea = new SleekColorArea(Color.WHITE, false, SleekParam.DEFAULT);
        addSleek(coverArea);
        coverAreaBorder = new SleekColorArea(0xffc8c8c8, false, SleekParam.DEFAULT);
        addSleek(coverAreaBorder);
        textBgArea = new SleekColorArea(Color.WHITE, false, SleekParam.DEFAULT);
        addSleek(textBgArea);
        textBgAreaBorder = new SleekColorArea(0xffc8c8c8, true, SleekParam.DEFAULT);
        textBgAreaBorder.getPaint().setStyle(Paint.Style.STROKE);
        textBgAreaBorder.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        addSleek(textBgAreaBorder);

        titleLabel = new SleekViewText(SleekParam.FIXED_DEFAULT);
        titleLabel
                .setTextString(AppResources.getString(R.string.magazine_info_view_more).toUpperCase(Locale.ENGLISH))
                .setTextColor(0xffb0b0b0)
                .setTextSize(StMainStyle.TITLE_INFO_VIEW_MORE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.TITLE_INFO_VIEW_MORE_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_BOLD)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setWrapWidth(true);
        addSleek(titleLabel);
    }

    @Override
    public void setSleekBounds(float sleekX, float sleekY, int sleekW, int sleekH) {
        super.setSleekBounds(sleekX, sleekY, sleekW, sleekH);

        int bgStroke = StMainStyle.DIP_1;
        // bgArea is inset by DIP_1 on every side. With bounds of 300x40 and a DIP_1 of 2, it
        // becomes 296x36 at (2,2), giving a corner radius of 18.
        bgArea.setSleekBounds(bgStroke, bgStroke, sleekW - bgStroke - bgStroke, sleekH - bgStroke - bgStroke);
        int cornerRadius = (int)(bgArea.getSleekH() / 2f);

        // The cover fills the lower half of bgArea, at y = 2 + 36 - 18 = 20 with a height of 18 in
        // the example above, and a border line DIP_1 tall is drawn along its top edge.
        coverArea.setSleekBounds(bgArea.getSleekX(), bgArea.getSleekY() + bgArea.getSleekH() - cornerRadius, bgArea.getSleekW(), cornerRadius);
        coverAreaBorder.setSleekBounds(coverArea.getSleekX(), coverArea.getSleekY(), coverArea.getSleekW(), StMainStyle.DIP_1);

        // The label first gets the full background bounds so that initText can measure its natural
        // wrapped width. It is then centred horizontally, keeping its measured size.
        titleLabel.setSleekBounds(bgArea.getSleekX(), bgArea.getSleekY(), bgArea.getSleekW(), bgArea.getSleekH());
        titleLabel.initText();

        titleLabel.setSleekBounds(
                UtilSleekLayout.getAlignCenterHoriz(titleLabel.getSleekW(), bgArea.getSleekX(), bgArea.getSleekW()),
                bgArea.getSleekY(),
                titleLabel.getSleekW(),
                titleLabel.getSleekH()
        );
        // The pill is DIP_32 wider than the text, DIP_16 on each side. It is centred with the full
        // background height and rounded with the same radius as the background, and the border
        // outlines the same rectangle.
        int overflowTextBgWidth = titleLabel.getSleekW() + StMainStyle.DIP_32;
        textBgArea.setSleekBounds(
                UtilSleekLayout.getAlignCenterHoriz(overflowTextBgWidth, bgArea.getSleekX(), bgArea.getSleekW()),
                bgArea.getSleekY(),
                overflowTextBgWidth,
                bgArea.getSleekH()
        );
        textBgArea.setRounded(true, cornerRadius);
        textBgAreaBorder.setSleekBounds(
                textBgArea.getSleekX(),
                textBgArea.getSleekY(),
                textBgArea.getSleekW(),
                textBgArea.getSleekH()
        );
        textBgAreaBorder.setRounded(true, cornerRadius);
    }
}
