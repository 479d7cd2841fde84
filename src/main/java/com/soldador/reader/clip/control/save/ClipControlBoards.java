/*
 * Builds one row of four cells for picking a clip board: the first boards in priority order, then
 * a "more" button when not all boards fit, then a "new" button, along with a spinner and an error
 * area. The constructor starts a fetch through StClipControl, and its callback stores the list and
 * calls reloadVisibleBoards. That method snapshots the current children into mOldViews, clears the
 * row, sorts the list and adds the items again, reusing matching old items with a sideways slide
 * and unloading the rest. "More" opens a ClipControlBoardChooser with the remaining boards in a
 * framed overlay, and "new" opens an add dialog that fetches again on success.
 */
package com.soldador.reader.clip.control.save;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.soldador.datastore.clips.ClipBoardOperationParam;
import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVtransX;
import com.soldador.lib.sleek.animation.SAVtransY;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.IComputeFloat;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.reader.clip.control.StClipControl;
import com.soldador.support.app.iteration.Crawlable;
import com.soldador.support.app.iteration.CrawlableWithResult;
import com.soldador.support.app.iteration.StCrawlable;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.datastore.DataStoreResult;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.base.SleekSpinner;
import com.soldador.support.sleekcanvas.ui.SleekUI;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ClipControlBoards extends SleekBaseComposite {

	
	
	
	
	private static final int ANIM_DURATION = 300;
	/**
	 * -1 means "no board" for selection and recent ids, and in addClipControlBoardItem it also
	 * means "a real board"; -2 and -3 are the ids of the "more" and "new" buttons.
	 */
	static final int BOARD_ITEM_DEFAULT = -1;
	static final int BOARD_ITEM_MORE = -2;
	static final int BOARD_ITEM_NEW = -3;
	/**
	 * With 4 or more boards, two cells hold boards and the last two hold "more" and "new"; with
	 * fewer, up to three boards are followed by "new".
	 */
	static final int CELLS_ON_ROW = 4;
	
	
	
	
	private List<ClipBoardPojo> mClipBoardPojoList;
	/**
	 * Children present before a rebuild: matching board items are taken out of it for reuse, and
	 * whatever is left gets unloaded; it is null between rebuilds.
	 */
	private ArrayList<Sleek> mOldViews;
	/**
	 * Created once and added again on every rebuild, so the cleanup loop in reloadVisibleBoards
	 * skips these two instead of unloading them.
	 */
	private ClipControlBoardItem boardItemMore;
	private ClipControlBoardItem boardItemNew;
	private ClipControlUIsave mClipControlUIsave;
	private SleekColorArea mErrorArea;
	private SleekSpinner spinner;
	
	/**
	 * Area that drawing of child views is clipped to.
	 */
	private RectF mClipRect;
	
	private int selectedBoardId = BOARD_ITEM_DEFAULT;

	/**
	 * Orders boards by id only, so fetchBoards sees a list as unchanged when the ids match even if
	 * other fields differ.
	 */
	private Comparator<ClipBoardPojo> comparatorBoardId = (ClipBoardPojo p0, ClipBoardPojo p1) -> {
		return Integer.valueOf(p0.valId()).compareTo(p1.valId());
	};
	
	
	
	
	public ClipControlBoards(ClipControlUIsave pClipControlUIsave, int pSleekId) {
		super(true, pSleekId);
		mClipRect = new RectF();
		mClipControlUIsave = pClipControlUIsave;
		
		setLoadOnAdd(true);
		setUnloadOnRemove(true);
		setDimensionIgnoreBounds(true);
		
		// If the fetch answers later, the rebuild clears both the spinner and the error area and
		// adds back only the error area, which hides the spinner.
		addSpinner();
		fetchBoards();
		addErrorArea();
	}
	
	
	@Override
	public void setSleekBounds(float pSleekX, float pSleekY, int pSleekW, int pSleekH) {
		super.setSleekBounds(pSleekX, pSleekY, pSleekW, pSleekH);
		
		int margin = StMainStyle.DIP_10;
		// The clip reaches one margin to the left and above, and two margins to the right and
		// below; for example x=0, w=100, margin=10 clips from -10 to 120.
		mClipRect.set(sleekX - margin, sleekY - margin, sleekX + sleekW + margin + margin, sleekY + sleekH + margin + margin);
	}
	
	@Override
	public void drawView(Sleek pView, Canvas pCanvas, SleekCanvasInfo pCanvasInfo) {
		
		// Clip child drawing to mClipRect.
		pCanvas.save();
		pCanvas.clipRect(mClipRect);
		super.drawView(pView, pCanvas, pCanvasInfo);
		// Restoring here keeps the clip from applying to anything drawn after this view.
		pCanvas.restore();
	}
	
	
	public SleekColorArea getErrorArea() {
		return mErrorArea;
	}
	
	
	private void addErrorArea() {
		if (mErrorArea == null) {
			// The alpha byte is zero, so the area starts fully transparent; it is created only
			// once and reused.
			mErrorArea = new SleekColorArea(0x00ff0000, false, true, false, false, 0);
			mErrorArea.setRounded(true, StMainStyle.DIP_4);
			mErrorArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this);
		}
		// Adding it again after each rebuild puts it after the board items in the child order.
		addSleek(mErrorArea);
	}
	
	public int getSelectedBoardId() { return selectedBoardId; }
	
	
	private void setOldViews() {
		// A snapshot is taken only when there are more than two children. This also keeps the
		// snapshot made by showAddBoardDialog alive, because after that clear only the spinner is
		// left.
		if (views != null && views.size() > 2) {
			mOldViews = new ArrayList<>(views.size());
			mOldViews.addAll(views);
		}
	}
	
	
	private void setBoardPojoList(List<ClipBoardPojo> pBoardPojoList) {
		mClipBoardPojoList = pBoardPojoList;
		reloadVisibleBoards(BOARD_ITEM_DEFAULT);
	}
	
	
	/**
	 * Whatever id is passed in, the first board in sorted order ends up selected and becomes
	 * selectedBoardId, because setBoardItemSelected overwrites it for index 0.
	 */
	void reloadVisibleBoards(final int pSelectedBoardId) {
		selectedBoardId = pSelectedBoardId;
		
		setOldViews();
		
		// Leftover old items are unloaded only at the end, after reuse has pulled them out of
		// mOldViews.
		removeSleekAll(false);
		
		sortClipBoardPojoList();
		
		for (int i = 0; i < mClipBoardPojoList.size(); i++) {
			// With 5 boards, the loop stops at index 2, so two boards are shown and the chooser
			// gets the other three; with 3 boards, all three are shown and the limit is never
			// reached.
			if (isFewBoards() ? (i == CELLS_ON_ROW - 1) : (i == CELLS_ON_ROW - 2)) break;
			if (i == 0) {
				setBoardItemSelected(addClipControlBoardItem(mClipBoardPojoList.get(i), BOARD_ITEM_DEFAULT), mClipBoardPojoList.get(i).valId());
			} else {
				addClipControlBoardItem(mClipBoardPojoList.get(i), BOARD_ITEM_DEFAULT);
			}
		}
		
		if (!isFewBoards()) {
			addClipControlButtonMore();
		}
		addClipControlButtonNew();
		addErrorArea();
		
		// Board items that were not reused are unloaded, while "more" and "new" are skipped
		// because they stay cached.
		if (mOldViews != null) {
			for (Sleek s : mOldViews) {
				if (s instanceof ClipControlBoardItem && ((ClipControlBoardItem)s).getBoardId() != BOARD_ITEM_MORE && ((ClipControlBoardItem)s).getBoardId() != BOARD_ITEM_NEW) {
					s.onSleekUnload();
				}
			}
			mOldViews = null;
		}
	}
	
	
	private boolean isFewBoards() {
		return mClipBoardPojoList.size() < CELLS_ON_ROW;
	}
	
	
	/**
	 * Each hit is moved to the front, so the last move ends up first; with recent ids B and C and
	 * current board A, the list starts A, B, C, followed by the rest in their old order. Ids of -1
	 * are skipped, and the list passed in is changed in place.
	 */
	private void sortClipBoardPojoList() {
		int boardId = mClipControlUIsave.getClipBoardId();
		int recentBoardIdOne = ClipControlBoardRecent.getRecentBoardIdOne();
		int recentBoardIdTwo = ClipControlBoardRecent.getRecentBoardIdTwo();
		if (recentBoardIdTwo != BOARD_ITEM_DEFAULT) {
			for (int i = 0; i < mClipBoardPojoList.size(); i++) {
				if (mClipBoardPojoList.get(i).valId() == recentBoardIdTwo) {
					mClipBoardPojoList.add(0, mClipBoardPojoList.remove(i));
					break;
				}
			}
		}
		if (recentBoardIdOne != BOARD_ITEM_DEFAULT) {
			for (int i = 0; i < mClipBoardPojoList.size(); i++) {
				if (mClipBoardPojoList.get(i).valId() == recentBoardIdOne) {
					mClipBoardPojoList.add(0, mClipBoardPojoList.remove(i));
					break;
				}
			}
		}
		if (boardId != BOARD_ITEM_DEFAULT) {
			for (int i = 0; i < mClipBoardPojoList.size(); i++) {
				if (mClipBoardPojoList.get(i).valId() == boardId) {
					mClipBoardPojoList.add(0, mClipBoardPojoList.remove(i));
					break;
				}
			}
		}
	}
	
	
	private void addClipControlButtonMore() {
		if (boardItemMore != null) {
			placeInNextCell(boardItemMore);
			addSleek(boardItemMore);
		} else {
			boardItemMore = addClipControlBoardItem(null, BOARD_ITEM_MORE);
		}
	}
	
	
	private void addClipControlButtonNew() {
		if (boardItemNew != null) {
			placeInNextCell(boardItemNew);
			addSleek(boardItemNew);
		} else {
			boardItemNew = addClipControlBoardItem(null, BOARD_ITEM_NEW);
		}
	}
	
	/**
	 * The matching item is removed from mOldViews, so the cleanup loop at the end of the rebuild
	 * will not unload an item that was reused.
	 */
	private ClipControlBoardItem getCachedClipControlBoardItem(final int pBoardId) {
		if (mOldViews == null) return null;
		
		CrawlableWithResult<Sleek, ClipControlBoardItem> crawler = new CrawlableWithResult<Sleek, ClipControlBoardItem>() {
			@Override
			public Crawlable.Action iterate(int index, Sleek iterate, Iterator<Sleek> iterator) {
				if (iterate instanceof ClipControlBoardItem && ((ClipControlBoardItem) iterate).getBoardId() == pBoardId) {
					iterator.remove();
					setResult( (ClipControlBoardItem) iterate);
					return Crawlable.Action.StopIterating;
				}
				return Crawlable.Action.KeepIterating;
			}
		};
		
		StCrawlable.iterate(mOldViews, crawler);
		
		return crawler.getResult();
	}
	
	
	/**
	 * Cell index is the current child count, so items must be added in cell order and right after
	 * removeSleekAll. pBoardItemToAdd must be non-null when pBoardId is BOARD_ITEM_DEFAULT.
	 */
	private ClipControlBoardItem addClipControlBoardItem(ClipBoardPojo pBoardItemToAdd, int pBoardId) {
		
		boolean oldViewAnimated = false;
		ClipControlBoardItem boardItem = null;
		
		if (pBoardItemToAdd != null) {
			boardItem = getCachedClipControlBoardItem(pBoardItemToAdd.valId());
		}
		
		if (boardItem != null) {
			oldViewAnimated = true;
			boardItem.setBoardSelected(false);
		} else {
			if (pBoardId == BOARD_ITEM_DEFAULT) boardItem = new ClipControlBoardItem(pBoardItemToAdd.valId(), pBoardItemToAdd.valName(), false, 0);
			else if (pBoardId == BOARD_ITEM_MORE) boardItem = new ClipControlBoardItem(BOARD_ITEM_MORE, AppResources.getString(R.string.clips_more), false, 0);
			else boardItem = new ClipControlBoardItem(BOARD_ITEM_NEW, "", false, 0);
		}
		
		// Slide reused items horizontally into place, slide new board items in from above.
		float sleekW = CELLS_ON_ROW * ClipControlUI.SIZE_BOARD_ITEM;
		// Spreads the space left over after four cells across three gaps; for example, width 400
		// with 70-pixel cells gives a gap of 40, so cell 2 starts at 220.
		int subMargin = (int)( ((float)(getSleekW() - sleekW)) / (float)(CELLS_ON_ROW - 1) );
		if (oldViewAnimated) {
			boardItem.setSleekAnimView(new SAVtransX(boardItem.getSleekX(), (ClipControlUI.SIZE_BOARD_ITEM + subMargin) * getViewCount(), ANIM_DURATION, ISleekDrawView.NO_DRAW));
		} else {
			boardItem.setSleekBounds((ClipControlUI.SIZE_BOARD_ITEM + subMargin) * getViewCount(), 0, ClipControlUI.SIZE_BOARD_ITEM, ClipControlUI.SIZE_BOARD_ITEM);
			
			StLog.log(ClipControlBoards.class, "mOldViews", mOldViews, "boardItemMode", pBoardId, "BOARD_ITEM_DEFAULT", BOARD_ITEM_DEFAULT);
			
			// A new board item slides in from above only during a rebuild that had a snapshot, so
			// the first load and the two buttons appear in place.
			if (mOldViews != null && pBoardId == BOARD_ITEM_DEFAULT) {
				boardItem.setSleekAnimView(new SAVtransY(-boardItem.getSleekH(), boardItem.getSleekY(), ANIM_DURATION, ISleekDrawView.NO_DRAW));
			}
		}
		
		
		
		// Captured as a final value for the lambda: a board click selects that board, and the two
		// button ids open the chooser or the dialog.
		final int clickId = pBoardId == BOARD_ITEM_DEFAULT ? pBoardItemToAdd.valId() : pBoardId == BOARD_ITEM_MORE ? BOARD_ITEM_MORE : BOARD_ITEM_NEW;
		final ClipControlBoardItem item = boardItem;
		boardItem.setClickActionRun(() -> {
			if (clickId == BOARD_ITEM_MORE) {
				addWithDismissArea(mClipControlUIsave, new ClipControlBoardChooser(mClipControlUIsave, this, this, getBoardChooserList()));
			} else if (clickId == BOARD_ITEM_NEW) {
				showAddBoardDialog();
			} else {
				setBoardItemSelected(item, clickId);
			}
		});
		
		// Only ids above -1 can count as a selection, so button ids and "no board" never highlight
		// an item here.
		if (selectedBoardId > BOARD_ITEM_DEFAULT && pBoardItemToAdd != null && pBoardItemToAdd.valId() == selectedBoardId)
			boardItem.setBoardSelected(true);
		
		addSleek(boardItem);
		
		return boardItem;
	}
	
	
	/** A reused "more" or "new" button moves to the cell after the boards, as a new item is placed. */
	private void placeInNextCell(ClipControlBoardItem pBoardItem) {
		// The gap is truncated to an int, which matches the placement in addClipControlBoardItem.
		int subMargin = (int)( ((float)(getSleekW() - CELLS_ON_ROW * ClipControlUI.SIZE_BOARD_ITEM)) / (float)(CELLS_ON_ROW - 1) );
		pBoardItem.setSleekBounds((ClipControlUI.SIZE_BOARD_ITEM + subMargin) * getViewCount(), 0, ClipControlUI.SIZE_BOARD_ITEM, ClipControlUI.SIZE_BOARD_ITEM);
	}
	
	
	private void setBoardItemSelected(ClipControlBoardItem pBoardItemSelected, final int pBoardId) {
		// Clearing every item first keeps at most one board highlighted.
		setAllBoardItemsUnselected();
		pBoardItemSelected.setBoardSelected(true);
		selectedBoardId = pBoardId;
		
	}
	
	
	private List<ClipBoardPojo> getBoardChooserList() {
		List<ClipBoardPojo> list = new ArrayList<ClipBoardPojo>(mClipBoardPojoList.size());
		
		// Starts at index 2, the first board hidden when "more" is shown; for example, 6 boards
		// give a chooser list of four.
		for (int i = CELLS_ON_ROW - 2; i < mClipBoardPojoList.size(); i++) {
			list.add(mClipBoardPojoList.get(i));
		}
		
		return list;
	}
	
	
	/**
	 * Adds a full-screen transparent tap area, the chooser, and two rounded rectangles drawn
	 * behind and around it; tapping outside removes the chooser, and its removal listener then
	 * removes the other three views.
	 */
	private void addWithDismissArea(final SleekUI pSleekUI, final SleekBase pSleekToAdd) {
		// Add outlining frame and an edge at the bottom.
		final SleekColorArea frameArea = new SleekColorArea(0xff1c2737, true, true, false, false, 2147473644);
		frameArea.setRounded(true, StMainStyle.DIP_2);
		// Places the frame below this row: the y of the input box, plus this row's height,
		// padding, the label text size, and padding again.
		IComputeFloat frameTop = pCanvasInfo -> {
			return (mClipControlUIsave.getClipControlUI().getBoxAreaInputs().getLayout().computePosY(mClipControlUIsave.getClipControlUI(), pCanvasInfo) + getSleekH() + ClipControlUI.PADDING + ClipControlUI.SIZE_LABEL_TEXT + ClipControlUI.PADDING);
		};
		frameArea.getLayout().x(Lay.x(8, 0, this)).y(Lay.y(frameTop)).w(Lay.w(9, 0, pSleekToAdd)).h(Lay.h(9, 0, pSleekToAdd));
		
		IComputeFloat edgeTop = pCanvasInfo -> {
			return (mClipControlUIsave.getClipControlUI().getBoxAreaInputs().getLayout().computePosY(mClipControlUIsave.getClipControlUI(), pCanvasInfo) + getSleekH() + ClipControlUI.PADDING + ClipControlUI.SIZE_LABEL_TEXT + ClipControlUI.PADDING + StMainStyle.DIP_1);
		};
		final SleekColorArea innerArea = new SleekColorArea(0xff131d2d, true, true, false, false, 2147473644);
		innerArea.setRounded(true, StMainStyle.DIP_2);
		innerArea.getLayout().x(Lay.x(8, 0, this)).y(Lay.y(edgeTop)).w(Lay.w(9, StMainStyle.DIP_1*2, pSleekToAdd)).h(Lay.h(9, StMainStyle.DIP_1*2, pSleekToAdd));
		
		// Its layout value is one lower than that of the frame areas, and its size fills the
		// screen, so taps outside the chooser reach it.
		final SleekColorArea dismissArea = new SleekColorArea(0, false, true, true, false, 2147473643);
		dismissArea.getTouchHandler().setClickAction(null, null, () -> {
			pSleekUI.removeView(pSleekToAdd);
		});
		dismissArea.getLayout().w(Lay.w(11, 0, null, 1.0F)).h(Lay.h(11, 0, null, 1.0F));
		
		pSleekUI.addView(dismissArea);
		pSleekUI.addView(pSleekToAdd);
		pSleekUI.addView(innerArea);
		pSleekUI.addView(frameArea);
		
		// Runs however the chooser is removed, so the frame, inner area and dismiss area never
		// stay on screen without it.
		pSleekToAdd.setParentDidRemoveListener((canvas, viewRemoved) -> {
			pSleekUI.removeView(pSleekToAdd, false);
			pSleekUI.removeView(frameArea);
			pSleekUI.removeView(innerArea);
			pSleekUI.removeView(dismissArea);
		});
	}


	private void showAddBoardDialog() {
		// On success, the new board (the first entry of the result) is set on the current clip and
		// recorded as recent, and the row is cleared and fetched again; on failure, a toast is
		// shown.
		StClipControl.showDialogAddClipboard((DataStoreResult<ClipBoardOperationParam, ClipBoardPojo> pBoardPojoList) -> {
			if (pBoardPojoList.operation.isSuccess() && pBoardPojoList.data != null) {
				setOldViews();
				// The snapshot taken just before this clear survives until the refetch rebuilds
				// the row.
				removeSleekAll(false);
				
				if (mClipControlUIsave.getClipPojo() != null) mClipControlUIsave.getClipPojo().setBoardId(pBoardPojoList.data.get(0).valId());
				ClipControlBoardRecent.setNewRecentBoardId(pBoardPojoList.data.get(0).valId());
				
				addSpinner();
				fetchBoards();
			} else {
				Ton.get().showFailedApiCallToast();
			}
		});
	}
	
	
	private void setAllBoardItemsUnselected() {
		for (Sleek s : views) {
			if (s instanceof ClipControlBoardItem) {
				((ClipControlBoardItem) s).setBoardSelected(false);
			}
		}
	}
	
	
	private void fetchBoards() {
		// The same callback handles both fetches. Mode 1 always replaces the list, and other modes
		// replace it only when the ids differ from the current list.
		IDataStoreCallback<ClipBoardOperationParam, ClipBoardPojo> cbFetch = pResult -> {
			if (pResult.isValidData()) {
				if (pResult.isMode(1)) {
					// Mode 1 always sets the list.
					setBoardPojoList(pResult.data);
				} else {
					// Otherwise only reload when the data differs from the current list.
					if (!pResult.isDataSameAsList(mClipBoardPojoList, comparatorBoardId)) {
						setBoardPojoList(pResult.data);
					}
				}
			} else {
				// When the result is invalid, a toast is shown only for mode 6 or when offline;
				// other failures stay silent.
				boolean isCacheInvalidated = pResult.operation.mode == 6;
				boolean isOffline = !(Ton.get().isOnline());
				if (isCacheInvalidated || isOffline) {
					Ton.get().showFailedApiCallToast();
				}
			}
		};
		
		// The first call passes true and always runs; the second passes false and runs only while
		// online, so the callback may fire twice.
		StClipControl.fetchBoards(true, cbFetch);
		if (Ton.get().isOnline()) StClipControl.fetchBoards(false, cbFetch);
	}
	
	
	private void addSpinner() {
		if (spinner == null) {
			// Created once; every later call just adds the same spinner again.
			spinner = new SleekSpinner(AppResources.getBitmap(R.drawable.spinner_small));
			spinner.setSpinnerParentView(this, false);
		}
		addSleek(spinner);
	}
	
	
}
