/*
 * A square board tile drawn as a stack of child views: a background or dashed border for the
 * special ids, a centred icon, an async thumbnail for real boards, a dark overlay that fades on
 * press and click, and the board name. When selected, a green rounded outline and a check icon are
 * drawn on top. Ids -2 and -3 give the "more boards" and "add new board" looks. The thumbnail
 * comes from boardImageBitmapRun, which fetches the board's first clip in creation order from the
 * data store and decodes its thumbnail through Fresco. The FrescoBitmap is cached per item and
 * closed when the thumbnail's parent removes it.
 */
package com.soldador.reader.clip.control.save;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.soldador.database.DataOfflineId;
import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.lib.happening.RunObject;
import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.statik.SoldadorBg;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.bitmap.StBitmap;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.fresco.FrescoBitmap;
import com.soldador.support.fresco.FrescoBitmapOptions;
import com.soldador.support.fresco.StFresco;
import com.soldador.support.sleekcanvas.sleekviews.SleekAsyncImage;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

import java.util.List;

public class ClipControlBoardItem extends SleekBaseComposite {
	private FrescoBitmap boardFrescoBitmap;
	// region - CONSTANT VALUES
	private static int CLICK_ANIM_DURATION = 500;
	/**
	 * Half of 500 is 250, used for the press and release fades; the quarter, 125, is used for each
	 * leg of the click pulse.
	 */
	private static int CLICK_ANIM_DURATION_HALF = (int) (CLICK_ANIM_DURATION / 2.0f);
	private static int CLICK_ANIM_DURATION_QUARTER = (int) (CLICK_ANIM_DURATION / 4.0f);
	/**
	 * Overlay alphas: 180 while pressed, 220 at the click pulse peak, 60 at rest for real boards.
	 */
	private static int TOUCH_AREA_ALPHA_ACTIVE = 180;
	private static int TOUCH_AREA_ALPHA_MAX = 220;
	private static int TOUCH_AREA_ALPHA_MIN = 60;
	private static int ROUNDED_RADIUS = StMainStyle.DIP_4;
	// endregion

	// region - FIELDS
	private int boardId;
	private String boardName;
	private SleekImageIcon boardIcon;
	private SleekViewText boardText;
	private Runnable mClickActionRun;
	private SleekColorArea boardTouchArea;
	/**
	 * The paint and rect for the selection outline. selectedRect is kept in local coordinates by
	 * setSleekBounds.
	 */
	private Paint selectedPaint = new Paint();
	private RectF selectedRect = new RectF();
	private boolean boardSelected;
	private SleekImageIcon checkedIcon;
	// endregion

	public ClipControlBoardItem(int boardId, String boardName, boolean doDataRecycle, int clipId) {
		super(doDataRecycle, clipId);
		this.boardId = boardId;
		this.boardName = boardName;
		setDimensionIgnoreBounds(true);

		// region - SELECTED STATE
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(StMainStyle.DIP_4);
		selectedPaint.setColor(0xFF07BF7D);
		// endregion

		if (boardId == -2) { // <-- "more boards" button
			// region -- BACKGROUND
			SleekColorArea borderShadeColorArea = new SleekColorArea(0xFF131D2D, true,
					false, false, false, 0);
			borderShadeColorArea.setRounded(true, ROUNDED_RADIUS);
			borderShadeColorArea.getLayout()
					.w(SL.W.MATCH_PARENT, 0, this)
					.h(SL.H.MATCH_PARENT, 0, this);
			// endregion
			this.addSleek(borderShadeColorArea);
		} else if (boardId == -3) { // <-- "add new board" button
			// region -- BORDER
			SleekColorArea borderShadeColorArea = new SleekColorArea(0xFFFFFFFF, true,
					false, false, false, 0);
			final int borderStrokeWidthDip = StMainStyle.DIP_2;
			borderShadeColorArea.setRounded(true, ROUNDED_RADIUS);
			borderShadeColorArea.getPaint().setStyle(Paint.Style.STROKE);
			borderShadeColorArea.getPaint().setStrokeWidth(borderStrokeWidthDip);
			// Dashes of 12 dip with 8 dip gaps.
			borderShadeColorArea.getPaint().setPathEffect(new DashPathEffect(
					new float[]{StMainStyle.DIP_12, StMainStyle.DIP_8}, 0));
			// A stroke is centred on its path, so offsetting by half the stroke width and
			// shrinking by the full width keeps the dashed border inside the tile.
			borderShadeColorArea.getLayout()
					.x(SL.X.ABSOLUTE, (int) (borderStrokeWidthDip / 2.0f), null)
					.y(SL.Y.ABSOLUTE, (int) (borderStrokeWidthDip / 2.0f), null)
					.w(SL.W.MATCH_PARENT, borderStrokeWidthDip, this)
					.h(SL.H.MATCH_PARENT, borderStrokeWidthDip, this);
			// endregion
			this.addSleek(borderShadeColorArea);
		}

		// region -- BOARD ICON
		boardIcon = new SleekImageIcon(getIconBitmap(),
				false, false, false, 0);

		int actualIconW = boardIcon.getSleekW();
		int actualIconH = boardIcon.getSleekH();
		// Only width is checked. For example, a 200x100 icon in a 100 tile scales by 0.5 to 100x50
		// and is centred at (0, 25). An icon that is narrower but taller keeps its size.
		if(boardIcon.getSleekW() > ClipControlUI.SIZE_BOARD_ITEM) {
			float wScale = ClipControlUI.SIZE_BOARD_ITEM / (float) (boardIcon.getSleekW());
			actualIconW = (int) (boardIcon.getSleekW() * wScale);
			actualIconH = (int) (boardIcon.getSleekH() * wScale);
		}
		boardIcon.setSleekBounds((ClipControlUI.SIZE_BOARD_ITEM - actualIconW) / 2.0f,
				(ClipControlUI.SIZE_BOARD_ITEM - actualIconH) / 2.0f,
				actualIconW,
				actualIconH);
		this.addSleek(boardIcon);
		// endregion

		// region -- THUMB IMAGE
		if (this.boardId != -3
				&& this.boardId != -2) {
			// Thumbnails apply only to real boards; the bitmap is produced off the list by
			// boardImageBitmapRun.
			SleekAsyncImage boardThumbImage = new SleekAsyncImage(SoldadorBg.get().poolThumbImage(),
					boardImageBitmapRun,
					true,
					ROUNDED_RADIUS,
					false, false, true, 0);
			// The cached FrescoBitmap is closed when the thumbnail's parent removes it. Unload on
			// remove is turned off, so the view itself keeps its image.
			boardThumbImage.setParentDidRemoveListener((canvas, parent) -> {
				if(boardFrescoBitmap != null) {
					boardFrescoBitmap.close();
				}
			});
			boardThumbImage.setUnloadOnRemove(false);
			boardThumbImage.setSleekBounds(0, 0, ClipControlUI.SIZE_BOARD_ITEM, ClipControlUI.SIZE_BOARD_ITEM);
			this.addSleek(boardThumbImage);
		}
		// endregion

		// region -- TOUCH AREA FX
		boardTouchArea = new SleekColorArea(Color.argb(getMinAlphaValue(), 0, 0, 0), true,
				false, true, false, 0);
		boardTouchArea.setRounded(true, ROUNDED_RADIUS);

		// The first callback fades the overlay to the active alpha and the second fades it back to
		// the resting alpha. The third plays the click pulse and then runs the action set by
		// setClickActionRun, if any.
		boardTouchArea.getTouchHandler()
				.setClickAction(() -> boardTouchArea.setSleekAnimView(new SAVfade(
								boardTouchArea.getPaint().getAlpha(), TOUCH_AREA_ALPHA_ACTIVE,
								CLICK_ANIM_DURATION_HALF, boardTouchArea.getPaint(), ISleekDrawView.NO_DRAW)),
						() -> boardTouchArea.setSleekAnimView(new SAVfade(
								boardTouchArea.getPaint().getAlpha(), getMinAlphaValue(),
								CLICK_ANIM_DURATION_HALF, boardTouchArea.getPaint(), ISleekDrawView.NO_DRAW)),
						() -> {
							executeClickAnimation();
							if (mClickActionRun != null) {
								mClickActionRun.run();
							}
						});
		boardTouchArea.getLayout()
				.w(SL.W.MATCH_PARENT, 0, this)
				.h(SL.H.MATCH_PARENT, 0, this);
		this.addSleek(boardTouchArea);
		// endregion

		// region -- BOARD NAME (TEXT)
		boardText = new SleekViewText(false, false, false, 0);
		// Real boards put the name at one corner and the special tiles at the other.
		if (isClipPojoBoard()) {
			boardText.setTextAlignInt(Paint.Align.LEFT.ordinal())
					.setTextAlignVertInt(3)
					.setTextColor(0xFFFFFFFF);
		} else {
			boardText.setTextAlignInt(Paint.Align.RIGHT.ordinal())
					.setTextAlignVertInt(4)
					.setTextColor(0xFFFFFFFF);
		}
		boardText.setTextString(boardName)
				.setTextSize(ClipControlUI.SIZE_LABEL_TEXT)
				.setTextLineHeight(ClipControlUI.SIZE_LABEL_TEXT)
				.setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
				.initText();
		boardText.getLayout()
				.x(SL.X.ABSOLUTE, ClipControlUI.PADDING, null)
				.y(SL.Y.ABSOLUTE, ClipControlUI.PADDING, null)
				.w(SL.W.MATCH_PARENT, ClipControlUI.PADDING * 2, this)
				.h(SL.H.MATCH_PARENT, ClipControlUI.PADDING * 2, this);
		this.addSleek(boardText);
		// endregion

		// region -- SELECTED STATE
		checkedIcon = new SleekImageIcon(
				AppResources.getBitmap(R.drawable.check_icon_clips),
				false,
				false, false,
				0);
		// The check icon starts invisible and is never added as a child; drawSelectedState draws
		// it by hand.
		checkedIcon.getPaint().setAlpha(0);
		// Anchored to the overlay's bottom-right, inset by 6 dip.
		checkedIcon.getLayout()
				.x(SL.X.PARENT_RIGHT, -StMainStyle.DIP_6, boardTouchArea)
				.y(SL.Y.PARENT_BOTTOM, -StMainStyle.DIP_6, boardTouchArea);
		// endregion
	}

	private Bitmap getIconBitmap() {
		if(boardId == -2) {
			return AppResources.getBitmap(R.drawable.more_ico_clips);
		} else if(boardId == -3) {
			return AppResources.getBitmap(R.drawable.add_board_ico);
		} else {
			return ClipControlDialog.getPlaceholderBitmap();
		}
	}

	private void executeClickAnimation() {
		boardTouchArea.setSleekAnimView(new SAVfade(boardTouchArea.getPaint().getAlpha(), TOUCH_AREA_ALPHA_MAX,
						CLICK_ANIM_DURATION_QUARTER, boardTouchArea.getPaint(),
						(sleek, canvas, info) -> boardTouchArea.setSleekAnimView(new SAVfade(
								boardTouchArea.getPaint().getAlpha(), getMinAlphaValue(),
								CLICK_ANIM_DURATION_QUARTER, boardTouchArea.getPaint(), ISleekDrawView.NO_DRAW))
				)
		);
	}

	private boolean isClipPojoBoard() {
		return isClipPojoBoard(boardId);
	}

	public static boolean isClipPojoBoard(int boardId) {
		// Ids of -1 and above, or offline ids, count as real boards, so -2 and -3 are special
		// unless they are offline ids.
		return DataOfflineId.isOfflineId(boardId) || boardId >= -1;
	}

	private int getMinAlphaValue() {
		if (isClipPojoBoard()) {
			return TOUCH_AREA_ALPHA_MIN;
		} else {
			// 00 is zero, so the special tiles' overlay is fully transparent at rest.
			return 00;
		}
	}

	@Override
	public void setSleekBounds(float x, float y, int w, int h) {
		super.setSleekBounds(x, y, w, h);
		// The rect is local because drawView translates the canvas to the tile's origin.
		selectedRect.set(0, 0, w, h);
	}

	@Override
	public void drawView(Sleek parent, Canvas canvas, SleekCanvasInfo info) {
		canvas.save();
		canvas.translate(this.sleekX, this.sleekY);

		// Children draw in the order they were added, so the overlay and text sit above the
		// thumbnail. The selection is drawn after all of them.
		for (Sleek sleekChild : views) {
			sleekChild.onSleekDraw(canvas, info);
		}

		drawSelectedState(canvas, info);

		canvas.restore();
	}

	private void drawSelectedState(Canvas canvas, SleekCanvasInfo info) {
		if (!boardSelected) {
			return;
		}

		// The outline is drawn over the children. The check icon's layout is applied lazily while
		// its x is still 0, meaning it has not been positioned yet.
		canvas.drawRoundRect(selectedRect, StMainStyle.DIP_4, StMainStyle.DIP_4, selectedPaint);

		// [DRAW CHECKED ICON]
		if (checkedIcon.getSleekX() == 0) {
			//recalculate [XY]
			checkedIcon.applyLayout(info);
		}
		checkedIcon.drawView(checkedIcon, canvas, info);
	}

	public void setClickActionRun(Runnable clickActionRun) {
		this.mClickActionRun = clickActionRun;
	}

	public void setBoardSelected(boolean boardSelected) {
		this.boardSelected = boardSelected;
		if (boardSelected) {
			checkedIcon.getPaint().setAlpha(255);
		} else {
			checkedIcon.getPaint().setAlpha(0);
		}
	}

	public int getBoardId() {
		return boardId;
	}

	// region - SLEEK ASYNC IMAGE - HANDLING
	private Bitmap getClipPojoBitmap(ClipPojo clipPojo) {
		int width, height;
		// A ratio of -1.0 requests a square decode. Otherwise the longer side is scaled: ratio 2
		// with item size 100 gives 200x100, and ratio 0.5 gives 100x200. The result is then
		// cropped to a square.
		if (clipPojo.valClipRatio() == -1.0) {
			width = ClipControlUI.SIZE_BOARD_ITEM;
			height = ClipControlUI.SIZE_BOARD_ITEM;
		} else {
			if (clipPojo.valClipRatio() > 1.0) {
				width = (int) (ClipControlUI.SIZE_BOARD_ITEM * clipPojo.valClipRatio());
				height = ClipControlUI.SIZE_BOARD_ITEM;
			} else { // <-- ratio <= 1
				width = ClipControlUI.SIZE_BOARD_ITEM;
				height = (int) (ClipControlUI.SIZE_BOARD_ITEM / clipPojo.valClipRatio());
			}
		}
		Bitmap retBitmap;
		// Created on the first call and reused by later calls.
		if(boardFrescoBitmap == null) {
			boardFrescoBitmap = new FrescoBitmap(clipPojo.valThumbImage(), null);
		}
		retBitmap = StFresco.getFrescoBitmapSynchronous(boardFrescoBitmap,
				new FrescoBitmapOptions().setSize(width, height));
		if (retBitmap != null) {
			retBitmap = StBitmap.getCroppedSquareBitmap(retBitmap);
		}
		return retBitmap;
	}

	private ClipPojo getClipForBoard(boolean showLargeThumbnail) {
		int clipLimit;
		if (showLargeThumbnail) {
			// Passes 10 for the large-thumbnail query and 6 otherwise to the data store operation;
			// either way only the first result is used.
			clipLimit = 10;
		} else {
			clipLimit = 6;
		}
		List<ClipPojo> result = StDataStore.eventSend(ClipDataStore.class,
				new DataStoreOperation(false, clipLimit,
						new ClipOperationParam()
								.setClipboardFilter(boardId)
								.setCreationOrder()
								.setCountFilter(1)));
		// Null or empty results give null, so the caller shows no thumbnail.
		if (result == null || result.size() == 0) {
			return null;
		} else {
			return result.get(0);
		}
	}

	/**
	 * Runs the query with the large limit first. If that clip has a thumbnail that fails to
	 * decode, it retries with the small limit. The retry happens only when the first clip had a
	 * non-empty thumbnail; otherwise the result is null.
	 */
	private RunObject boardImageBitmapRun = param -> {
		ClipPojo clipPojo = getClipForBoard(true);
		if (clipPojo != null && !TextUtils.isEmpty(clipPojo.valThumbImage())) {
			Bitmap pojoBitmap = getClipPojoBitmap(clipPojo);
			if(pojoBitmap != null) {
				return pojoBitmap;
			}
			clipPojo = getClipForBoard(false);
			if (clipPojo != null && !TextUtils.isEmpty(clipPojo.valThumbImage())) {
				pojoBitmap = getClipPojoBitmap(clipPojo);
				return pojoBitmap;
			}
		}
		return null;
	};
	// endregion
}
