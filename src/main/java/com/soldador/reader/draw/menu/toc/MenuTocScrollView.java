/*
 * Scroll container for the table-of-contents dialog. It holds a MenuTocHeader and, on each resize,
 * lays the other children out in a grid that starts below the header. Children are loaded or
 * unloaded by testing their rectangles against the viewport, widened by the load paddings. After a
 * layout, the whole view is unloaded and reloaded only while its scroll position is within bounds.
 */
package com.soldador.reader.draw.menu.toc;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.style.StZreaderStyle;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.support.sleekcanvas.statik.StSleekPosition;

import java.util.ArrayList;

public class MenuTocScrollView extends SleekNativeScrollView {

    private MenuTocHeader mMenuTocHeader;



    MenuTocScrollView(MenuTocDialog dialog, final Zcanvas zcanvas) {
        super(AppActivity.get(), true, Integer.MAX_VALUE - 10000);



        mMenuTocHeader = new MenuTocHeader(
                dialog,
                zcanvas
        );
        addSleek(mMenuTocHeader);

    }

    @Override
    protected void loadAndUnloadChildViews(final SleekCanvasInfo canvasInfo) {
        // Children are unloaded when their rectangle lies wholly outside the viewport widened by
        // the paddings; all others are loaded. Scroll values are negated, so a scrollY of -500
        // with height 800 and padH 200 keeps children that overlap y 300..1500.
        reloadOnDraw = false;

        // Records the scroll position this load pass was based on.
        mLastScrollLoadPosY = getScrollY();
        mLastScrollLoadPosX = getScrollX();

        final int w = canvasInfo.width;
        final int h = canvasInfo.height;
        final float padW = loadPaddingWidth;
        final float padH = loadPaddingHeight;
        final float scrollDiffX = -getScrollX();
        final float scrollDiffY = -getScrollY();

        for(final Sleek sleek : views) {
            // Children that are not loadable are neither loaded nor unloaded here.
            if(!sleek.isSleekLoadable()) continue;
            if(    (sleek.getSleekX() + sleek.getSleekW() < scrollDiffX - padW)
                    || (sleek.getSleekX() > w + scrollDiffX + padW)
                    || (sleek.getSleekY() + sleek.getSleekH() < scrollDiffY - padH)
                    || (sleek.getSleekY() > h + scrollDiffY + padH)
                    ) {
                if (sleek.isSleekLoaded()) {
                    sleek.onSleekUnload();
                }
                continue;
            }

            // LOAD THIS ONE!
            sleek.onSleekLoad(canvasInfo);
        }
    }

    @Override
    public void onSleekCanvasResize(SleekCanvasInfo canvasInfo) {
        super.onSleekCanvasResize(canvasInfo);
        // Grid layout only runs once there are children to place.
        if (views.size() > 0) {
            layoutContent(canvasInfo);
        }
    }

    private void layoutContent(SleekCanvasInfo canvasInfo) {
        layoutContent(canvasInfo, false, 0f);
    }
    void layoutContent(SleekCanvasInfo canvasInfo, boolean jumpToPage, float yPos) {
        // The header is taken out so the grid places only the other children, starting at the
        // header's height. It is then appended back.
        views.remove(mMenuTocHeader);
        loadGridPosition(views, canvasInfo.width, canvasInfo.height, (int) mMenuTocHeader.getSleekH());
        views.add(mMenuTocHeader);

        // Recomputes this view's bounds from the newly placed children.
        calcBounds(null);

        // With jumpToPage, scrolling resets horizontally to 0 and vertically to yPos.
        if(jumpToPage) {
            setScrollValues(0f, yPos);
        }

        // Unloads everything, then reloads only if the current scroll position is still within
        // bounds after the new layout.
        onSleekUnload();
        if (!isOutsideOfScrollBounds(true)) {
            onSleekLoad(canvasInfo);
        }
    }

    private static void loadGridPosition(ArrayList<Sleek> sleeks, int canvasWidth, int canvasHeight, int startY) {
        StSleekPosition.setGridPosition(sleeks, 0, startY, canvasWidth, true,
                resizeCells(sleeks, canvasWidth, canvasHeight), 0);
    }

    /**
     * Computes the cell size from the canvas size and the menu style's cell width and spacings.
     * The result becomes the grid's cell argument.
     */
    private static int resizeCells(ArrayList<Sleek> sleeks, int canvasWidth, int canvasHeight) {
        return StSleekPosition.resizeCells(
                sleeks, canvasWidth, canvasHeight,
                StZreaderStyle.MENU_TOC_SCROLL_CELL_WIDTH,
                StZreaderStyle.MENU_TOC_SCROLL_CELL_SPACING,
                StZreaderStyle.MENU_TOC_SCROLL_CELL_SPACING_LARGE_SCREEN,
                0.5f
        );
    }

}
