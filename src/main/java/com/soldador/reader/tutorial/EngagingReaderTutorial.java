/*
 * Shows a full-screen tutorial overlay on the reader canvas that steps through four screens of
 * pulsing markers, hand images, arrows and captions. showTutorial decides whether to show it and
 * persists a shown flag. The constructor builds the dimmed background, whose touch handler drives
 * the steps, and then loads screen one. clickIndex and mTwoSecLimitReleased are the shared state:
 * a tap on screen one or two swaps in the next screen before the next draw, while screen three
 * moves on only if the background stays pressed until a delayed runnable fires. Each swap goes
 * through clearScreen, and removal from the parent makes the reader menu visible again.
 */
package com.soldador.reader.tutorial;

import android.graphics.Canvas;
import android.graphics.Point;

import com.soldador.biz.SoldadorBiz;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekAnimView;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.statik.PersistObject;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.AppContext;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

import static com.soldador.ui.main.StMainStyle.DIP_10;
import static com.soldador.ui.main.StMainStyle.DIP_100;
import static com.soldador.ui.main.StMainStyle.DIP_14;
import static com.soldador.ui.main.StMainStyle.DIP_16;
import static com.soldador.ui.main.StMainStyle.DIP_18;
import static com.soldador.ui.main.StMainStyle.DIP_20;
import static com.soldador.ui.main.StMainStyle.DIP_200;
import static com.soldador.ui.main.StMainStyle.DIP_22;
import static com.soldador.ui.main.StMainStyle.DIP_24;
import static com.soldador.ui.main.StMainStyle.DIP_28;
import static com.soldador.ui.main.StMainStyle.DIP_30;
import static com.soldador.ui.main.StMainStyle.DIP_32;
import static com.soldador.ui.main.StMainStyle.DIP_36;
import static com.soldador.ui.main.StMainStyle.DIP_40;
import static com.soldador.ui.main.StMainStyle.DIP_48;
import static com.soldador.ui.main.StMainStyle.DIP_50;
import static com.soldador.ui.main.StMainStyle.DIP_6;
import static com.soldador.ui.main.StMainStyle.DIP_60;
import static com.soldador.ui.main.StMainStyle.DIP_64;
import static com.soldador.ui.main.StMainStyle.DIP_8;
import static com.soldador.ui.main.StMainStyle.DIP_80;
import static com.soldador.ui.main.StMainStyle.DIP_90;
import static com.soldador.ui.main.StMainStyle.FONT_STORYTEL_EUCLID_REGULAR;
import static com.soldador.ui.main.StMainStyle.PADDING_LARGE;

public class EngagingReaderTutorial
        extends SleekBaseComposite {
    /**
     * Persisted shown flag, read as a boolean, with default data "false". It lives in an
     * internal-storage file, so it survives restarts. showTutorial writes "true" before the
     * overlay is even added, so leaving the tutorial part way through still counts as shown.
     */
    private static PersistObject mShownTutorialPO = new PersistObject(
            "false", StInternalStorage.getInternalFile(AppContext.get(), "login_dir", "EngagingReaderTutorial_shown")
    );

    /**
     * Guards run in order and each returns early: non-tablet devices, test mode, then an already
     * set flag. For kids-only subscriptions or an active kids profile, the method does nothing and
     * leaves the flag unset, so a later call under another profile can still show the tutorial.
     */
    public static void showTutorial(Zcanvas zcanvas) {
        if(!CompatScreen.isDeviceTablet(AppActivity.get())) { return; }
        if(StLog.TEST_MODE) { return; }
        if(mShownTutorialPO.getDataBoolean()) { return; }
        if(!SoldadorSubscription.isKidsOnly() && !SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
            mShownTutorialPO.setData("true");
            EngagingReaderTutorial tutorial = new EngagingReaderTutorial(zcanvas);
            zcanvas.addSleek(tutorial);
        }
    }

    private Zcanvas mZcanvas;

    /**
     * Step counter that the background touch handler reads. 0 means screen one is up, 1 means
     * screen two, 2 means screen three, and 3 means screen four. Any value above 2 makes the tap
     * handler do nothing.
     */
    private int clickIndex = 0;
    /**
     * Set only by mReleaseTwoSecLimit and never reset. The release and tap handlers read it on
     * screen three to tell a completed hold from an early release.
     */
    private boolean mTwoSecLimitReleased = false;
    /**
     * Posted to the UI handler when the background is pressed on screen three, and removed again
     * on release. If the hold lasts past the delay, this runs on the UI thread, swaps in screen
     * four and moves clickIndex to 3. Both later handlers check clickIndex == 2, so the release
     * that follows neither flashes nor advances again.
     */
    private Runnable mReleaseTwoSecLimit = () -> {
        mTwoSecLimitReleased = true;
        clearScreen();
        loadScreenFour();
        clickIndex++;
    };

    /**
     * True when the shorter screen side is below five times DIP_100. The screen builders then
     * halve image sizes and use smaller offsets.
     */
    private boolean scaleDownUI;

    private SleekColorArea mBgArea;

    public EngagingReaderTutorial(Zcanvas zcanvas) {
        // The overlay is created with a priority just under Integer.MAX_VALUE.
        super(true, Integer.MAX_VALUE - 10000);
        this.mZcanvas = zcanvas;
        setLoadOnAdd(true);
        setUnloadOnRemove(true);
        setDimensionIgnoreBounds(true);

        Point displaySize = CompatScreen.getDeviceRealScreenSize(AppActivity.get());
        // The shorter side is picked by comparing x and y. For example, with DIP_100 at 200 a 1200
        // by 1920 screen gives 1200, which is not below 1000, so scaleDownUI is false. An 800 by
        // 1280 screen gives 800, so it is true.
        scaleDownUI = displaySize.x < displaySize.y ? displaySize.x < 5*StMainStyle.DIP_100 : displaySize.y < 5*StMainStyle.DIP_100;
        // After each layout pass the overlay is bounded at the origin and spans the full layout
        // height. The width shrinks by the navigation bar width, so the bar strip on the right
        // stays uncovered.
        getLayout().setPostApplyRun(info -> {
            int navigationBarWidth = CompatScreen.getNavigationBarWidth(AppActivity.get());
            setSleekBounds(0, 0, info.width-navigationBarWidth, info.height);
        });

        // Opaque dark background shared by every screen. clearScreen re-adds this same instance,
        // so its click handler and fade state carry across screen swaps.
        mBgArea = new SleekColorArea(0xFF252630, true, false, true, false, 0);
        // Three touch callbacks. The inline comments mark the first as press and the second as
        // release. The third is the tap that advances the steps.
        mBgArea.getTouchHandler().setClickAction(
                () -> {
                    // On the third screen, keeping the background pressed moves on to the last screen
                    if(clickIndex == 2) {
                        // The 500 ms delay is the only hold time the code enforces. Releasing
                        // earlier removes the callback before it runs.
                        AppActivity.getUiHandler().postDelayed(mReleaseTwoSecLimit, 500);
                    }
                },
                () -> {
                    // Released too early: cancel and flash the background
                    if(clickIndex == 2) {
                        // Removing the callback is harmless when it has already run. In that case
                        // mTwoSecLimitReleased is true and the flash below is skipped.
                        AppActivity.getUiHandler().removeCallbacks(mReleaseTwoSecLimit);
                        if(!mTwoSecLimitReleased) {
                            // Two chained fades: on completion, the first (200 to 255 over 200)
                            // installs the reverse fade (255 to 200). The background briefly
                            // brightens and then settles back to the starting value of 200.
                            mBgArea.setSleekAnimView(new SAVfade(200, 255, 200, mBgArea.getPaint(), (sleek, canvas, info) -> {
                                mBgArea.setSleekAnimView(new SAVfade(255, 200, 200, mBgArea.getPaint(), ISleekDrawView.NO_DRAW));
                            }));
                        }
                    }
                },
                () -> {
                    // The screen swap is queued to run before the next canvas draw rather than
                    // done inside the touch callback. The checks read clickIndex at that later
                    // time.
                    mSlkCanvas.addPreDrawRun(info -> {
                        // An early release on screen three lands here with the flag still false,
                        // so the step stays put. A completed hold has already moved clickIndex to
                        // 3, so the next check catches it.
                        if(clickIndex == 2 && !mTwoSecLimitReleased) { return; }
                        if(clickIndex > 2) { return; }
                        clearScreen();
                        // Case 0 means screen one is showing, so screen two loads. Case 1 loads
                        // screen three. Screen four is loaded only by mReleaseTwoSecLimit, never
                        // from here.
                        switch(clickIndex) {
                            case 0: loadScreenTwo(); break;
                            case 1: loadScreenThree(); break;
                            default: break;
                        }
                        // The increment comes after the load, so clickIndex always names the
                        // screen that is now showing, counted from zero.
                        clickIndex++;
                    });
                }
        );
        // The background fills this composite, whose bounds come from the post-apply run above.
        mBgArea.getLayout().w(SL.W.MATCH_PARENT,0,this).h(SL.H.MATCH_PARENT,0,this);
        addSleek(mBgArea);
        // Fades the background in from 0 to 200 on its paint, the same level the screen-three
        // flash returns to.
        mBgArea.setSleekAnimView(new SAVfade(0, 200, 400, mBgArea.getPaint(), ISleekDrawView.NO_DRAW));

        // Screen one is built here, so its content is present as soon as the overlay is added to
        // the canvas.
        loadScreenOne();

        // Runs on any removal from the parent, including the skip texts and the final button.
        // Screens one and three hide the reader menu, so this makes sure the reader is not left
        // without it.
        setParentDidRemoveListener((canvas, parent) -> {
            if(!mZcanvas.isReaderMenuVisible()) {
                mZcanvas.setReaderMenuVisibility(true);
            }
        });
    }

    /**
     * Every screen builder expects this state: no children except the shared background. Re-adding
     * mBgArea keeps the touch target behind the new content.
     */
    private void clearScreen() {
        removeSleekAll();
        addSleek(mBgArea);
    }

    /**
     * Final screen: a frame image centered at 30% of the canvas height, with three icons in a row
     * below it aligned to its left edge, center and right edge. Each icon has a caption under it.
     * A title sits above the frame, and a green button closes the overlay.
     */
    private void loadScreenFour() {
        SleekImageIcon clipFrame = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_clip_frame), false, false, false, 0);
        int clipFrameW = clipFrame.getSleekW();
        int clipFrameH = clipFrame.getSleekH();
        if(scaleDownUI) {
            // Compound assignment with a float divisor divides in float and truncates back to int,
            // so an odd width like 301 becomes 150.
            clipFrameW /= 2f;
            clipFrameH /= 2f;
        }
        clipFrame.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.PERCENT_CANVAS,0,null,0.3f)
                .w(SL.W.ABSOLUTE,clipFrameW,null)
                .h(SL.H.ABSOLUTE,clipFrameH,null);
        addSleek(clipFrame);

        SleekImageIcon clipCancel = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_clip_cancel), false, false, false, 0);
        int clipCancelW = clipCancel.getSleekW();
        int clipCancelH = clipCancel.getSleekH();
        if(scaleDownUI) {
            clipCancelW /= 2f;
            clipCancelH /= 2f;
        }
        // The cancel icon lines up with the frame's left edge and the share icon with its right
        // edge. The row therefore spans the frame's width.
        clipCancel.getLayout()
                .x(SL.X.PARENT_LEFT,0,clipFrame)
                .y(SL.Y.SOUTH_OF,0,clipFrame)
                .w(SL.W.ABSOLUTE,clipCancelW,null)
                .h(SL.H.ABSOLUTE,clipCancelH,null);
        addSleek(clipCancel);

        SleekImageIcon clipClip = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_clip_clip), false, false, false, 0);
        int clipClipW = clipClip.getSleekW();
        int clipClipH = clipClip.getSleekH();
        if(scaleDownUI) {
            clipClipW /= 2f;
            clipClipH /= 2f;
        }
        clipClip.getLayout()
                .x(SL.X.POS_CENTER,0,clipFrame)
                .y(SL.Y.SOUTH_OF,0,clipFrame)
                .w(SL.W.ABSOLUTE,clipClipW,null)
                .h(SL.H.ABSOLUTE,clipClipH,null);
        addSleek(clipClip);

        SleekImageIcon clipShare = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_clip_share), false, false, false, 0);
        int clipShareW = clipShare.getSleekW();
        int clipShareH = clipShare.getSleekH();
        if(scaleDownUI) {
            clipShareW /= 2f;
            clipShareH /= 2f;
        }
        clipShare.getLayout()
                .x(SL.X.PARENT_RIGHT,0,clipFrame)
                .y(SL.Y.SOUTH_OF,0,clipFrame)
                .w(SL.W.ABSOLUTE,clipShareW,null)
                .h(SL.H.ABSOLUTE,clipShareH,null);
        addSleek(clipShare);

        SleekViewText cancelText = new SleekViewText(true, false, false, 0);
        cancelText.getLayout()
                .x(SL.X.POS_CENTER,0,clipCancel)
                .y(SL.Y.SOUTH_OF,0,clipCancel)
                .w(SL.W.ABSOLUTE,DIP_100,null)
                .h(SL.H.ABSOLUTE,DIP_20,null);
        // Each caption is centered under its icon with a 100 by 20 box and wrapped width.
        cancelText.setWrapWidth(true);
        cancelText
                .setTextString(AppResources.getString(R.string.general_cancel))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_14)
                .setTextLineHeight(DIP_18)
                .setTextTypeface(FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(cancelText);

        SleekViewText clipText = new SleekViewText(true, false, false, 0);
        clipText.getLayout()
                .x(SL.X.POS_CENTER,0,clipClip)
                .y(SL.Y.SOUTH_OF,0,clipClip)
                .w(SL.W.ABSOLUTE,DIP_100,null)
                .h(SL.H.ABSOLUTE,DIP_20,null);
        clipText.setWrapWidth(true);
        clipText
                .setTextString(AppResources.getString(R.string.general_clip))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_14)
                .setTextLineHeight(DIP_18)
                .setTextTypeface(FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(clipText);

        SleekViewText shareText = new SleekViewText(true, false, false, 0);
        shareText.getLayout()
                .x(SL.X.POS_CENTER,0,clipShare)
                .y(SL.Y.SOUTH_OF,0,clipShare)
                .w(SL.W.ABSOLUTE,DIP_100,null)
                .h(SL.H.ABSOLUTE,DIP_20,null);
        shareText.setWrapWidth(true);
        shareText
                .setTextString(AppResources.getString(R.string.general_share))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_14)
                .setTextLineHeight(DIP_18)
                .setTextTypeface(FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(shareText);

        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        // The title sits just above the clip frame and spans the background less two large
        // paddings, with room for several lines at this size.
        titleText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.NORTH_OF,0,clipFrame)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_100+DIP_40,null);
        titleText
                .setTextString(AppResources.getString(R.string.reader_tutorial_end_subtitle))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(4)
                .setTextSize(DIP_28)
                .setTextLineHeight(DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(titleText);

        SleekColorArea buttonBg = new SleekColorArea(0xFF4EC48B, true, false, true, false, 0);
        // Only the tap callback is set; press and release are null. Tapping removes the overlay,
        // and the parent-remove listener then restores the reader menu.
        buttonBg.getTouchHandler().setClickAction(
                null,
                null,
                () -> parentRemove(true)
        );
        buttonBg.setRounded(true, DIP_30);
        // The button hangs DIP_50 below the middle caption, so its position follows the frame and
        // icon sizes above it.
        buttonBg.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.SOUTH_OF,DIP_50,clipText)
                .w(SL.W.ABSOLUTE,DIP_200+DIP_30,null)
                .h(SL.H.ABSOLUTE,DIP_48,null);
        addSleek(buttonBg);

        SleekViewText buttonText = new SleekViewText(true, false, false, 0);
        // The label fills the button's bounds and centers its text, so it moves with the button.
        buttonText.getLayout()
                .x(SL.X.POS_CENTER,0,buttonBg)
                .y(SL.Y.POS_CENTER,0,buttonBg)
                .w(SL.W.MATCH_PARENT,0,buttonBg)
                .h(SL.H.MATCH_PARENT,0,buttonBg);
        buttonText
                .setTextString(AppResources.getString(R.string.reader_tutorial_end_button))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_18)
                .setTextLineHeight(DIP_24)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(buttonText);
    }

    /**
     * Third screen. It hides the reader menu and shows a pulsing dot at 40% across and 30% down
     * the canvas with a hand image beside it. Text is stacked above and below the hand, with a
     * skip link near the bottom. Advancing from here needs the press-and-hold handled in the
     * constructor.
     */
    private void loadScreenThree() {
        mZcanvas.setReaderMenuVisibility(false);

        SleekImageIcon point = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_pulsate_dot), false, false, false, 0);
        point.getLayout()
                .x(SL.X.PERCENT_CANVAS,0,null,0.4f)
                .y(SL.Y.PERCENT_CANVAS,0,null,0.3f);
        addSleek(point);

        SleekImageIcon ring = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_pulsate_ring), false, false, false, 0);
        // The ring is centered on the dot and gets its own pulsing animation; the dot itself stays
        // static.
        ring.getLayout()
                .x(SL.X.POS_CENTER,0,point)
                .y(SL.Y.POS_CENTER,0,point);
        ring.setSleekAnimView(getPulsatingAnim());
        addSleek(ring);

        SleekImageIcon handClipImg = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_hand_clip_img), false, false, false, 0);
        int handClipImgW = handClipImg.getSleekW();
        int handClipImgH = handClipImg.getSleekH();
        // Offsets move the hand up and left from the dot's top-left corner. On small screens the
        // halved image needs the smaller offsets of -DIP_36 and -DIP_40.
        int handClipImgOffsetX = -DIP_100-DIP_6;
        int handClipImgOffsetY = -DIP_100-DIP_32;
        if(scaleDownUI) {
            handClipImgW /= 2f;
            handClipImgH /= 2f;
            handClipImgOffsetX = -DIP_36;
            handClipImgOffsetY = -DIP_40;
        }
        handClipImg.getLayout()
                .x(SL.X.PARENT_LEFT,handClipImgOffsetX,point)
                .y(SL.Y.PARENT_TOP,handClipImgOffsetY,point)
                .w(SL.W.ABSOLUTE,handClipImgW,null)
                .h(SL.H.ABSOLUTE,handClipImgH,null);
        addSleek(handClipImg);

        SleekViewText subtitleText = new SleekViewText(true, false, false, 0);
        // The subtitle sits DIP_20 below the hand, so its position depends on the hand's size and
        // offsets above.
        subtitleText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.SOUTH_OF,DIP_20,handClipImg)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_100+DIP_100,null);
        subtitleText
                .setTextString(AppResources.getString(R.string.reader_tutorial_clip_subtitle_two))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(DIP_28)
                .setTextLineHeight(DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(subtitleText);

        SleekViewText clipText = new SleekViewText(true, false, false, 0);
        // This text is anchored to the hand's top edge, and the title below is in turn anchored to
        // this text. That gives a chain of two texts above the hand.
        clipText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.NORTH_OF,-DIP_40,handClipImg)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_80,null);
        clipText
                .setTextString(AppResources.getString(R.string.reader_tutorial_clip_subtitle))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(DIP_20)
                .setTextLineHeight(DIP_24)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(clipText);

        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        titleText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.NORTH_OF,DIP_10,clipText)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_80,null);
        titleText
                .setTextString(AppResources.getString(R.string.reader_tutorial_clip_title))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(4)
                .setTextSize(DIP_28)
                .setTextLineHeight(DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(titleText);

        SleekViewText skipText = new SleekViewText(true, true, false, 0);
        // The skip text is the only child built touchable, with its second constructor flag true.
        // Its tap removes the whole overlay.
        skipText.getTouchHandler().setClickAction(
                null,
                null,
                () -> parentRemove(true)
        );
        skipText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_50,null);
        // Small screens keep the skip link DIP_50 from the bottom edge; others use DIP_80.
        if(scaleDownUI) {
            skipText.getLayout().y(SL.Y.PARENT_BOTTOM, DIP_50, mBgArea);
        } else {
            skipText.getLayout().y(SL.Y.PARENT_BOTTOM, DIP_80, mBgArea);
        }
        skipText.setWrapWidth(true);
        skipText
                .setTextString(AppResources.getString(R.string.reader_tutorial_skip))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_16)
                .setTextLineHeight(DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(skipText);
    }

    /**
     * Second screen. It shows the reader menu so the two arrows near the top right have something
     * to point at, with a caption beside each arrow. It adds a centered pulsing dot with a caption
     * under it and the same skip link.
     */
    private void loadScreenTwo() {
        mZcanvas.setReaderMenuVisibility(true);

        SleekImageIcon point = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_pulsate_dot), false, false, false, 0);
        point.getLayout().x(SL.X.POS_CENTER,0,null).y(SL.Y.POS_CENTER,0,null);
        addSleek(point);

        SleekImageIcon ring = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_pulsate_ring), false, false, false, 0);
        ring.getLayout()
                .x(SL.X.POS_CENTER,0,point)
                .y(SL.Y.POS_CENTER,0,point);
        ring.setSleekAnimView(getPulsatingAnim());
        addSleek(ring);

        SleekViewText subtitleText = new SleekViewText(true, false, false, 0);
        subtitleText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.SOUTH_OF,DIP_20,point)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_64,null);
        subtitleText
                .setTextString(AppResources.getString(R.string.reader_tutorial_hide_menu))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextSize(DIP_28)
                .setTextLineHeight(DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(subtitleText);

        SleekImageIcon arrowRight = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_arrow_center), false, false, false, 0);
        // This arrow is DIP_30 in from the right edge at a fixed DIP_64 from the top. The second
        // arrow uses the same top with a larger right offset.
        arrowRight.getLayout()
                .x(SL.X.PARENT_RIGHT,DIP_30,mBgArea)
                .y(SL.Y.ABSOLUTE,DIP_64,null);
        addSleek(arrowRight);

        SleekViewText overviewText = new SleekViewText(true, false, false, 0);
        // On small screens the caption's top lines up with the arrow's top. Otherwise it is placed
        // at half the arrow's height. In both cases it sits just west of the arrow.
        if(scaleDownUI) {
            overviewText.getLayout()
                    .x(SL.X.WEST_OF,-DIP_10,arrowRight)
                    .y(SL.Y.PARENT_TOP,0,arrowRight)
                    .w(SL.W.ABSOLUTE,DIP_100+DIP_50,null)
                    .h(SL.H.ABSOLUTE,DIP_90,null);
        } else {
            overviewText.getLayout()
                    .x(SL.X.WEST_OF,-DIP_6,arrowRight)
                    .y(SL.Y.PERCENT,0,arrowRight,0.5f)
                    .w(SL.W.ABSOLUTE,DIP_100+DIP_50,null)
                    .h(SL.H.ABSOLUTE,DIP_90,null);
        }
        overviewText
                .setTextString(AppResources.getString(R.string.reader_tutorial_change_view_options))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(1)
                .setTextAlignVertInt(4)
                .setTextSize(DIP_22)
                .setTextLineHeight(DIP_30)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(overviewText);

        SleekImageIcon menuRight = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_arrow_right), false, false, false, 0);
        // Right offset of two DIP_100 plus DIP_24 puts this arrow further left than arrowRight on
        // the same row.
        menuRight.getLayout()
                .x(SL.X.PARENT_RIGHT,DIP_100*2+DIP_24,mBgArea)
                .y(SL.Y.ABSOLUTE,DIP_64,null);
        addSleek(menuRight);

        SleekViewText menuText = new SleekViewText(true, false, false, 0);
        if(scaleDownUI) {
            // On small screens this caption goes west of, and DIP_8 below, the other caption, so
            // it can start left of the screen edge. The post-apply run clamps a negative x to 0,
            // keeping y, width and height. For example, an x of -12 becomes 0.
            menuText.getLayout()
                    .x(SL.X.WEST_OF,0,overviewText)
                    .y(SL.Y.SOUTH_OF,DIP_8,overviewText)
                    .w(SL.W.ABSOLUTE,DIP_200,null)
                    .h(SL.H.ABSOLUTE,DIP_60,null)
                    .setPostApplyRun(appliedLayout -> {
                        if(menuText.getSleekX() < 0) {
                            menuText.setSleekBounds(0,menuText.getSleekY(),menuText.getSleekW(),menuText.getSleekH());
                        }
                    });
        } else {
            // On larger screens the caption is anchored to menuRight's left edge, moved DIP_24
            // further left, and placed below that arrow. It has the same clamp to x 0.
            menuText.getLayout()
                    .x(SL.X.PARENT_LEFT,-DIP_24,menuRight)
                    .y(SL.Y.SOUTH_OF,DIP_8,menuRight)
                    .w(SL.W.ABSOLUTE,DIP_200,null)
                    .h(SL.H.ABSOLUTE,DIP_60,null)
                    .setPostApplyRun(appliedLayout -> {
                        if(menuText.getSleekX() < 0) {
                            menuText.setSleekBounds(0,menuText.getSleekY(),menuText.getSleekW(),menuText.getSleekH());
                        }
                    });
        }
        menuText.setWrapWidth(true);
        menuText
                .setTextString(AppResources.getString(R.string.reader_tutorial_overview))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(1)
                .setTextAlignVertInt(3)
                .setTextSize(DIP_22)
                .setTextLineHeight(DIP_30)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(menuText);

        SleekViewText skipText = new SleekViewText(true, true, false, 0);
        skipText.getTouchHandler().setClickAction(
                null,
                null,
                () -> parentRemove(true)
        );
        skipText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_50,null);
        if(scaleDownUI) {
            skipText.getLayout().y(SL.Y.PARENT_BOTTOM, DIP_50, mBgArea);
        } else {
            skipText.getLayout().y(SL.Y.PARENT_BOTTOM, DIP_80, mBgArea);
        }
        skipText.setWrapWidth(true);
        skipText
                .setTextString(AppResources.getString(R.string.reader_tutorial_skip))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_16)
                .setTextLineHeight(DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(skipText);
    }

    /**
     * First screen. It hides the reader menu if shown and places a pulsing dot at 40% across and
     * 35% down the canvas. Two texts are stacked upward from the dot, and a hand image and a
     * caption are placed below it, along with the skip link.
     */
    private void loadScreenOne() {
        if(mZcanvas.isReaderMenuVisible()) {
            mZcanvas.setReaderMenuVisibility(false);
        }

        SleekImageIcon point = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_pulsate_dot), false, false, false, 0);
        point.getLayout()
                .x(SL.X.PERCENT_CANVAS,0,null,0.4f)
                .y(SL.Y.PERCENT_CANVAS,0,null,0.35f);
        addSleek(point);

        SleekImageIcon ring = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_pulsate_ring), false, false, false, 0);
        ring.getLayout()
                .x(SL.X.POS_CENTER,0,point)
                .y(SL.Y.POS_CENTER,0,point);
        ring.setSleekAnimView(getPulsatingAnim());
        addSleek(ring);

        SleekViewText titleText = new SleekViewText(true, false, false, 0);
        // This text sits DIP_20 above the dot, and the next one sits DIP_20 above this. Wrapped
        // height lets each take only the height its lines need inside the DIP_100 box.
        titleText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.NORTH_OF,DIP_20,point)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_100,null);
        titleText.setWrapHeight(true);
        titleText
                .setTextString(AppResources.getString(R.string.reader_tutorial_show_menu_subtitle))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(DIP_28)
                .setTextLineHeight(DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(titleText);

        SleekViewText subtitleText = new SleekViewText(true, false, false, 0);
        subtitleText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.NORTH_OF,DIP_20,titleText)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_100,null);
        subtitleText.setWrapHeight(true);
        subtitleText
                .setTextString(AppResources.getString(R.string.reader_tutorial_show_menu_title))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(DIP_36)
                .setTextLineHeight(DIP_40)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(subtitleText);

        SleekImageIcon hand = new SleekImageIcon(AppResources.getBitmap(R.drawable.tutorial_hand_img), false, false, false, 0);
        int handW = hand.getSleekW();
        int handH = hand.getSleekH();
        // The hand is pulled left of the dot and slightly up. On small screens it is halved and
        // moved only DIP_20 left and DIP_10 down.
        int handOffsetX = -DIP_64-DIP_6;
        int handOffsetY = -DIP_10;
        if(scaleDownUI) {
            handW /= 2f;
            handH /= 2f;
            handOffsetX = -DIP_20;
            handOffsetY = DIP_10;
        }
        hand.getLayout()
                .x(SL.X.PARENT_LEFT,handOffsetX,point)
                .y(SL.Y.PARENT_TOP,handOffsetY,point)
                .w(SL.W.ABSOLUTE,handW,null)
                .h(SL.H.ABSOLUTE,handH,null);
        addSleek(hand);

        SleekViewText infoText = new SleekViewText(true, false, false, 0);
        // The caption goes DIP_20 below the hand, so on small screens it moves up along with the
        // halved image.
        infoText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .y(SL.Y.SOUTH_OF,DIP_20,hand)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_100,null);
        infoText
                .setTextString(AppResources.getString(R.string.reader_tutorial_subtitle_slide_1))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(3)
                .setTextSize(DIP_28)
                .setTextLineHeight(DIP_32)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(infoText);

        SleekViewText skipText = new SleekViewText(true, true, false, 0);
        skipText.getTouchHandler().setClickAction(
                null,
                null,
                () -> parentRemove(true)
        );
        skipText.getLayout()
                .x(SL.X.POS_CENTER,0,mBgArea)
                .w(SL.W.MATCH_PARENT,PADDING_LARGE*2,mBgArea)
                .h(SL.H.ABSOLUTE,DIP_50,null);
        if(scaleDownUI) {
            skipText.getLayout().y(SL.Y.PARENT_BOTTOM, DIP_50, mBgArea);
        } else {
            skipText.getLayout().y(SL.Y.PARENT_BOTTOM, DIP_80, mBgArea);
        }
        skipText.setWrapWidth(true);
        skipText
                .setTextString(AppResources.getString(R.string.reader_tutorial_skip))
                .setTextColor(0xFFFFFFFF)
                .setTextAlignInt(2)
                .setTextAlignVertInt(2)
                .setTextSize(DIP_16)
                .setTextLineHeight(DIP_20)
                .setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
                .initText();
        addSleek(skipText);
    }

    /**
     * Each call returns a new instance, so each ring keeps its own percent and direction. Three
     * rings created across the screens never share pulse state.
     */
    private ISleekAnimView getPulsatingAnim() {
        return new ISleekAnimView() {
            // percent bounces between 0.3 and 0.7 in steps of 0.01. Adding scaleOffset gives a
            // drawn scale of 0.8 to 1.2. percent starts at 0, so the first pass grows from about
            // 0.51 before the steady pulse begins.
            final float percentIncrement = 0.01f;
            final float percentMax = 0.7f;
            final float percentMin = 0.3f;
            final float scaleOffset = 0.5f;

            float percent = 0f;
            boolean expanding = true;

            @Override
            public void animTickStart(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
                // Invalidating on every tick keeps drawing requested, so the pulse runs without
                // any other trigger.
                info.invalidate();
                if(expanding) {
                    percent += percentIncrement;
                    // Float steps of 0.01 do not add up exactly. Clamping to the bound keeps every
                    // turnaround at exactly 0.7 or 0.3.
                    if(percent >= percentMax) {
                        expanding = false;
                        percent = percentMax;
                    }
                } else {
                    percent -= percentIncrement;
                    if(percent <= percentMin) {
                        expanding = true;
                        percent = percentMin;
                    }
                }
                // The scale pivots on the sleek's own center, so the ring grows and shrinks in
                // place around the dot. save here must pair with restore in animTickEnd, or the
                // scale would leak into later drawing on the canvas.
                canvas.save();
                canvas.scale(
                        percent+scaleOffset,
                        percent+scaleOffset,
                        sleek.getSleekX()+sleek.getSleekW()/2f,
                        sleek.getSleekY()+sleek.getSleekH()/2f
                );
            }

            @Override
            public boolean animTickEnd(Sleek sleek, Canvas canvas, SleekCanvasInfo info) {
                // Undoes the save from animTickStart, so only this sleek's drawing between the two
                // ticks is scaled.
                canvas.restore();
                return false;
            }
        };
    }
}
