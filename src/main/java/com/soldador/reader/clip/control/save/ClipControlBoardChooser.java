/*
 * Builds a paged grid of board tiles, three across and two down per page, inside a wrapped
 * scrolling canvas placed below the save dialog's input box. The constructor creates one
 * ClipControlBoardItem per ClipBoardPojo and then a page indicator. Item positions are set later
 * by reloadBoardViewPosRun, which runs after each layout pass and gives each page its own
 * horizontal strip. Tapping an item queues a pre-draw run that assigns the board to the current
 * clip, records it as recent, reloads the visible boards and removes this chooser.
 */
package com.soldador.reader.clip.control.save;

import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.androidui.SleekNativeWrappedView;
import com.soldador.lib.sleek.contract.ISleekAnimRun;
import com.soldador.lib.sleek.layout.IComputeFloat;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.sleekcanvas.scroller.androidnative.NativeSleekPageScroller;
import com.soldador.support.sleekcanvas.statik.StSleekCanvas;
import com.soldador.support.sleekcanvas.statik.StSleekPosition;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.List;

public class ClipControlBoardChooser extends SleekNativeWrappedView<SleekCanvas> {
	static final int CELLS_ON_COL = 2;
	static final int CELLS_ON_ROW = 3;
	/**
	 * Six cells per page; layoutGrid uses this both to count pages and to slice the item list.
	 */
	static final int CELLS_ON_PAGE = CELLS_ON_COL * CELLS_ON_ROW;
	private NativeSleekPageScroller mPageScroller;
	private List<ClipBoardPojo> mClipBoardPojoList;
	/**
	 * Capacity for two pages up front; the list still grows past that for larger board lists.
	 */
	private ArrayList<ClipControlBoardItem> mCcBoardItemList = new ArrayList<>(CELLS_ON_PAGE * 2);

	private int mBoardItemSpacing = 0;

	ClipControlUIsave mClipControlUIsave;
	private ClipControlBoards mClipControlBoards;

	public ClipControlBoardChooser(ClipControlUIsave clipControlUIsave, ClipControlBoards clipControlBoards,
								   final SleekBase backgroundView,
								   List<ClipBoardPojo> clipBoardPojoList) {
		super(AppActivity.get(), StSleekCanvas.newSleekCanvasScrollPaging(0), true, true, false,
				Integer.MAX_VALUE - 10000);

		// region - DATA
		this.mClipControlUIsave = clipControlUIsave;
		this.mClipControlBoards = clipControlBoards;
		mWrappedView.invalidate();
		this.mClipBoardPojoList = clipBoardPojoList;
		this.mPageScroller = ((NativeSleekPageScroller) mWrappedView.getSleekScroller());
		// endregion

		// region - LAYOUT
		int boardChooserWidth = (ClipControlUI.SIZE_BOARD_ITEM + ClipControlUI.PADDING) * CELLS_ON_ROW + ClipControlUI.PADDING;
		// The height adds room for the paging dots under the two rows. For example, with an item
		// size of 100 and padding of 10, the width is 110 * 3 + 10 = 340.
		int boardChooserHeight = (ClipControlUI.SIZE_BOARD_ITEM + ClipControlUI.PADDING) * CELLS_ON_COL + ClipControlUI.PADDING
				+ ClipControlPageIndicator.RADIUS_ROUNDED + ClipControlUI.PADDING; // <-- extra space for paging dots indicator

		// [POSITION, XY]
		IComputeFloat instance = info -> mClipControlUIsave
				.getClipControlUI()
				.getBoxAreaInputs()
				.getLayout().computePosY(mClipControlUIsave.getClipControlUI(), info)
				+ backgroundView.getSleekH() + ClipControlUI.PADDING + ClipControlUI.SIZE_LABEL_TEXT + ClipControlUI.PADDING + StMainStyle.DIP_1;

		// Y is computed through a function, so the chooser follows the input box's position plus
		// the background height, a label line, padding and one dip. The post-apply run re-grids
		// the items after every layout, so it uses the chooser's final width.
		this.getLayout()
				.x(Lay.x(8, 0, backgroundView))
				.y(Lay.y(instance))
				.w(Lay.w(boardChooserWidth))
				.h(Lay.h(boardChooserHeight))
				.setPostApplyRun(reloadBoardViewPosRun);
		// endregion

		// region - OTHER INIT
		this.getWrappedView().setWidthLoadPadding(boardChooserWidth);
		this.getWrappedView().setHeightLoadPadding(boardChooserHeight);
		// Fills mCcBoardItemList, which layoutGrid reads, before the indicator is added.
		addBoardViews();
		addBoardIndicator();
		// endregion
	}

	// region - VIEWS
	private void addBoardIndicator() {
		this.mWrappedView.addSleek(new ClipControlPageIndicator(mPageScroller, 0));
	}

	private ISleekAnimRun reloadBoardViewPosRun = info -> layoutGrid();

	private void layoutGrid() {
		// Ceiling division. For example, 7 items give 7 / 6.0 = 1.16, truncated to 1; the
		// remainder of 1 adds a page, giving 2. An empty list gives 0 pages.
		int numberOfPages = (int) (mCcBoardItemList.size() / ((float) CELLS_ON_PAGE));
		if (mCcBoardItemList.size() % CELLS_ON_PAGE != 0) {
			numberOfPages += 1;
		}

		mPageScroller.setNumPages(numberOfPages);

		for (int pageIndex = 0; pageIndex < numberOfPages; pageIndex++) {
			ArrayList<Sleek> gridList = new ArrayList<>(CELLS_ON_PAGE);
			for (int i = 0; i < CELLS_ON_PAGE; i++) {
				int itemIndex = (pageIndex * CELLS_ON_PAGE) + i;
				// The last page may be partial, so slicing stops at the end of the list.
				if (itemIndex >= mCcBoardItemList.size()) {
					break;
				}

				Sleek gridItemSleek = mCcBoardItemList.get(itemIndex);
				gridList.add(gridItemSleek);
			}

			// Page n starts n chooser widths to the right, matching the page size the paging
			// scroller moves by. Spacing is 0 because mBoardItemSpacing is never changed.
			StSleekPosition.setGridPosition(gridList, getSleekW() * pageIndex,
					0, getSleekW(),
					true, mBoardItemSpacing, 0,
					ClipControlUI.SIZE_BOARD_ITEM,
					ClipControlUI.SIZE_BOARD_ITEM);
		}
	}

	private void addBoardViews() {
		for (ClipBoardPojo clipBoardPojo : mClipBoardPojoList) {
			addClipControlBoardItem(clipBoardPojo);
		}
	}

	private void addClipControlBoardItem(final ClipBoardPojo clipBoardPojo) {
		ClipControlBoardItem clipControlBoardItem = new ClipControlBoardItem(clipBoardPojo.valId(),
				clipBoardPojo.valName(),
				false, 0);
		// Initial bounds also size the item's selection outline through its setSleekBounds
		// override. layoutGrid repositions the item later.
		clipControlBoardItem.setSleekBounds(0, 0, ClipControlUI.SIZE_BOARD_ITEM, ClipControlUI.SIZE_BOARD_ITEM);

		// [CLICK ACTION]
		final int clickActionBoardId = clipBoardPojo.valId();
		// The id is captured in a final local. The work is deferred to the next pre-draw pass
		// instead of running inside the touch callback.
		clipControlBoardItem.setClickActionRun(() -> this.mSlkCanvas.addPreDrawRun(info -> {
            // Without a current clip, only the recent list and the visible boards are updated.
            if (mClipControlUIsave.getClipPojo() != null) {
                mClipControlUIsave.getClipPojo().setBoardId(clickActionBoardId);
            }
            ClipControlBoardRecent.setNewRecentBoardId(clickActionBoardId);
            mClipControlBoards.reloadVisibleBoards(clickActionBoardId);

            // Removal comes last, after the board reload has used the chosen id.
            mClipControlUIsave.removeView(ClipControlBoardChooser.this);
        }));

		mCcBoardItemList.add(clipControlBoardItem);
		this.mWrappedView.addSleek(clipControlBoardItem);
	}
	// endregion
}
