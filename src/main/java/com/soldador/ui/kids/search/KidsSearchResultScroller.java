/*
 * Scrollable area below the toolbar that runs kids searches and lists the results as
 * KidsSearchResultCell views. execSearch clears the list, shows a spinner, calls the search API on
 * a new thread, and posts the result handling back to the UI thread. There the spinner is removed,
 * and either cells are added or an alert or toast is shown. searchGeneration makes sure only the
 * latest search's response is applied, and refreshLayout places a single view centered or several
 * in a grid.
 */
package com.soldador.ui.kids.search;

import android.view.Gravity;

import com.soldador.api.StApi;
import com.soldador.api.SoldadorApi;
import com.soldador.api.model.SearchedMagazine;
import com.soldador.api.model.responses.SearchResponse;
import com.soldador.global.stpo.Ton;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.base.SleekNativeScrollView;
import com.soldador.support.sleekcanvas.statik.StSleekPosition;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.main.spinner.MainSpinner;

import java.util.List;

public class KidsSearchResultScroller extends SleekNativeScrollView {

    private MainCanvas mainCanvas;
    private MainSpinner spinner;
    private int searchGeneration;

    public KidsSearchResultScroller(MainCanvas mainCanvas) {
        super(AppActivity.get(), false, Gravity.NO_GRAVITY);
        this.mainCanvas = mainCanvas;
        spinner = new MainSpinner();
        // The spinner gets no resize listener of its own; it is positioned in setSleekBounds
        // instead.
        spinner.setResizeListener(null);
        setResizeListener((sleek, sleekCanvasInfo) -> {
            // Fills the canvas below the toolbar: y is TOOLBAR_HEIGHT and the height is the canvas
            // height minus TOOLBAR_HEIGHT.
            sleek.setSleekBounds(0, StMainStyle.TOOLBAR_HEIGHT, sleekCanvasInfo.width, sleekCanvasInfo.height - StMainStyle.TOOLBAR_HEIGHT);
            refreshLayout(sleekCanvasInfo.width);
        });
    }

    @Override
    public void setSleekBounds(float x, float y, int w, int h) {
        super.setSleekBounds(x, y, w, h);
        // Centers the spinner horizontally and places it three toolbar heights from the top, with
        // its pivot at its center.
        spinner.setSleekBounds((w - spinner.getBitmapWidth()) / 2f, StMainStyle.TOOLBAR_HEIGHT + StMainStyle.TOOLBAR_HEIGHT + StMainStyle.TOOLBAR_HEIGHT,
                spinner.getBitmapWidth(), spinner.getBitmapHeight());
        spinner.setPivot(spinner.getSleekX() + spinner.getSleekW() / 2f, spinner.getSleekY() + spinner.getSleekH() / 2f);
    }

    private void removeAllISleekViews() {
        views.clear();
        refreshTouchable(null);
        calcBounds(null);
        setScrollValues(0, 0);
    }

    public void execSearch(String keyword) {
        // Each call takes a new number. If "cat" gets 1 and "dog" then gets 2, the "cat" response
        // arrives with 1 != 2 and is dropped.
        final int generation = ++searchGeneration;
        // clear
        removeAllISleekViews();
        // add spinner
        addSleek(spinner);
        // start process
        Runnable process = () -> {
            final SearchResponse response = SoldadorApi.search(keyword, true);
            // The network call runs off the UI thread; all view changes happen in this posted
            // block.
            AppActivity.postUi(() -> {
                if (generation != searchGeneration) {
                    return;
                }
                removeSleek(spinner);
                try {
                    if (!StApi.callSuccessful(response)) {
                        Ton.get().displayFailedApiCallAlert();
                        return;
                    }
                    List<SearchedMagazine> searchResults = response.getMagazines();

                    StSegment.track("Searched Kids", "keyword", keyword, "results", searchResults.size());
                    // With no results the list stays empty and only a toast is shown.
                    if (searchResults.size() == 0) {
                        Ton.get().showToast(AppResources.getString(R.string.search_no_results), true, true);
                        return;
                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        KidsSearchResultCell searchResultCell = new KidsSearchResultCell(mainCanvas, searchResults.get(i).getId(),
                                searchResults.get(i).getName(), searchResults.get(i).getCover(), (float) searchResults.get(i).getRatio());
                        addSleek(searchResultCell);
                    }

                    refreshLayout(getCanvasWidth());

                } catch (Exception e) {
                    StLog.logException(e);
                    e.printStackTrace();
                    Ton.get().displayFailedApiCallAlert();
                }
            });
        };
        (new Thread(process)).start();
    }

    private void refreshLayout(int containerWidth) {
        // A single view is centered horizontally at y = TOOLBAR_HEIGHT; several views go through
        // crookedGridLayout with DIP_20 passed in.
        if (views.size() == 1) {
            views.get(0).setSleekBounds((containerWidth - views.get(0).getSleekW()) / 2f,
                    StMainStyle.TOOLBAR_HEIGHT, views.get(0).getSleekW(), views.get(0).getSleekH());
        } else {
            StSleekPosition.crookedGridLayout(views, 0, 0, containerWidth, StMainStyle.DIP_20);
        }
        setBottomPadding(StMainStyle.DIP_20);
        calcBounds(null);
    }
}
