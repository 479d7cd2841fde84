/*
 * A header bar with a white background, a 1-pixel bottom border, a close button, a download toggle
 * pinned to the right, and the title text. Close asks the owning KidsTitleInfo to dismiss. The
 * toggle flips downloadMode, updates the button's pressed look and broadcasts the flag on the
 * activity's event channel, and KidsTitleInfo passes it on to the scroller. The visible flag turns
 * off both drawing and touch handling. All layout happens in setSleekBounds.
 */
package com.soldador.ui.kids.titleinfo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.soldador.lib.happening.Happening;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekText;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

public class KidsTitleInfoMenu extends SleekBaseComposite {
    // Members
    private KidsTitleInfo kidsTitleInfo;
    private SleekColorArea bgArea;
    private SleekColorArea bottomBorder;
    private SleekViewButton closeButton;
    private SleekViewButton downloadToggleButton;
    private SleekText titleText;
    private String titleTextString;
    /**
     * When false, both drawView and onSleekTouchEvent return early. Within this class only
     * setVisible changes it.
     */
    private boolean visible = true;
    /**
     * Starts false. The toggle's click action is its only writer.
     */
    private boolean downloadMode = false;

    public KidsTitleInfoMenu(final int activityId, KidsTitleInfo kidsTitleInfo, String headerText) {
        super(true, 0);
        this.kidsTitleInfo = kidsTitleInfo;
        titleTextString = headerText;

        // Background color
        bgArea = new SleekColorArea(Color.WHITE, false, false, true, false, 0);
        // Gobble touch events
        bgArea.getTouchHandler().setClickAction(null, null, null);
        addSleek(bgArea);

        // Bottom border area
        bottomBorder = new SleekColorArea(0xffe0e0e0, false, false, false, false, 0);
        addSleek(bottomBorder);

        // Close button
        {
            // setSleekBounds never moves this button; it only reads its x and width to place the
            // title after it.
            closeButton = new SleekViewButton(AppResources.getBitmap(R.drawable.kids_tobar_back_on),
                    AppResources.getBitmap(R.drawable.kids_tobar_back_off),
                    false, true, false, 1);
            closeButton.setClickActionRun(() -> {
                this.kidsTitleInfo.animateDismiss();
            });
            addSleek(closeButton);
        }
        // Download toggle
        {
            downloadToggleButton = new SleekViewButton(AppResources.getBitmap(R.drawable.kids_download_toggle_on),
                    AppResources.getBitmap(R.drawable.kids_download_toggle_off),
                    false, true, false, 1);
            downloadToggleButton.setClickActionRun(() -> {
                downloadMode = !downloadMode;
                downloadToggleButton.setButtonPressed(downloadMode);
                // The event name must match the one KidsTitleInfo listens for and removes.
                Happening.sendEvent(activityId, "SoldadorBeacon.event.KidsTitleInfo.dlMode", downloadMode);
            });
            addSleek(downloadToggleButton);
        }
        // Header text
        {
            titleText = new SleekText();
            addSleek(titleText);
        }
    }

    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo cInfo) {
        // A hidden bar reports false and does not pass the event to its children.
        if(!visible) return false;

        return super.onSleekTouchEvent(event, cInfo);
    }

    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo cInfo) {
        if(!visible) return;

        super.drawView(sleek, canvas, cInfo);
    }

    @Override
    public void setSleekBounds(float x, float y, int width, int height) {
        // This is read before bgArea is resized, so it compares the old width with the new one. A
        // change in height alone, such as 320x48 to 320x56, skips the text relayout.
        boolean pureResize = bgArea.getSleekW() == width;

        super.setSleekBounds(x, y, width, height);

        bgArea.setSleekBounds(0, 0, width, height);
        bottomBorder.setSleekBounds(0, height - 1, width, 1);

        // Pinned to the top-right corner at its own size.
        downloadToggleButton.setSleekBounds(width - downloadToggleButton.getSleekW(), 0, downloadToggleButton.getSleekW(), downloadToggleButton.getSleekH());

        // Only relayout text if width changed
        if(!pureResize) {
            // The text gets the width left over after both buttons: 360 minus two 48-wide buttons
            // gives 264.
            titleText.setText(
                    titleTextString,
                    0xff666666,
                    width - closeButton.getSleekW() - downloadToggleButton.getSleekW(),
                    StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE + StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE,
                    StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE, StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE,
                    StMainStyle.FONT_LATO_LIGHT,
                    0,
                    true, false
            );
        }
        // Always reposition
        {
            // Placed just right of the close button and vertically centered using the text's
            // measured height.
            titleText.setSleekBounds(closeButton.getSleekX() + closeButton.getSleekW(), (height - titleText.getSleekH()) / 2.0f, 0, 0);
        }

        calcBounds(null);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
