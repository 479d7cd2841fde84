/*
 * Holds constant colors, pixel sizes, a cover height factor and typefaces for the reader menu's
 * book holder, page text, tag buttons and items, and table-of-contents scroll cells. Most sizes
 * reuse the dip constants of StMainStyle. A few pass a dip number through AppPx.fromDip and cast
 * the result to int, which drops any fraction. Colors are ARGB ints with a full 0xff alpha. Both
 * fonts alias StMainStyle's typefaces.
 */
package com.soldador.reader.style;

import android.graphics.Typeface;

import com.soldador.support.app.resources.AppPx;
import com.soldador.ui.main.StMainStyle;

/**
 * Every field is static final and is computed once when the class loads. Some values alias others:
 * the tag button text color equals the page text color, and the tag item text color equals the
 * "on" button color, so changing the source value changes both. MENU_TAG_ITEM_LINE_WIDTH sits
 * among the colors but holds the plain number 1.
 */
public class StZreaderStyle {

    // Sizes (specific)

    public static final float COVER_HEIGHT_FACTOR = 1.31f;

    // Colors

    public static final int
            MENU_BOOK_HOLDER_COLOR_BG = 0xfffcfcfc,
            MENU_BOOK_OVERLAY_COLOR = 0xff000000,
            MENU_PAGE_TEXT_COLOR = 0xfff8f8f8,
            MENU_TAG_BUTTON_COLOR_OFF = 0xfffa916c,
            MENU_TAG_BUTTON_COLOR_ON = 0xff505559,
            MENU_TAG_BUTTON_TEXT_COLOR = MENU_PAGE_TEXT_COLOR,
            MENU_TAG_ITEM_LINE_COLOR = 0xffe2e2e2,
            MENU_TAG_ITEM_LINE_WIDTH = 1,
            MENU_TAG_ITEM_TEXT_COLOR = MENU_TAG_BUTTON_COLOR_ON,
            MENU_TOC_SCROLL_CELL_TITLE_TEXT_COLOR = 0xffeeeeee;

    // Sizes

    public static final int
            MENU_BG_IMG_HEIGHT = StMainStyle.DIP_64,
            MENU_HEIGHT = StMainStyle.DIP_60,
            MENU_PROGRESS_VERTI_PADDING = StMainStyle.DIP_14,
            MENU_PROGRESS_HORIZ_PADDING = StMainStyle.DIP_14,
            MENU_PROGRESS_EXTRA_TOP_PADDING = StMainStyle.DIP_6,
            MENU_PAGE_TEXT_SIZE = StMainStyle.DIP_32,
            MENU_BOOK_HOLDER_ROUND_RADIUS = StMainStyle.DIP_4,
            MENU_BOOK_HOLDER_WIDTH = (int) AppPx.fromDip(300),
            MENU_BOOK_HOLDER_HEIGHT = (int) AppPx.fromDip(400),
            MENU_BOOK_HOLDER_TOP_PADDING = StMainStyle.DIP_64,
            MENU_BOOK_HOLDER_RIGHT_PADDING = StMainStyle.DIP_4,
            MENU_TAG_ITEM_HEIGHT = StMainStyle.DIP_60,
            MENU_TAG_ITEM_HEADER_TEXT_PADDING_LEFT = StMainStyle.DIP_20,
            MENU_TAG_ITEM_TEXT_SIZE = StMainStyle.DIP_20,
            MENU_TAG_BUTTON_HEIGHT = (int) AppPx.fromDip(52),
            MENU_TAG_BUTTON_ROUNDED_RADIUS = StMainStyle.DIP_4,
            MENU_TAG_BUTTON_PADDING = StMainStyle.DIP_4,
            MENU_TAG_BUTTON_TEXT_SIZE = StMainStyle.DIP_24,
            MENU_TOC_SCROLL_CELL_WIDTH = (int) AppPx.fromDip(200),
            MENU_TOC_SCROLL_CELL_SPACING = StMainStyle.DIP_20,
            MENU_TOC_SCROLL_CELL_SPACING_LARGE_SCREEN = StMainStyle.DIP_30,
            MENU_TOC_SCROLL_CELL_TITLE_TEXT_MARGIN_TOP = StMainStyle.DIP_6,
            MENU_TOC_SCROLL_CELL_PAGE_TEXT_MARGIN_BOTTOM = StMainStyle.DIP_4,
            MENU_TOC_SCROLL_CELL_TEXT_AREA_HEIGHT = StMainStyle.DIP_40;

    // Fonts

    public static final Typeface
            FONT_LATO_REGULAR = StMainStyle.FONT_LATO_REGULAR,
            FONT_LATO_LIGHT = StMainStyle.FONT_LATO_LIGHT;
}
