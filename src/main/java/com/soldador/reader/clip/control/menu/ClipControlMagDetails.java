/*
 * Bottom-panel composite that shows the magazine behind a clip: a rounded background, the issue
 * cover, a title with the page number, the creation date and a read button that opens the reader
 * at the clip's page. Every view reads its data from the ClipPojo held by ClipControlUI, so the
 * clip must already be set before this panel is built. The constructor adds the views in a fixed
 * order, because later layouts anchor to the background and the cover made by earlier steps.
 */
package com.soldador.reader.clip.control.menu;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.sleekviews.SleekFrescoBitmap;
import com.soldador.support.sleekcanvas.slk.SlkButton;
import com.soldador.support.time.StDateUtils;
import com.soldador.ui.main.StMainStyle;

/**
 * The panel loads when it is added and unloads when it is removed, so its views and cover bitmap
 * live only while it is attached.
 */
public class ClipControlMagDetails extends SleekBaseComposite {
    
    // -------------------------------------------------------------------------
    // Variables Local - UI Views

    private ClipControlUI mClipControlUI;
    
    private SleekColorArea mBgArea;
    private SleekFrescoBitmap coverImage;
    
    // -------------------------------------------------------------------------
    // Main

    public ClipControlMagDetails(final int pTouchPrio, final ClipControlUI pClipControlUI) {
        super(true, pTouchPrio);
        setLoadOnAdd(true);
        setUnloadOnRemove(true);
        setDimensionIgnoreBounds(true);
        
        // Variables local
        mClipControlUI = pClipControlUI;
        
        // Sleek Views
        addBgArea();
        // The cover must exist before the title, date and read button, because all three anchor
        // their layouts to coverImage and read its width.
        addCoverImage();
        addTitleLabel();
        addDateLabel();
        addReadButton();
    }
    
    // -------------------------------------------------------------------------
    // Sleek Views
    
    private void addBgArea() {
        // Background that fills the whole composite in the panel's dark colour, with the same
        // corner radius as the buttons.
        mBgArea = new SleekColorArea(0xff131d2d, true, true, false, false, 0);
        mBgArea.setRounded(true, StMainStyle.DIP_2);
        mBgArea.getLayout()
                .w(SL.W.MATCH_PARENT, 0, this)
                .h(SL.H.MATCH_PARENT, 0, this);
        addSleek(mBgArea);
    }
    
    private void launchReader() {
        // Passes the issue id as a string together with the clip's page, so the reader opens the
        // magazine at the page the clip came from.
        ZreaderLaunch.launchReadMagazineIntent(AppActivity.get(), true, String.valueOf(mClipControlUI.getClipPojo().valIssueId()), null, mClipControlUI.getClipPojo().valPage());
    }

    private void addReadButton() {
        final SlkButton vReadButton = new SlkButton(true, 0, StMainStyle.DIP_2,
                AppResources.getBitmap(R.drawable.reader_on), 0xff07bf7d,
                AppResources.getBitmap(R.drawable.reader), 0xffffffff,
                StMainStyle.DIP_1, 0xff131d2d);
        // Only large screens put a text label on the button; small screens show the icon alone.
        if (ClipControlUI.IS_LARGE_SCREEN) {
            vReadButton.setButtonText(true, StMainStyle.DIP_4,
                    AppResources.getString(R.string.general_read), ClipControlUI.SIZE_BUTTON_TEXT,
                    0xffffffff, StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
        }
        vReadButton.setClickAction(() -> launchReader());
        // Sits at the right edge of the background, padded, and is centred vertically on the
        // cover.
        vReadButton.getLayout()
                .x(SL.X.PARENT_RIGHT, ClipControlUI.PADDING, mBgArea)
                .y(SL.Y.POS_CENTER, 0, coverImage)
                .h(SL.H.ABSOLUTE, ClipControlUI.SIZE_BUTTON_HEIGHT, null);
        if (ClipControlUI.IS_LARGE_SCREEN) {
            vReadButton.getLayout().w(SL.W.ABSOLUTE, ClipControlUI.SIZE_BUTTON_WIDTH, null);
        } else {
            // Without text, a width of twice the button height gives a fixed-ratio icon button.
            vReadButton.getLayout().w(SL.W.ABSOLUTE, ClipControlUI.SIZE_BUTTON_HEIGHT*2, null);
        }
        addSleek(vReadButton);
    }
    
    private void addDateLabel() {
        final SleekViewText vDateLabel = new SleekViewText(true, false, false, 0);
        // Formats the clip's creation time with full date and seconds.
        vDateLabel.setTextString(StDateUtils.getDateFullFormatSeconds(mClipControlUI.getClipPojo().valCreatedAt()))
                .setTextColor(0xffffffff)
                .setTextSize(ClipControlUI.SIZE_LABEL_TEXT_SMALL)
                .setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT_SMALL)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .setTextAlignVertInt(3)
                .initText();
        vDateLabel.getLayout()
                .x(SL.X.EAST_OF, ClipControlUI.PADDING, coverImage)
                .y(SL.Y.PARENT_BOTTOM, 0, coverImage)
                .w(SL.W.MATCH_PARENT, coverImage.getSleekW() + ClipControlUI.PADDING*4, this)
                .h(SL.H.ABSOLUTE, ClipControlUI.SIZE_LABEL_TEXT_SMALL, null);
        addSleek(vDateLabel);
    }
    
    private void addTitleLabel() {
        final SleekViewText vTitleLabel = new SleekViewText(true, false, false, 0);
        // Two lines: the issue title, then the localized page word and number, for example "My
        // Issue" and "Page 12".
        vTitleLabel.setTextString(mClipControlUI.getClipPojo().valTitle()
                        +"\n"+AppResources.getString(R.string.general_page)+" "+mClipControlUI.getClipPojo().valPage())
                .setTextColor(0xffffffff)
                .setTextSize(ClipControlUI.SIZE_LABEL_TEXT_MEDIUM)
                .setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT_MEDIUM+StMainStyle.DIP_1)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .setTextAlignVertInt(3)
                .initText();
        vTitleLabel.getLayout()
                .x(SL.X.EAST_OF, ClipControlUI.PADDING, coverImage)
                .y(SL.Y.PARENT_TOP, 0, coverImage)
                .w(SL.W.MATCH_PARENT, coverImage.getSleekW() + ClipControlUI.PADDING*4 + ClipControlUI.SIZE_BUTTON_WIDTH,
                        this)
                .h(SL.H.MATCH_PARENT, ClipControlUI.SIZE_LABEL_TEXT_SMALL, coverImage);
        addSleek(vTitleLabel);
    }
    
    private void addCoverImage() {
        coverImage = new SleekFrescoBitmap(StMainStyle.DIP_2, true, false, true, 0);
        // The cover fills the bottom menu height minus padding above and below. For example, a 100
        // px menu with 10 px padding gives 80 px, and the 0.75 factor makes the cover 60 px wide.
        final int vMinSize = ClipControlUI.SIZE_MENU_BOTTOM-(ClipControlUI.PADDING*2);
        coverImage.setSleekBounds(ClipControlUI.PADDING, ClipControlUI.PADDING,
                (int)(vMinSize*0.75f), vMinSize);
        // Loads the cover from the clip's cover URL into the bitmap view.
        coverImage.setBitmapUrl(mClipControlUI.getClipPojo().valCover());
        addSleek(coverImage);
    }
    
}
