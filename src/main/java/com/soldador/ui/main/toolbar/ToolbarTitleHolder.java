/*
 * Lays out the toolbar's title strip, either as uppercased text that fades in or as a
 * caller-provided custom view. The strip sits between a left inset chosen by the parent toolbar
 * and a right inset of one toolbar height. Every setter funnels into setTitleText, which
 * recomputes bounds from the current canvas width, so calls after a resize or a mode change reuse
 * the last stored text.
 */
package com.soldador.ui.main.toolbar;

import android.widget.FrameLayout;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.androidui.SleekNativeView;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.ui.main.StMainStyle;

import java.util.Locale;

public class ToolbarTitleHolder extends SleekBaseComposite {
    
    private Toolbar parentToolbar;
    private SleekViewText titleTextView;
    private Sleek mCustomTitle;
    /**
     * Holds the already uppercased text, so re-laying out with setTitleText() keeps the current
     * title.
     */
    private String lastTitleText;

    public ToolbarTitleHolder(Toolbar mToolbar) {
        super(true, 0);
        this.parentToolbar = mToolbar;
        titleTextView = new SleekViewText(false, false, false, 0);    
        setTitleText(AppResources.getString(R.string.general_loading));
        addSleek(titleTextView);
    }

    /**
     * Wraps a new FrameLayout in a native-view sleek, installs it as the custom title, and hands
     * the frame back for the caller to fill.
     */
    public FrameLayout getFrameForCustomTitle() {
        FrameLayout frame = new FrameLayout(AppActivity.get());
        SleekNativeView<FrameLayout> sleekFrame = new SleekNativeView<>(frame, true, true, false, 0, true);
        sleekFrame.setOnFocusChangeRefreshBounds();
        sleekFrame.getLayout()
                .setLayPosX(11, 0, null, 0) 
                .setLaySizeW(11, 0, null, 1);
        setCustomTitle(sleekFrame);
        return frame;
    }
    
    /**
     * A non-null title blanks the stored text so only the custom view shows. Passing null removes
     * the current one, and the text stays blank until it is set again.
     */
    public void setCustomTitle(Sleek customTitle) {
        if(customTitle != null) {
            setTitleText(null);
            addSleek(customTitle);
            this.mCustomTitle = customTitle;
        } else {
            removeSleek(mCustomTitle);
            this.mCustomTitle = null;
            
        }
        setTitleText();
    }
    
    @Override
    public void onSleekCanvasResize(SleekCanvasInfo canvasInfo) {
        super.onSleekCanvasResize(canvasInfo);
        setTitleText();
    }
    
    public void setTitleText() {
        setTitleText(lastTitleText);
    }
    
    public void setTitleText(String titleText) {
        if(titleText == null) {
            titleText = "";
        }
        // Uppercasing with Locale.US keeps the result independent of the device language.
        titleText = titleText.toUpperCase(Locale.US);
        lastTitleText = titleText;
        int rightPadding = StMainStyle.TOOLBAR_HEIGHT;
        int leftPadding = (parentToolbar.isLeftPaddingLarge() ? StMainStyle.TOOLBAR_HEIGHT : StMainStyle.DIP_20);
        titleTextView
        .setTextString(titleText)
        .setTextColor(0xff222222)
        .setTextSize(StMainStyle.TOOLBAR_TITLE_TEXT_SIZE)
        .setTextLineHeight(StMainStyle.TOOLBAR_TITLE_TEXT_SIZE)
        .setTextTypeface(StMainStyle.FONT_LATO_LIGHT)
        .setTextAlignInt(0)
        .initText();
        // On a 400-wide phone canvas with a toolbar height of 56, both paddings are 56 and the
        // title is 400 - 56 - 56 = 288 wide.
        titleTextView.setSleekBounds(
                leftPadding,
                0,
                getCanvasWidth() - leftPadding - rightPadding,
                StMainStyle.TOOLBAR_HEIGHT);
        if(mCustomTitle != null) {
            mCustomTitle.setSleekBounds(
                    leftPadding,
                    0,
                    getCanvasWidth() - leftPadding - rightPadding,
                    StMainStyle.TOOLBAR_HEIGHT);
        }
        calcBounds(null);
        // Empty text, as used alongside a custom title, skips the fade.
        if(titleText.length() > 0) {
            setSleekAnimView(new SAVfade(0, 255, 300, titleTextView.getTextPaint(), ISleekDrawView.NO_DRAW));
        }
    }
}
