/*
 * Shows a full-screen crossword tutorial overlay once per install. showTutorial adds it only on
 * tablets, outside test mode, and only while the stored block flag is unset, saving the flag
 * before adding the overlay. The constructor builds a dark background that fades in and removes
 * the overlay through its click action. It also hides the reader menu and restores it on removal
 * if the menu was open when the overlay was built. The first screen then centres an icon with a
 * title above it and a subtitle below, using smaller sizes on small screens.
 */
package com.soldador.reader.page.crossword;

import android.graphics.Point;

import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.support.app.AppSPfile;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

public class CrosswordReaderTutorial extends SleekBaseComposite {

    /**
     * Stored flag; once it is true, showTutorial returns early on every later call.
     */
    private static AppSPfile mBlockTutorialShow = new AppSPfile("CrosswordReaderTutorial", "block");
    public static void setBlockTutorialShow() {
        mBlockTutorialShow.saveBoolean(true);
    }
    public static void showTutorial(Zcanvas pZcanvas) {
        if (!CompatScreen.isDeviceTablet(AppActivity.get())) {
            return;
        }
        if (StLog.TEST_MODE) {
            return;
        }
        if (mBlockTutorialShow.loadBoolean()) {
            return;
        }
        // The flag is saved before the overlay is added, so the tutorial does not come back even
        // if it is dismissed at once.
        setBlockTutorialShow();
        pZcanvas.addSleek(new CrosswordReaderTutorial(pZcanvas));
    }

    private Zcanvas mZcanvas;

    private SleekColorArea mBgArea;

    private boolean menuVisibleOnShow;
    private boolean scaleDownUI;

    public CrosswordReaderTutorial(Zcanvas pZcanvas) {
        super(true, 2147473647);
        mZcanvas = pZcanvas;
        setLoadOnAdd(true);
        setUnloadOnRemove(true);
        setDimensionIgnoreBounds(true);

        Point realScreenSize = CompatScreen.getDeviceRealScreenSize(AppActivity.get());
        // Takes the shorter screen side, so 1200x800 gives 800, and compares it with five times
        // DIP_100.
        int smallestDimen = realScreenSize.x;
        if (realScreenSize.y < smallestDimen) {
            smallestDimen = realScreenSize.y;
        }
        scaleDownUI = smallestDimen < (StMainStyle.DIP_100 * 5);

        // After layout, the bounds cover the parent's full height and its width minus the
        // navigation bar width.
        getLayout().setPostApplyRun(pParentInfo -> {
            setSleekBounds(0, 0,
                    pParentInfo.width - CompatScreen.getNavigationBarWidth(AppActivity.get()),
                    pParentInfo.height);
        });

        mBgArea = new SleekColorArea(0xFF252630, true, false, true, false, 0);
        // Only the third callback does anything; it removes the overlay from its parent with the
        // argument true.
        mBgArea.getTouchHandler().setClickAction(() -> {}, () -> {},
                () -> parentRemove(true));
        mBgArea.getLayout()
                .w(SL.W.MATCH_PARENT, 0, this)
                .h(SL.H.MATCH_PARENT, 0, this);
        addSleek(mBgArea);

        mBgArea.setSleekAnimView(new SAVfade(0, 200, 400L, mBgArea.getPaint(), ISleekDrawView.NO_DRAW));

        // Read before loadScreenOne hides the menu, so the remove listener reopens the menu only
        // when it was open beforehand.
        menuVisibleOnShow = mZcanvas.isReaderMenuVisible();
        setParentDidRemoveListener((pParent, pChild) -> {
            if (menuVisibleOnShow) {
                mZcanvas.setReaderMenuVisibility(true);
            }
        });

        loadScreenOne();
    }

    private void loadScreenOne() {
        // The menu is hidden so that it does not overlap the tutorial.
        if (mZcanvas.isReaderMenuVisible()) {
            mZcanvas.setReaderMenuVisibility(false);
        }

        // Crossword image
        SleekImageIcon crosswordIcon = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_crosswords),
                false, false, false, 0);
        int crosswordIconWidth = crosswordIcon.getSleekW();
        int crosswordIconHeight = crosswordIcon.getSleekH();
        // On small screens the icon shrinks to a third with truncation, so 600x450 becomes
        // 198x148.
        if (scaleDownUI) {
            crosswordIconWidth = (int)(crosswordIconWidth * 0.33f);
            crosswordIconHeight = (int)(crosswordIconHeight * 0.33f);
        }
        crosswordIcon.getLayout()
                .x(SL.X.POS_CENTER, 0, null)
                .y(SL.Y.POS_CENTER, 0, null)
                .w(SL.W.ABSOLUTE, crosswordIconWidth, null)
                .h(SL.H.ABSOLUTE, crosswordIconHeight, null);
        addSleek(crosswordIcon);

        // Title text
        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        // The title is anchored NORTH_OF the icon with a DIP_20 gap, so it moves up or down with
        // the icon's size.
        titleText.getLayout()
                .x(SL.X.POS_CENTER, 0, mBgArea)
                .y(SL.Y.NORTH_OF, StMainStyle.DIP_20, crosswordIcon)
                .w(SL.W.MATCH_PARENT, 2 * StMainStyle.PADDING_LARGE, mBgArea)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_100, null);
        titleText.setWrapHeight(true);
        titleText
                .setTextColor(0xFFFFFFFF)
                .setTextString(AppResources.getString(R.string.reader_tutorial_crosswords_title))
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(scaleDownUI ? StMainStyle.DIP_28 : StMainStyle.DIP_36)
                .setTextLineHeight(scaleDownUI ? StMainStyle.DIP_30 : StMainStyle.DIP_40)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(titleText);

        // Subtitle text
        SleekViewText subtitleText = new SleekViewText(true, false, false, 0);
        // The subtitle mirrors the title but sits SOUTH_OF the icon with a DIP_28 gap, keeping the
        // icon between the two texts.
        subtitleText.getLayout()
                .x(SL.X.POS_CENTER, 0, mBgArea)
                .y(SL.Y.SOUTH_OF, StMainStyle.DIP_28, crosswordIcon)
                .w(SL.W.MATCH_PARENT, 2 * StMainStyle.PADDING_LARGE, mBgArea)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_100, null);
        subtitleText.setWrapHeight(true);
        subtitleText
                .setTextColor(0xFFFFFFFF)
                .setTextString(AppResources.getString(R.string.reader_tutorial_crosswords_subtitle))
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(scaleDownUI ? StMainStyle.DIP_24 : StMainStyle.DIP_30)
                .setTextLineHeight(scaleDownUI ? StMainStyle.DIP_28 : StMainStyle.DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(subtitleText);
    }
}
