/*
 * Holds the style values shared by the UI code: animation durations, pixel sizes, colors and
 * typefaces, all as static final fields of one class with no methods. Pixel sizes are converted
 * from density-independent units once, during class initialization, and many named sizes further
 * down copy a DIP_ value, sometimes through two or three hops. Static fields initialize from top
 * to bottom, so a copied field must sit below the field it copies. The first access to any field
 * that is not a compile-time constant runs every initializer here, including platform resource
 * lookups and asset font loads. The class must therefore not be touched before the app context
 * those calls use is ready.
 */
package com.soldador.ui.main;

import android.graphics.Typeface;

import com.soldador.support.app.AppContext;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.app.resources.AppResources;

/**
 * Every field is static, so callers read the values through the class name and an instance carries
 * no state of its own.
 */
public class StMainStyle {

    /**
     * Animations.
     */

	public static final int ANIM_ANDROID_SHORT =        AppResources.getInteger(android.R.integer.config_shortAnimTime);
	/**
	 * Like the short time above, this is read from the framework's integer resources when the
	 * class initializes and then stays fixed for the life of the process.
	 */
	public static final int ANIM_ANDROID_MEDIUM =       AppResources.getInteger(android.R.integer.config_mediumAnimTime);
	public static final int ANIM_ANDROID_LONG =         AppResources.getInteger(android.R.integer.config_longAnimTime);

    /**
     * These are plain literals, unlike the platform times above. As compile-time constants, Java
     * copies them into the classes that use them, so a change here only reaches callers that are
     * rebuilt.
     */
    public static final int DEFAULT_FADE_ANIM_DURATION = 170;
    /**
     * This is 80 more than the default fade: 250 against 170.
     */
    public static final int SLOWER_FADE_ANIM_DURATION = 250;

    public static final int ANIM_SHOW_DIALOG = 200;

    /**
	 * Dimensions.
	 */

	public static final int DIP_1 =                     AppPx.fromDip(1);
	/**
	 * Each DIP_n holds n density-independent units as an int pixel count from AppPx.fromDip. These
	 * are not compile-time constants, so each one is computed once at class initialization and
	 * never recomputed.
	 */
	public static final int DIP_2 =                     AppPx.fromDip(2);
	public static final int DIP_3 =                     AppPx.fromDip(3);
	public static final int DIP_4 =                     AppPx.fromDip(4);
	public static final int DIP_6 =                     AppPx.fromDip(6);
	public static final int DIP_8 =                     AppPx.fromDip(8);
	public static final int DIP_10 =                    AppPx.fromDip(10);
	public static final int DIP_12 =                    AppPx.fromDip(12);
    public static final int DIP_13 =                    AppPx.fromDip(13);
	public static final int DIP_14 =                    AppPx.fromDip(14);
    public static final int DIP_15 =                    AppPx.fromDip(15);
	public static final int DIP_16 =                    AppPx.fromDip(16);
    public static final int DIP_17 =                    AppPx.fromDip(17);
	public static final int DIP_18 =                    AppPx.fromDip(18);
	public static final int DIP_19 =                    AppPx.fromDip(19);
    public static final int DIP_20 =                    AppPx.fromDip(20);
	public static final int DIP_21 =                    AppPx.fromDip(21);
    public static final int DIP_22 =                    AppPx.fromDip(22);
	public static final int DIP_24 =                    AppPx.fromDip(24);
	public static final int DIP_26 =                    AppPx.fromDip(26);
	public static final int DIP_28 =                    AppPx.fromDip(28);
    public static final int DIP_30 =                    AppPx.fromDip(30);
	public static final int DIP_32 =                    AppPx.fromDip(32);
	public static final int DIP_36 =                    AppPx.fromDip(36);
    public static final int DIP_38 =                    AppPx.fromDip(38);
	public static final int DIP_40 =                    AppPx.fromDip(40);
	public static final int DIP_48 =                    AppPx.fromDip(48);
    public static final int DIP_50 =                    AppPx.fromDip(50);
	public static final int DIP_60 =                    AppPx.fromDip(60);
	public static final int DIP_64 =                    AppPx.fromDip(64);
	public static final int DIP_80 =                    AppPx.fromDip(80);
	public static final int DIP_85 =                    AppPx.fromDip(85);
	public static final int DIP_90 =                    AppPx.fromDip(90);
	public static final int DIP_100 =                   AppPx.fromDip(100);

	/**
	 * The list jumps from 100 to 200 and then rises in steps of 100 up to 600.
	 */
	public static final int DIP_200 =                   AppPx.fromDip(200);
	public static final int DIP_300 =                   AppPx.fromDip(300);
    public static final int DIP_400 =                   AppPx.fromDip(400);
    public static final int DIP_500 =                   AppPx.fromDip(500);
    public static final int DIP_600 =                   AppPx.fromDip(600);

    /**
     * Dimensions: Padding for reference in particular use cases.
     */

    public static final int PADDING_SMALL =             StMainStyle.DIP_10;
    /**
     * The StMainStyle. prefix lets Java accept a reference to a field declared further down, and
     * that reference would read 0 during initialization. Keep every source field above the fields
     * that copy it.
     */
    public static final int PADDING_LARGE =             StMainStyle.DIP_20;

    /**
     * Dimensions: Menu.
     */

    public static final int MAIN_MENU_ITEM_HEIGHT =     StMainStyle.DIP_60;
    /**
     * Toolbar height is tied to the menu item height, DIP_60, so resizing menu items also resizes
     * the toolbar.
     */
    public static final int TOOLBAR_HEIGHT =            MAIN_MENU_ITEM_HEIGHT;
    public static final int TOOLBAR_TITLE_TEXT_SIZE =   StMainStyle.DIP_22;

    /**
     * Dimensions: User Auth.
     */

    public static final int USER_AUTH_SUB_TITLE_TEXT_SIZE =        StMainStyle.DIP_17;
    public static final int USER_AUTH_SUB_TITLE_TEXT_LINE_HEIGHT = StMainStyle.DIP_21;
    public static final int USER_AUTH_CHECKMARK_TEXT_SIZE =        StMainStyle.DIP_18;
    /**
     * This borrows TOOLBAR_TITLE_TEXT_SIZE, which is DIP_22, as a line height. Changing the
     * toolbar title size therefore also changes this value.
     */
    public static final int USER_AUTH_CHECKMARK_TEXT_LINE_HEIGHT = StMainStyle.TOOLBAR_TITLE_TEXT_SIZE;
    public static final int USER_AUTH_TITLE_TEXT_SIZE =            StMainStyle.DIP_24;
    public static final int USER_AUTH_TITLE_TEXT_LINE_HEIGHT =     AppPx.fromDip(29);

    public static final int USER_AUTH_BUTTON_TEXT_SIZE =        StMainStyle.DIP_13;
    public static final int USER_AUTH_BUTTON_TEXT_LINE_HEIGHT = StMainStyle.DIP_16;
    public static final int USER_AUTH_LOGO_WIDTH =              AppPx.fromDip(290);
    public static final int USER_AUTH_LOGO_HEIGHT =             AppPx.fromDip(120);

    /**
     * Dimensions: Guest Banner.
     */

    public static final int GUEST_BANNER_HEIGHT =               StMainStyle.DIP_100;
    /**
     * Each guest banner size copies another section's field. The text size copies PADDING_LARGE
     * (DIP_20) and the line height copies USER_AUTH_TITLE_TEXT_SIZE (DIP_24). The description size
     * copies USER_AUTH_BUTTON_TEXT_SIZE (DIP_13) and its line height copies
     * USER_AUTH_SUB_TITLE_TEXT_SIZE (DIP_17). Editing any of those fields changes the banner too.
     */
    public static final int GUEST_BANNER_TEXT_SIZE =            StMainStyle.PADDING_LARGE;
    public static final int GUEST_BANNER_TEXT_LINE_HEIGHT =     StMainStyle.USER_AUTH_TITLE_TEXT_SIZE;
    public static final int GUEST_BANNER_DESC_TEXT_SIZE =       StMainStyle.USER_AUTH_BUTTON_TEXT_SIZE;
    public static final int GUEST_BANNER_DESC_TEXT_LINE_HEIGHT =StMainStyle.USER_AUTH_SUB_TITLE_TEXT_SIZE;

    /**
     * Dimensions: Title Info.
     */

    public static final int MAGAZINE_VIEW_MIN_HORIZ_PADDING =           StMainStyle.GUEST_BANNER_TEXT_SIZE;

    /**
     * This DIP_8 value, and the DIP_10 line height below it, are reused by the kids cover stack
     * spacing and the kids x offset. The scroller text y copies that offset in turn, so these two
     * lines drive three kids values.
     */
    public static final int TITLE_INFO_VIEW_MORE_TEXT_SIZE =             StMainStyle.DIP_8;
    public static final int TITLE_INFO_VIEW_MORE_TEXT_LINE_HEIGHT =      StMainStyle.DIP_10;
    public static final int TITLE_INFO_TITLE_TEXT_SIZE =                 StMainStyle.DIP_26;
    public static final int TITLE_INFO_TITLE_TEXT_LINE_HEIGHT =          StMainStyle.DIP_32;
    public static final int TITLE_INFO_DESC_TEXT_SIZE =                  StMainStyle.DIP_14;
    public static final int TITLE_INFO_DESC_TEXT_LINE_HEIGHT =           StMainStyle.DIP_17;
    public static final int TITLE_INFO_FAVORITE_TEXT_SIZE =              StMainStyle.DIP_12;

    /**
     * Colors.
     */

    public static final int COLOR_TRANSPARENT =                 0x00000000;
    /**
     * Colors are ARGB ints with alpha in the top byte. Here 0xB2 makes the gray partly
     * see-through, while an alpha of 0xFF, as in most colors below, is fully opaque.
     */
    public static final int COLOR_BG_GRAY_TRANSPARENT =         0xB2494949;
    public static final int COLOR_TOP_BAR_GRAY =                0xFF1C1C26;
    /**
     * This has the same RGB as COLOR_TOP_BAR_GRAY, but alpha 0xF0 instead of 0xFF, so a little of
     * what lies beneath the menu bar shows through.
     */
    public static final int COLOR_MENU_BAR_GRAY =               0xF01C1C26;

    public static final int COLOR_CYAN_DARK =                   0xFF2FB798;

    public static final int COLOR_BRAND_SOLDADOR =                 0xFF4EC48B;
    public static final int COLOR_STORYTEL_ORANGE =             0xFFFF5C28;
    public static final int COLOR_LINK_BLUE =                   0xFF0077FF;

    public static final int COLOR_BLACK =                       0xFF000000;
    public static final int COLOR_GRAY_DARKEST =                0xFF353540;
    public static final int COLOR_GRAY_DARKEST_PLUS_1 =         0xFF242424;
    public static final int COLOR_GRAY_DARKER =                 0xFF373742;
    public static final int COLOR_GRAY_DARK =                   0xFF40404D;
    public static final int COLOR_GRAY_BLUE_DARKER =            0xFF404A5A;
    public static final int COLOR_GRAY_BLUE_DARK =              0xFF545461;
    public static final int COLOR_DIALOG_BG_GRAY =              0xFF22222C;
    public static final int COLOR_ZTORYV2_SLIDER =              0xFF07BF7D;
    public static final int COLOR_ZTORYV2_READER_DARK =         0xFF131D2D;
    public static final int COLOR_ZTORYV2_READER_LIGHT =        0xFF1C2737;
    public static final int COLOR_GRAY_LIGHT =                  0xFF4E4F5F;
    public static final int COLOR_GRAY_LIGHTER =                0xFF747474;
    public static final int COLOR_GRAY_LIGHTER_PLUS_1 =         0xFFEFEFEF;
    public static final int COLOR_GRAY_LIGHTEST =               0xFFE5E5E5;

    public static final int COLOR_GRAY_LIGHTEST_PLUS_1 =        0xFFE1E1E1;

    public static final int COLOR_WHITE =                       0xFFFFFFFF;
    /**
     * The 61 in the name matches the hex alpha byte 0x61. That is about 38 percent opacity over
     * white, not 61 percent.
     */
    public static final int COLOR_WHITE_ALPHA_61 =              0x61FFFFFF;
    public static final int COLOR_WHITE_ALMOST =                0xFFB8B8B8;
    public static final int COLOR_WHITE_FA =                    0xFFFAFAFA;
    public static final int COLOR_TUTORIAL_BG =                 0xFF252630;

    public static final int COLOR_FIELD_HINT =                  0xFF9B9B9B;

    /**
     * TOOLBAR_COLOR_BG and USER_AUTH_BUTTON_TEXT_COLOR copy COLOR_WHITE by name. Colors such as
     * TITLE_INFO_OVERLAY_COLOR instead repeat a literal equal to COLOR_BLACK. Only the copies by
     * name follow an edit to the source constant.
     */
    public static final int TOOLBAR_COLOR_BG =                  COLOR_WHITE;
    public static final int TOOLBAR_COLOR_DIVIDER =             0xFFE0E0E0;
    public static final int TOOLBAR_TITLE_TEXT_COLOR =          0xFF222222;

    public static final int MAIN_BG_COLOR =                     0xFFF5F5F5;
    public static final int GENERAL_COLOR_FACEBOOK =            0xFF3B5998;
    public static final int GENERAL_COLOR_TWITTER =             0xFF55ACEE;

        /**
         * Colors: Title Info, User Auth, Kids, Guest Banner and Downloads.
         */

        public static final int TITLE_INFO_OVERLAY_COLOR =              0xFF000000;
        public static final int TITLE_INFO_TITLE_TEXT_COLOR =           0xFF45494C;
        public static final int TITLE_INFO_DESC_TEXT_COLOR =            0xFF747779;
        public static final int TITLE_INFO_FAVORITE_CIRCLE_COLOR =      0xFF9E9E9E;
        public static final int TITLE_INFO_VIEW_MORE_BORDER_COLOR =     0xFFC8C8C8;
        public static final int TITLE_INFO_VIEW_MORE_TEXT_COLOR =       0xFFB0B0B0;

        public static final int USER_AUTH_TITLE_TEXT_COLOR =        0xFFADADAD;
        public static final int USER_AUTH_BG_COLOR =                0xFF26292B;
        public static final int USER_AUTH_CHECKMARK_TEXT_COLOR =    0xFF8F8F8F;
        /**
         * This has the same literal as the checkmark text color above but is declared separately,
         * so the two can diverge without affecting each other.
         */
        public static final int USER_AUTH_SUB_TITLE_TEXT_COLOR =    0xFF8F8F8F;
        public static final int USER_AUTH_BUTTON_TEXT_COLOR =       COLOR_WHITE;
        public static final int USER_AUTH_LOGO_SOLDADOR_BG_COLOR =     0xFF1C1F21;

        public static final int KIDS_TITLE_SCROLLER_TEXT_COLOR =        0xFF999999;
        public static final int KIDS_TITLE_SCROLLER_BG_COLOR_DARK =     0xFFEEEEEE;
        public static final int KIDS_TITLE_MENU_TITLE_TEXT_COLOR =      0xFF666666;
        public static final int KIDS_SEARCH_FIELD_TEXT_COLOR =          0xFF333333;
        public static final int KIDS_SEARCH_FIELD_BG_COLOR =            0xFFF2F2F2;

        public static final int KIDS_DL_CONTROLS_PROGRESS_BAR_BG_COLOR = 0xFFBBBBBB;

        public static final int GUEST_BANNER_BG_COLOR =                 0xFF36CFAB;

        public static final int DOWNLOAD_CELL_PROGRESS_COLOR =          0xFFFB9069;
        public static final int DOWNLOAD_CELL_PROGRESS_COLOR_GRAY =     0xFF999292;

    /**
     * Determinable constants.
     */

    public static final float DEFAULT_COVER_ASPECT_RATIO =      0.75f;

    /**
     * KIDS_TITLE_VIEW_X_OFFSET copies TITLE_INFO_VIEW_MORE_TEXT_LINE_HEIGHT, which is DIP_10, and
     * KIDS_TITLE_SCROLLER_TEXT_Y copies the offset again. One edit to the title info line height
     * therefore moves both kids values.
     */
    public static final int KIDS_TITLE_VIEW_X_OFFSET =          TITLE_INFO_VIEW_MORE_TEXT_LINE_HEIGHT;
    public static final int KIDS_TITLE_VIEW_ROUNDED_RADIUS =    DIP_4;
    public static final int KIDS_TITLE_VIEW_COVER_STACK_SPACING = TITLE_INFO_VIEW_MORE_TEXT_SIZE;

    public static final int KIDS_TITLE_SCROLLER_TEXT_SIZE =     DIP_24;
    /**
     * The text x position reuses the scroller text size, DIP_24, so enlarging the scroller text
     * also changes this position.
     */
    public static final int KIDS_TITLE_SCROLLER_TEXT_X =        KIDS_TITLE_SCROLLER_TEXT_SIZE;
    public static final int KIDS_TITLE_SCROLLER_TEXT_Y =        KIDS_TITLE_VIEW_X_OFFSET;

    /**
     * Fonts.
     */

    public static final Typeface ROBOTO =                           Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * These faces are looked up by system family name with Typeface.create and style flags, so
     * they do not depend on files shipped in the app's assets.
     */
    public static final Typeface ROBOTO_LIGHT =                     Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static final Typeface ROBOTO_BOLD =                      Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * Each asset font is read through AppContext.get().getAssets() while the class initializes. If
     * any of these loads throws, the whole class fails to initialize, and every later access to
     * its non-constant fields throws as well.
     */
    public static final Typeface FONT_STORYTEL_EUCLID_REGULAR =     Typeface.createFromAsset(AppContext.get().getAssets(), "fonts/StorytelEuclid-Regular.otf");
    public static final Typeface FONT_LATO_BOLD =                   Typeface.createFromAsset(AppContext.get().getAssets(), "fonts/Lato-Bold.ttf");
    public static final Typeface FONT_LATO_REGULAR =                Typeface.createFromAsset(AppContext.get().getAssets(), "fonts/Lato-Reg.otf");
    /**
     * Asset paths are matched exactly as written, so renaming or moving a font file under fonts
     * requires the same change to its path string here.
     */
    public static final Typeface FONT_LATO_LIGHT =                  Typeface.createFromAsset(AppContext.get().getAssets(), "fonts/Lato-Lig.otf");
}
