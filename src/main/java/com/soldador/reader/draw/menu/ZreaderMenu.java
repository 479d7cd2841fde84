/*
 * Manages the reader's top and bottom menus as one unit and adds both of them to the Zcanvas. The
 * bottom menu's bounds come from a resize listener, with one branch for tablets and one for
 * phones, and both leave room for the navigation bar. setVisible slides both menus in over 250 ms
 * or out over 600 ms. The visibility flags are cleared only when a hide animation ends, and the
 * static menuVisible copies the instance flag for the rest of the package. The other public
 * methods pass refresh, layout and progress calls on to the child menus.
 */
package com.soldador.reader.draw.menu;

import android.app.Activity;
import android.graphics.Canvas;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVtransY;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.models.DeviceRotationStatus;
import com.soldador.reader.style.StZreaderStyle;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.CompatScreen;
import com.soldador.ui.main.StMainStyle;

// Up and down menu in Zreader
public class ZreaderMenu {

    // ============================================
    // Fields
    // ============================================
    private Zcanvas zCanvas;
    private boolean visible;

    private ZreaderTopMenu topMenu;
    private ZreaderBottomMenu bottomMenu;
    /**
     * Blocks a second hide from restarting the slide while one is already running, and is cleared
     * by showMenus or by the end of the hide.
     */
    private boolean hideAnimating = false;
    /**
     * Static, so it holds the state of the most recent menu to change it rather than that of one
     * particular instance.
     */
    static boolean menuVisible = true;

    /**
     * Used as the end callback of both hide animations, so it can run once for each menu. It sets
     * the flags that stop drawing and touches only after the slide has finished.
     */
    private ISleekDrawView hideDrawView = new ISleekDrawView() {
        @Override
        public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {
            ZreaderMenu.this.visible = false;
            ZreaderMenu.menuVisible = false;
            ZreaderMenu.this.hideAnimating = false;
        }
    };

    // ============================================
    // Constructor
    // ============================================
    public ZreaderMenu(Zcanvas zCanvas) {
        this.zCanvas = zCanvas;
        this.visible = true;
        ZreaderMenu.menuVisible = true;

        // Add menu
        topMenu = new ZreaderTopMenu(this);
        // buildBottomMenu also stores the new menu in the field, so this local and the field point
        // to the same object.
        ZreaderBottomMenu bottomMenu = buildBottomMenu();

        this.zCanvas.addSleek(topMenu);
        this.zCanvas.addSleek(bottomMenu);
    }

    // ============================================
    // Private methods
    // ============================================
    private ZreaderBottomMenu buildBottomMenu() {
        // Create menu
        bottomMenu = new ZreaderBottomMenu(this);
        // The layout is worked out again on each resize from the live navigation bar sizes, so a
        // rotation or a change of bar gives new bounds.
        bottomMenu.setResizeListener((sleek, canvasInfo) -> {
            Activity activity = AppActivity.get();
            // Layout has changed. React
            int screenRightMargin = CompatScreen.getNavigationBarWidth(activity);
            int screenBottomMargin = CompatScreen.getNavigationBarHeight(activity);
            int canvasH = canvasInfo.height;
            int canvasW = canvasInfo.width;
            if (CompatScreen.isDeviceTablet(getParentCanvas().getContext())) {
                resizeTabletBottomMenuUi(sleek, screenBottomMargin, screenRightMargin, canvasH, canvasW);
            } else {
                resizePhoneBottomMenuUi(sleek, screenBottomMargin, screenRightMargin, canvasH, canvasW);
            }
        });
        return bottomMenu;
    }

    private void resizePhoneBottomMenuUi(Sleek sleek, int screenBottomMargin,
                                         int screenRightMargin, int canvasH, int canvasW) {
        // Calculate sizes and layout dimensions
        if (CompatScreen.isLandscapeMode(AppActivity.get())) {
            // Landscape and reverse landscape get the same bounds, with the side navigation bar's
            // width used as the height. Any other orientation value leaves the bounds unchanged.
            if (CompatScreen.getScreenOrientation() == DeviceRotationStatus.Landscape.INSTANCE) {
                sleek.setSleekBounds(0, canvasH, canvasW, screenRightMargin);
            } else if (CompatScreen.getScreenOrientation() == DeviceRotationStatus.ReverseLandscape.INSTANCE) {
                // Reverse mode layout
                sleek.setSleekBounds(0, canvasH, canvasW, screenRightMargin);
            }
        } else {
            // Portrait
            sleek.setSleekBounds(0, canvasH, canvasW - screenRightMargin, screenBottomMargin);
        }
    }

    private void resizeTabletBottomMenuUi(Sleek sleek, int screenBottomMargin,
                                          int screenRightMargin, int canvasH, int canvasW) {
        // On tablets the height comes from getMenuBottomHeight rather than directly from the
        // navigation bar.
        sleek.setSleekBounds(0, canvasH, canvasW - screenRightMargin, getMenuBottomHeight(screenBottomMargin));
    }

    /**
     * Adds the extra top padding, the vertical padding twice and 22 dp for the bar itself, plus
     * the navigation bar height. When there is no navigation bar, that is, a margin of 0, the
     * extra top padding is added a second time in its place.
     */
    private int getMenuBottomHeight(int screenBottomMargin) {
        return StZreaderStyle.MENU_PROGRESS_EXTRA_TOP_PADDING +
                StZreaderStyle.MENU_PROGRESS_VERTI_PADDING +
                StMainStyle.DIP_22 +
                StZreaderStyle.MENU_PROGRESS_VERTI_PADDING +
                (screenBottomMargin == 0 ? StZreaderStyle.MENU_PROGRESS_EXTRA_TOP_PADDING
                        : screenBottomMargin);
    }

    // ============================================
    // Public methods
    // ============================================
    public void setVisible(boolean visible) {
        if(visible) {
            showMenus();
        } else {
            hideMenus();
        }
    }

    private void showMenus() {
        // Clearing the hide guard lets a later hide start even if the last one was cut short, and
        // visible becomes true at once so touches work during the slide-in.
        hideAnimating = false;
        visible = true;
        menuVisible = true;
        // The top menu slides down from one menu height above its place. The bottom menu slides
        // from one menu height below the canvas height back up to it.
        topMenu.setSleekAnimView(new SAVtransY(-topMenu.getSleekH(), 0, 250, ISleekDrawView.NO_DRAW));
        bottomMenu.setSleekAnimView(new SAVtransY(bottomMenu.getCanvasHeight() + bottomMenu.getSleekH(), bottomMenu.getCanvasHeight(), 250, ISleekDrawView.NO_DRAW));
    }

    private void hideMenus() {
        if(hideAnimating) return;
        hideAnimating = true;
        topMenu.setSleekAnimView(new SAVtransY(0, -topMenu.getSleekH(), 600, hideDrawView));
        // The bottom menu starts from its current y, so a hide that interrupts a show continues
        // from where the menu is.
        bottomMenu.setSleekAnimView(new SAVtransY(bottomMenu.getSleekY(), bottomMenu.getCanvasHeight() + bottomMenu.getSleekH(), 600, hideDrawView));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDlProgress(float dlProgress) {
        bottomMenu.setDlProgress(dlProgress);
    }

    public void setScrollPosFromCurrPage() {
        bottomMenu.setScrollPosFromCurrPage();
    }

    Zcanvas getParentCanvas() {
        return zCanvas;
    }

    public void bottomMenuRequestLayout() {
        bottomMenu.requestLayout();
    }

    /**
     * Lays out the top menu again and rebuilds the slider spreads in the bottom menu.
     */
    public void refreshMenu() {
        topMenu.requestLayout();
        bottomMenu.init();
    }

    public void refreshSpreadSliderState() {
        bottomMenu.refreshSpreadSliderState();
    }

    public void renderTextmodeButton() {
        topMenu.renderTextmodeButton();
    }
}
