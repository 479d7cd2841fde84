/*
 * Builds the top bar of the main canvas from drawn pieces: a white background with a grey divider
 * along its bottom edge and a thin line along its top, a left-hand button, a title area, and extra
 * kids-mode items. The left slot holds either the drawer button or a back button. The drawer
 * button toggles the main menu and exists only on non-tablet devices. The back button runs a
 * caller-supplied Runnable. setBackMode and setMenuMode swap the two, then ask the title holder to
 * re-lay itself, because its left padding depends on which button is present. setKidsMode adds or
 * removes the centred logo and the right-aligned search button, and turns the download flag off
 * while kids mode is on. Each piece places itself in its own resize listener from the canvas width
 * and StMainStyle.TOOLBAR_HEIGHT.
 */
package com.soldador.ui.main.toolbar;

import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.util.UtilSleekLayout;
import com.soldador.main.R;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.kids.search.KidsSearchDialog;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;

public class Toolbar extends SleekBaseComposite {
    
    /**
     * Read once in the constructor; it decides whether the drawer button exists and feeds
     * isLeftPaddingLarge.
     */
    private final boolean mTabletMode;
    
    private MainCanvas mainCanvas;
    private boolean downloadButtonVisible;
    private boolean kidsMode = false;

    private SleekColorArea toolbarBg;
    private SleekColorArea toolbarBgDivider;
    private SleekViewButton mainMenuBtn;
    private SleekViewButton backBtn;
    private ToolbarTitleHolder titleHolder;
    private SleekImageIcon kidsIcon;
    private SleekViewButton kidsSearchBtn;
    
    /**
     * Set by setBackMode and cleared by setMenuMode; the back button and activityOnBack both run
     * it when it is non-null.
     */
    private Runnable backBtnRun;
    
    public Toolbar(MainCanvas mainCanvas) {
        super(true, 0);
        
        this.mainCanvas = mainCanvas;
        
        // Must be assigned before the title holder is built below, because that constructor lays
        // out the title through isLeftPaddingLarge, which reads this field.
        mTabletMode = CompatScreen.isDeviceTablet(AppContext.get());
        
        toolbarBgDivider = new SleekColorArea(0xffe0e0e0, false, true, true, false, 0);
        toolbarBgDivider.getTouchHandler().setClickAction(null, null, null);
        addSleek(toolbarBgDivider);
        
        toolbarBg = new SleekColorArea(0xffffffff, false, true, true, false, 0);
        // The background's listener also positions the bottom divider. With a toolbar height of
        // 56, the background covers rows 0 to 54 and the divider starts at row 55, so together
        // they fill the full height.
        toolbarBg.setResizeListener((sleek, canvasInfo) -> {
            // Toolbar bg background
            toolbarBg.setSleekBounds(0, 0, canvasInfo.width, StMainStyle.TOOLBAR_HEIGHT - 1);
            // Bg bottom divider
            toolbarBgDivider.setSleekBounds(0, StMainStyle.TOOLBAR_HEIGHT - 1, canvasInfo.width, StMainStyle.DIP_1);
        });
        toolbarBg.getTouchHandler().setClickActionNone();
        addSleek(toolbarBg);
        
        // Toolbar bg top divider
        SleekColorArea temp = new SleekColorArea(0xffe1e1e1,
                false,
                SleekParam.FIXED_DEFAULT.newLoadable(false).newPriority(100));
        temp.setResizeListener((sleek, canvasInfo) -> temp.setSleekBounds(0, 0, canvasInfo.width, 1));
        addSleek(temp);
        
        if(!mTabletMode) {
            mainMenuBtn = new SleekViewButton(
                    AppResources.getBitmap(R.drawable.drawer_on),
                    AppResources.getBitmap(R.drawable.drawer_off), false, true, false, 1);
            mainMenuBtn.setClickActionRun(() -> {
                // Open menu
                mainCanvas.toggleMainMenu();
            });
            mainMenuBtn.setResizeListener((sleek, canvasInfo) -> {
                // Centres the button inside a toolbar-height square at the left edge, the same
                // square the back button uses and the width reserved by the title's large left
                // padding.
                mainMenuBtn.setSleekBounds(
                        UtilSleekLayout.getAlignCenterHoriz(mainMenuBtn.getSleekW(), 0, StMainStyle.TOOLBAR_HEIGHT),
                        UtilSleekLayout.getAlignCenterVert(mainMenuBtn.getSleekH(), 0, StMainStyle.TOOLBAR_HEIGHT),
                        mainMenuBtn.getSleekW(),
                        mainMenuBtn.getSleekH());
            });
            addSleek(mainMenuBtn);
        }
        
        // Created here but only added to the composite by setBackMode.
        backBtn = new SleekViewButton(
                AppResources.getBitmap(R.drawable.kids_tobar_back_on),
                AppResources.getBitmap(R.drawable.kids_tobar_back_off), false, true, false, 1);
        backBtn.setResizeListener((sleek, canvasInfo) -> backBtn.setSleekBounds(
                UtilSleekLayout.getAlignCenterHoriz(backBtn.getSleekW(), 0, StMainStyle.TOOLBAR_HEIGHT),
                UtilSleekLayout.getAlignCenterVert(backBtn.getSleekH(), 0, StMainStyle.TOOLBAR_HEIGHT),
                backBtn.getSleekW(),
                backBtn.getSleekH()
        ));
        // Reads backBtnRun at click time, so a Runnable swapped in by a later setBackMode call
        // takes effect without rebuilding the button.
        backBtn.setClickActionRun(() -> {
            if(backBtnRun != null) {
                backBtnRun.run();
            }
        });

        // Built while backBtnRun is still null, so its first layout uses the menu-mode left
        // padding.
        titleHolder = new ToolbarTitleHolder(this);
        addSleek(titleHolder);
        
        // Kids logo icon, centered
        kidsIcon = new SleekImageIcon(AppResources.getBitmap(R.drawable.kids_topbar_logo), true, false, false, 0);
        // Horizontal centre: on a 400-wide canvas with a 100-wide logo, x is (400 - 100) / 2 =
        // 150.
        kidsIcon.setResizeListener((sleek, canvasInfo) -> kidsIcon.setSleekBounds(
                (canvasInfo.width - kidsIcon.getSleekW())/2f, 0,
                kidsIcon.getSleekW(),
                kidsIcon.getSleekH()
        ));

        // Kids search button, right aligned
        kidsSearchBtn = new SleekViewButton(
                AppResources.getBitmap(R.drawable.kids_topbar_search_on),
                AppResources.getBitmap(R.drawable.kids_topbar_search_off), false, true, false, 1);
        // Like the logo, this button is only added to the composite while kids mode is on.
        kidsSearchBtn.setResizeListener((sleek, canvasInfo) -> kidsSearchBtn.setSleekBounds(
                canvasInfo.width - kidsSearchBtn.getSleekW(),
                0,
                kidsSearchBtn.getSleekW(),
                kidsSearchBtn.getSleekH()
        ));
        // Each tap creates and opens a new search dialog on the main canvas.
        kidsSearchBtn.setClickActionRun(() -> {
                mainCanvas.addCanvasDialog(new KidsSearchDialog(mainCanvas));
        });
    }
    
    /**
     * Returns early when the value does not change, and ignores requests to show the button while
     * it is hidden and kids mode is on. setKidsMode calls this after updating kidsMode, so
     * entering kids mode hides the button and leaving kids mode shows it again.
     */
    public void setDownloadVisible(boolean downloadButtonVisible) {
        if(this.downloadButtonVisible == downloadButtonVisible) {
            return;
        }
        // Stay hidden while in kids mode
        if(!this.downloadButtonVisible && this.kidsMode) {
            return;
        }
        this.downloadButtonVisible = downloadButtonVisible;
    }
    
    /**
     * The early return keeps the logo and search button from being added twice or removed when
     * absent.
     */
    public void setKidsMode(boolean kidsMode) {
        if(this.kidsMode == kidsMode) {
            return;
        }
        this.kidsMode = kidsMode;
        
        setDownloadVisible(!kidsMode);
        
        if(this.kidsMode) {
            addSleek(kidsIcon);
            addSleek(kidsSearchBtn);
        } else {
            removeSleek(kidsIcon);
            removeSleek(kidsSearchBtn);
        }
    }
    
    public void setTitleText(String titleText) {
        titleHolder.setTitleText(titleText);
    }
    
    /**
     * Returns true when the back-mode Runnable consumed the back press, false in menu mode so the
     * caller handles it.
     */
    public boolean activityOnBack() {
        if(backBtnRun != null) {
            backBtnRun.run();
            return true;
        }
        return false;
    }
    
    /**
     * A left button takes the full toolbar-height square whenever the drawer button exists
     * (non-tablet) or the back button is shown. Otherwise the title needs only the smaller DIP_20
     * inset.
     */
    boolean isLeftPaddingLarge() {
        return !mTabletMode || backBtnRun != null;
    }

    /**
     * Back button on left
     * @param backBtnRun Run this Runnable on click
     */
    public void setBackMode(Runnable backBtnRun) {
        // Only the first switch into back mode swaps the buttons and re-lays the title; later
        // calls while already in back mode just replace the Runnable.
        if(this.backBtnRun == null) {    
            this.backBtnRun = backBtnRun;
            // Remove menu button
            if(this.mainMenuBtn != null) {
                removeSleek(mainMenuBtn);
            }
            // Add back button
            addSleek(backBtn);
            titleHolder.setTitleText();
        } else {
            this.backBtnRun = backBtnRun;
        }
    }

    /**
     * Menu button on left
     */
    public void setMenuMode() {
        // Does nothing if already in menu mode, so the back button is not removed twice and the
        // menu button is not added twice.
        if(backBtnRun != null) {
            backBtnRun = null;
            // Remove back button
            removeSleek(backBtn);
            // Add menu button
            if(this.mainMenuBtn != null) {
                // On tablets there is no drawer button, so the left slot stays empty.
                addSleek(mainMenuBtn);
            }
            titleHolder.setTitleText();
        }
    }

    public ToolbarTitleHolder getTitleHolder() {
        return titleHolder;
    }
}
