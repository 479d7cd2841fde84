/*
 * Lays out the bottom of the reader menu: a progress bar that is always present, a spread slider
 * that is added or removed by a canvas setting, a centred page number overlay, and a thin download
 * bar. ZreaderMenu creates it, sets its bounds from a resize listener and moves it up and down
 * with animations. Drawing and touches depend on the owning menu's isVisible. A page number is
 * shown only while the progress bar is being touched and the slider is hidden. Download progress
 * and scroll position are handed on to the progress bar, and init must run after the canvas has
 * its spreads so that the slider can build from them.
 */
package com.soldador.reader.draw.menu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekText;
import com.soldador.reader.style.StZreaderStyle;
import com.soldador.support.log.StLog;
import com.soldador.support.util.StMemory;
import com.soldador.ui.main.StMainStyle;

// Bottom part of reading menu, containing the progress bar, spread slider and page number
public class ZreaderBottomMenu extends SleekBaseComposite {

    // ============================================
    // Fields
    // ============================================
    private ZreaderMenu readerMenu;
    private SpreadSlider mSpreadSlider;
    private BottomProgressBar progressBar;
    /**
     * Starts at -1 so the first call to loadPageText always builds the text.
     */
    private int lastPageNumber = -1;

    private SleekColorArea pageTextBg;
    /**
     * One size is used both for the rounded square behind the page number and for the text box, so
     * the text fills that square.
     */
    private static final int PAGE_TEXT_BG_SIZE = StMainStyle.DIP_100;
    private SleekText pageText;

    private Paint downloadProgressPaint = new Paint();
    private static final int DOWNLOAD_BAR_STROKE_WIDTH = 3;
    private Paint downloadProgressBackgroundPaint = new Paint();

    // ============================================
    // Constructor
    // ============================================
    ZreaderBottomMenu(ZreaderMenu readerMenu) {
        // The progress bar is always added here. The slider is added only when
        // refreshSpreadSliderState finds the setting on.
        super(true, 1);

        // Download progress bar
        downloadProgressPaint.setColor(0xFF07BF7D);
        downloadProgressPaint.setAntiAlias(true);
        downloadProgressPaint.setStrokeWidth(DOWNLOAD_BAR_STROKE_WIDTH);
        downloadProgressBackgroundPaint.setColor(0xFF4E4F5F);
        downloadProgressBackgroundPaint.setAntiAlias(true);
        downloadProgressBackgroundPaint.setStrokeWidth(DOWNLOAD_BAR_STROKE_WIDTH);

        this.readerMenu = readerMenu;
        setDimensionIgnoreBounds(true);

        // Create bg for page number text
        pageTextBg = new SleekColorArea(0xF01C1C26, true, false, false, false, 0);
        pageTextBg.setRounded(true, StMainStyle.DIP_12);
        pageText = new SleekText();

        // Create spread slider
        mSpreadSlider = new SpreadSlider(readerMenu.getParentCanvas(), this);

        // Create bottom progressBar
        progressBar = new BottomProgressBar(readerMenu.getParentCanvas(), this, mSpreadSlider);
        addSleek(progressBar);

        refreshSpreadSliderState();
    }

    // ============================================
    // Public methods
    // ============================================
    public BottomProgressBar getBottomProgressBar() {
        return progressBar;
    }

    /**
     * Called from the constructor and again through ZreaderMenu when the slider setting changes,
     * so the child list follows the setting.
     */
    void refreshSpreadSliderState() {
        if(readerMenu.getParentCanvas().getCanvasSettings().isSpreadSliderVisible()) {
            addSleek(mSpreadSlider);
        } else {
            removeSleek(mSpreadSlider);
        }
    }

    void loadPageText(int pageNumber) {
        // Repeated calls for the same page skip rebuilding the text.
        if(this.lastPageNumber == pageNumber) return;
        this.lastPageNumber = pageNumber;
        pageText.setText(this.lastPageNumber+"", 0xFFF8F8F8,
                PAGE_TEXT_BG_SIZE, PAGE_TEXT_BG_SIZE, StZreaderStyle.MENU_PAGE_TEXT_SIZE,
                -1, StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, 2, true, false);
        pageText.setSleekBounds((getCanvasWidth() - pageText.getSleekW()) / 2.0F,
                (getCanvasHeight() - pageText.getSleekH()) / 2.0F, 0, 0);
    }

    // ============================================
    // Override methods
    // ============================================
    @Override
    public void onSleekDraw(Canvas canvas, SleekCanvasInfo canvasInfo) {
        // The download bar is drawn after the children, so it lies over them.
        super.onSleekDraw(canvas, canvasInfo);

        // Show download bar at VERY bottom, if current issue not fully downloaded
        if(this.progressBar.getDlProgress() < 1.0F) {
            canvas.drawRect(0, canvasInfo.height, canvasInfo.width,
                    canvasInfo.height - StMainStyle.DIP_1,
                    downloadProgressBackgroundPaint);
            canvas.drawRect(0, (canvasInfo.height - StMainStyle.DIP_1),
                    canvasInfo.width * this.progressBar.getDlProgress(), canvasInfo.height,
                    downloadProgressPaint);
        }
    }

    @Override
    public void drawView(Sleek sleek, Canvas canvas, SleekCanvasInfo canvasInfo) {
        // Log memory status
        if (StLog.LOG_ENABLED) {
            StLog.log(ZreaderBottomMenu.class, "avail", StMemory.getAvailableMemory(), "__max",
                    Runtime.getRuntime().maxMemory(), "_free", Runtime.getRuntime().freeMemory(),
                    "total", Runtime.getRuntime().totalMemory(), "_good",
                    readerMenu.getParentCanvas().getPageHolder().isMemoryStatusGood());
        }
        // Show page number while the progress bar is being touched
        if (!readerMenu.getParentCanvas().getCanvasSettings().isSpreadSliderVisible() &&
                progressBar.isOngoingTouchEvent()) {
            pageTextBg.drawView(sleek, canvas, canvasInfo);
            pageText.onSleekDraw(canvas, canvasInfo);
        }

        super.drawView(sleek, canvas, canvasInfo);
    }
    
    @Override
    public boolean onSleekTouchEvent(MotionEvent event, SleekCanvasInfo canvasInfo) {
        // A hidden menu passes touches on to whatever is beneath it.
        if(!readerMenu.isVisible()) return false;
        return super.onSleekTouchEvent(event, canvasInfo);
    }

    @Override
    public boolean isSleekReadyToDraw() {
        // isVisible stays true until a hide animation ends, so the menu keeps drawing while it
        // slides away.
        return readerMenu.isVisible();
    }

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        // The parent's bounds are applied first. The page number background is then re-centred on
        // the canvas, and the slider is placed at a y of minus its own height so that it sits
        // above the menu.
        super.setSleekBounds(x, y, w, h);
        // Set bounds centered on canvas
        pageTextBg.setSleekBounds((getCanvasWidth() - PAGE_TEXT_BG_SIZE) / 2.0F,
                (getCanvasHeight() - PAGE_TEXT_BG_SIZE) / 2.0F, PAGE_TEXT_BG_SIZE, PAGE_TEXT_BG_SIZE);

        // Place spreadSlider directly above the menu
        int spreadSliderH = mSpreadSlider.getSleekH();
        mSpreadSlider.setSleekBounds(0, -spreadSliderH, mSpreadSlider.getSleekW(), spreadSliderH);
    }

    void setDlProgress(float dlProgress) {
        this.progressBar.setDlProgress(dlProgress);
    }

    void setScrollPosFromCurrPage() {
        progressBar.setScrollPosFromCurrPage();
    }

    /**
     * The spreads are built from the canvas before the layout request, so the new layout sees the
     * slider's sizes.
     */
    public void init() {
        this.mSpreadSlider.initSpreads(readerMenu.getParentCanvas());
        requestLayout();
    }
}
