/*
 * Shows kids' book categories as stacked horizontal sliders, with an optional read-history slider
 * first, and lets the user open one category as a grid of titles and return to all sliders. The
 * load step fetches the categories and builds the sliders. canvasAddViews then puts them on the
 * canvas, fills the side menu, lays them out and registers two beacon listeners. loadLayoutSlider
 * and loadLayoutAllSliders swap the contents of canvasChildData.sleekViews between one category's
 * title views and the sliders. The history beacon adds, refreshes or removes the history slider.
 * sliderArray, canvasChildData and selectedSlider are shared by all these paths, and
 * repositionLayout reads them to place everything.
 */
package com.soldador.ui.kids;

import com.soldador.api.StApi;
import com.soldador.api.SoldadorApi;
import com.soldador.api.model.KidsCategoryPojo;
import com.soldador.api.model.KidsTitlePojo;
import com.soldador.api.model.responses.KidsResponse;
import com.soldador.biz.SoldadorBiz;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.Sleek;
import com.soldador.segment.io.StSegment;
import com.soldador.statik.SoldadorReadHistory;
import com.soldador.support.app.state.AppState;
import com.soldador.support.app.state.AppStateData;
import com.soldador.support.sleekcanvas.statik.StSleekPosition;
import com.soldador.ui.kids.view.KidsTitleSlider;
import com.soldador.ui.kids.view.KidsTitleView;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.main.canvaschild.CanvasLayoutData;
import com.soldador.ui.main.canvaschild.IMainCanvasChild;
import com.soldador.ui.main.scroller.NativeMainScroller;
import com.soldador.ui.menu.SideMenuElement;
import com.soldador.ui.menu.SideMenuFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KidsMain
    implements IMainCanvasChild
{
    /**
     * Set in canvasLoadStart and used by the beacon callbacks and the title-based
     * loadLayoutSlider, which receive no canvas argument.
     */
    private MainCanvas mMainCanvas;
    /**
     * Holds whatever is currently on the canvas, either the sliders or one category's title views;
     * its contents are cleared and refilled on every switch between the two.
     */
    private CanvasLayoutData canvasChildData;

    private HappeningListener beaconLoadLayoutAllSliders;
    private HappeningListener beaconUpdateReadHistorySlider;

    /**
     * Sliders in display order; when a history slider exists it is at index 0, and
     * addMainMenuItems and selectedSlider both depend on these indexes.
     */
    private final ArrayList<KidsTitleSlider> sliderArray = new ArrayList<>();
    private String mSliderPreSelection = null;

    /**
     * -1 means the all-sliders view; any other value is the sliderArray index of the category
     * whose titles are shown as a grid.
     */
    private int selectedSlider = -1;

    private KidsTitleSlider readHistorySlider; // Used to toggle the history slider on and off

// ----------------------------------------------------------
// ----------------------------------------------------------
//    IMainCanvasChild interface
// ----------------------------------------------------------
// ----------------------------------------------------------

    @Override
    public void canvasLoadStart(final MainCanvas canvas) {
        mMainCanvas = canvas;

        StSegment.track("Viewed Kids");

        canvas.getToolbar().setTitleText("");

        /**
         * Beacon listener to load all sliders
         */
        beaconLoadLayoutAllSliders = new HappeningListener(o -> {
            loadLayoutAllSliders((MainCanvas)o);
            return null;
        }, "SoldadorBeacon.event.KidsMain.loadLayoutAllSliders", -1, new int[]{canvas.getActivityId()});

        beaconUpdateReadHistorySlider = new HappeningListener(o -> {
            // A true Boolean payload means history was just saved, so the refresh runs on the next
            // post; any other payload, including null, waits 1000 ms first.
            final boolean isAfterSave = (o != null && o instanceof Boolean && (Boolean)o);
            if (isAfterSave) {
                mMainCanvas.post(() -> updateHistorySlider());
            } else {
                mMainCanvas.postDelayed(() -> updateHistorySlider(), 1000);
            }
            return null;
        }, "SoldadorBeacon.event.KidsMain.updateReadHistorySlider", -1, new int[]{canvas.getActivityId()});

    }

    @Override
    public void canvasUnloadStart() {
    }

    @Override
    public boolean shouldShowMainSpinner() {
        return true;
    }

    @Override
    public CanvasLayoutData canvasBgLoad(MainCanvas canvas) {
        final KidsResponse kidsResp = SoldadorApi.getKidsBooks();
        // A null result makes canvasAddViews return false without adding anything.
        if (!StApi.callSuccessful(kidsResp)) {
            return null;
        }

        CanvasLayoutData data = new CanvasLayoutData();

        /**
         * If the profile has read history, the history slider needs to be present
         */
        final ArrayList<JSONObject> readHistoryArray = SoldadorReadHistory.get().loadReadHistoryList(SoldadorBiz.getProfileHandler().getProfileId());
        // The history slider is built before the categories so it lands at index 0 of sliderArray
        // and first in sleekViews.
        if (!readHistoryArray.isEmpty()) {

            final KidsCategoryPojo kidsHistoryCatPojo = KidsCategoryPojo.buildKidsHistoryCategory(readHistoryArray);

            KidsTitleSlider slider = new KidsTitleSlider(canvas, kidsHistoryCatPojo, true, false);
            data.sleekViews.add(slider);

            synchronized (sliderArray) {
                sliderArray.add(slider);
            }

            synchronized (sliderArray) {
                readHistorySlider = slider;
            }
        }

        // Build KidsSlider objects
        final List<KidsCategoryPojo> sliderArrayPojo = kidsResp.getCategories();

        KidsTitleSlider slider;
        for(int i = 0; i < sliderArrayPojo.size(); i++) {
            slider = new KidsTitleSlider(canvas, sliderArrayPojo.get(i), false, false);
            data.sleekViews.add(slider);

            synchronized (sliderArray) {
                sliderArray.add(slider);
            }
        }
        return data;
    }

    @Override
    public boolean canvasAddViews(MainCanvas canvas, CanvasLayoutData canvasChildData) {
        if (canvasChildData == null) {
            return false;
        }
        this.canvasChildData = canvasChildData;
        AppState.setState(new AppStateData(canvas.getActivityId(), "main_canvas_active_view",
                KidsMain.class.getName()));

        // Extra bottom padding for slider captions; loadLayoutSlider removes it in single-category
        // mode and loadLayoutAllSliders restores it.
        canvas.setScrollerBottomPadding(KidsTitleSlider.TEXT_OFFSET_Y + KidsTitleSlider.BG_OFFSET_Y);

        // Adds elements
        for (Sleek sleek : this.canvasChildData.sleekViews) {
            canvas.addSleek(sleek);
        }

        addMainMenuItems(canvas); // Needs to be called before repositionLayout()
        repositionLayout(canvas);

        // Load preselection slider, if set
        if (mSliderPreSelection != null) {
            // Looked up by category name; if no slider has that name the all-sliders layout stays.
            loadLayoutSlider(mSliderPreSelection);
        }

        // Listeners are registered only after the views exist, so a beacon cannot act on an empty
        // layout.
        Happening.addListener(beaconLoadLayoutAllSliders);
        Happening.addListener(beaconUpdateReadHistorySlider);
        return true;
    }

    /**
     * Rebuilds the history category from stored history and reconciles it with the slider, either
     * refreshing, removing or creating it; canvas changes are deferred to a pre-draw run.
     */
    private void updateHistorySlider() {
        if (readHistorySlider != null) {
            final KidsCategoryPojo kidsHistoryCatPojo = KidsCategoryPojo.buildKidsHistoryCategory();

            mMainCanvas.addPreDrawRun(canvasInfo -> {
                // An empty or missing history removes the slider from the list, the canvas and
                // sleekViews, then relays out and scrolls back to the top.
                if(kidsHistoryCatPojo == null || kidsHistoryCatPojo.getTitles() == null || kidsHistoryCatPojo.getTitles().size() <= 0) {
                    //History slider exists, but the user history doesn't have any titles left
                    //Remove the history slider
                    sliderArray.remove(readHistorySlider);
                    mMainCanvas.removeSleek(readHistorySlider);
                    canvasChildData.sleekViews.remove(readHistorySlider);
                    readHistorySlider = null;
                    repositionLayout(mMainCanvas);
                    mMainCanvas.reloadScrollEdges();
                    mMainCanvas.scrollerResetPosTop();
                    mMainCanvas.reloadAllSleek();
                    ((NativeMainScroller)mMainCanvas.getSleekScroller()).isOutsideOfScrollBounds(true);
                } else {
                    // History still has titles, so the existing slider only swaps in the new title
                    // views.
                    readHistorySlider.setKidsTitleViews(kidsHistoryCatPojo);
                }
            });
        } else {
            final KidsCategoryPojo kidsHistoryCatPojo = KidsCategoryPojo.buildKidsHistoryCategory();

            if(kidsHistoryCatPojo != null && kidsHistoryCatPojo.getTitles() != null && kidsHistoryCatPojo.getTitles().size() != 0) {
                //User has some history, but the history slider doesn't exist, so create it and add it to the layout
                readHistorySlider = new KidsTitleSlider(mMainCanvas, kidsHistoryCatPojo, true, false);
                // Inserted at index 0 to keep the history-first order that addMainMenuItems'
                // startIndex assumes.
                sliderArray.add(0, readHistorySlider);

                // In single-category mode the slider only joins sliderArray; loadLayoutAllSliders
                // later copies it into sleekViews and onto the canvas.
                if(selectedSlider == -1) {
                    mMainCanvas.addPreDrawRun(canvasInfo -> {
                        mMainCanvas.addSleek(readHistorySlider);
                        canvasChildData.sleekViews.add(0, readHistorySlider);
                        repositionLayout(mMainCanvas);
                        mMainCanvas.scrollerResetPosTop();
                        mMainCanvas.reloadAllSleek();
                        mMainCanvas.reloadScrollEdges();
                        ((NativeMainScroller)mMainCanvas.getSleekScroller()).isOutsideOfScrollBounds(true);
                    });
                }
            }
        }
    }

    @Override
    public void canvasRemoveViews(MainCanvas canvas) {
        if (canvasChildData == null) {
            return;
        }
        // These event names must match the ones used when the listeners were built in
        // canvasLoadStart.
        Happening.removeListeners(canvas.getActivityId(), new String[]{"SoldadorBeacon.event.KidsMain.loadLayoutAllSliders", "SoldadorBeacon.event.KidsMain.updateReadHistorySlider"});

        canvas.setScrollerBottomPadding();

        // Remove our main elements
        for (Sleek sleek : canvasChildData.sleekViews) {
            // Removes whatever sleekViews currently holds, sliders or title views alike.
            canvas.removeSleek(sleek, true);
        }
    }

    @Override
    public void onSleekCanvasSizeChanged(MainCanvas canvas) {
        // Slider widths and grid columns depend on canvas width, so any size change needs a full
        // relayout.
        repositionLayout(canvas);
    }

// ----------------------------------------------------------
// ----------------------------------------------------------
//    Custom methods
// ----------------------------------------------------------
// ----------------------------------------------------------

    private void addMainMenuItems(MainCanvas canvas) {
        if (sliderArray == null) {
            return;
        }
        final SideMenuFragment mainMenu = canvas.getMainMenu();
        List<SideMenuElement> elements = new ArrayList<>();
        // Skips the history slider so the menu lists only categories; menu element k corresponds
        // to sliderArray index k + startIndex.
        int startIndex = (readHistorySlider == null ? 0 : 1);
        for (int i = startIndex; i < sliderArray.size(); i++) {
            elements.add(new SideMenuElement(sliderArray.get(i).getPojo().getName()));
        }
        mainMenu.setMenuKidsMode(true, elements);
    }

    /**
     * Takes the views off the canvas and empties the list, but the slider objects stay in
     * sliderArray so they can be added again.
     */
    private void unloadLayout(final MainCanvas canvas) {
        if (canvasChildData == null || canvasChildData.sleekViews == null) {
            return;
        }
        for(Sleek sleek : canvasChildData.sleekViews) {
            canvas.removeSleek(sleek, true);
        }
        this.canvasChildData.sleekViews.clear();
    }

    private void loadLayout(MainCanvas canvas) {
        if (canvasChildData == null || canvasChildData.sleekViews == null) {
            return;
        }
        for(Sleek sleek : canvasChildData.sleekViews) {
            canvas.addSleek(sleek);
        }
    }

    /**
     * Linear search by category name; the first match wins and no match does nothing.
     */
    public void loadLayoutSlider(String sliderTitle) {
        final int sliderArrayLen = sliderArray.size();
        for (int i = 0; i < sliderArrayLen; i++) {
            if (sliderTitle.equals(sliderArray.get(i).getPojo().getName())) {
                loadLayoutSlider(mMainCanvas, i);
                break;
            }
        }
    }

    public void loadLayoutSlider(final MainCanvas canvas, int selectedIndex) {
        // Reopening the current category or an index past the end is ignored; with three sliders,
        // index 3 returns here.
        if (this.selectedSlider == selectedIndex || selectedIndex >= sliderArray.size()) {
            return;
        }

        this.selectedSlider = selectedIndex;

        canvas.setScrollerBottomPadding();

        unloadLayout(canvas);

        // Adds elements
        for(KidsTitlePojo titleElemElem : sliderArray.get(selectedSlider).getPojo().getTitles()) {
            final KidsTitleView titleElem = new KidsTitleView(canvas, titleElemElem, false, false);
            canvasChildData.sleekViews.add(titleElem);
        }

        // Views are added before repositionLayout because the grid branch positions the entries of
        // sleekViews.
        loadLayout(canvas);

        repositionLayout(canvas);
        // Scroll edges are recomputed after positions are set, then the view scrolls to the top
        // and redraws.
        canvas.reloadScrollEdges();
        canvas.scrollerResetPosTop();
        canvas.reloadAllSleek();
    }


    //Leaves the single slider view and shows all sliders again
    public void loadLayoutAllSliders(final MainCanvas canvas) {
        // Reset before repositionLayout so it takes the all-sliders branch.
        this.selectedSlider = -1;

        canvas.setScrollerBottomPadding(KidsTitleSlider.TEXT_OFFSET_Y + KidsTitleSlider.BG_OFFSET_Y);

        unloadLayout(canvas);

        // Adds elements
        if (canvasChildData != null) {
            // Every slider, the history one included, goes back into sleekViews in sliderArray
            // order.
            for(Sleek sleek : sliderArray) {
                canvasChildData.sleekViews.add(sleek);
            }
        }

        loadLayout(canvas);

        repositionLayout(canvas);
        canvas.reloadScrollEdges();
        canvas.scrollerResetPosTop();
        canvas.reloadAllSleek();
    }

    /**
     * Size allocation of scrollable sliders
     */
    private void repositionLayout(final MainCanvas canvas) {
        if(canvasChildData == null || sliderArray == null || sliderArray.size() == 0) {
            return; //Nothing to reposition
        }

        if(selectedSlider == -1) {
            //Show everything

            //Bounds for each slider
            final int usefulHeight = StMainStyle.DIP_200 + (StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING);
            // Each slider's height is DIP_200 plus six cover-stack spacings plus the caption text
            // size and offset.
            final int usefulHeight2Blocks = usefulHeight + (StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE + StMainStyle.KIDS_TITLE_SCROLLER_TEXT_Y);

            // default pos
            int curY = StMainStyle.TOOLBAR_HEIGHT + (StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_VIEW_COVER_STACK_SPACING + StMainStyle.KIDS_TITLE_SCROLLER_TEXT_Y + StMainStyle.KIDS_TITLE_SCROLLER_TEXT_SIZE);

            for (int sliderIndex = 0; sliderIndex < sliderArray.size(); sliderIndex++) {
                //Set top offset for the first block...
                sliderArray.get(sliderIndex).setSleekBounds(0, (sliderIndex * usefulHeight2Blocks) + curY, canvas.getCanvasWidth(), usefulHeight2Blocks);

                // Even indexes get color 0 and odd ones opaque light grey, so neighbours
                // alternate; adding or removing the history slider shifts which categories get
                // which color.
                if (sliderIndex % 2 == 0) {
                    sliderArray.get(sliderIndex).setBgAreaColor(0);
                } else {
                    sliderArray.get(sliderIndex).setBgAreaColor(0xffeeeeee);
                }
            }
        } else {
            //Only show one of the sliders
            StSleekPosition.setGridPosition(canvasChildData.sleekViews, 0f, StMainStyle.TOOLBAR_HEIGHT, canvas.getCanvasWidth(), true, StMainStyle.MAGAZINE_VIEW_MIN_HORIZ_PADDING, 0, StMainStyle.DIP_200, StMainStyle.DIP_200);
        }
    }
}
