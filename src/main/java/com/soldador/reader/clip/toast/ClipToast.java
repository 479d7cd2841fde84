/*
 * Builds a dark rounded card on a Zcanvas that shows a clip thumbnail, a header, a question and
 * two image buttons with labels; the texts and the main button's image depend on mode. The
 * constructor lays out each child relative to bgArea or to another child, adds the composite to
 * the canvas, and defers both the show animation and the full-canvas dismissArea to a pre-draw
 * run. The main button removes the card at once and opens a ClipControlDialog. The cancel button
 * and any touch on dismissArea slide the card away and remove it when the animation ends. Through
 * clickedToast, only the first button click is acted on.
 */
package com.soldador.reader.clip.toast;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.soldador.datastore.clips.ClipPojo;
import com.soldador.lib.sleek.animation.SAVtransY;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.reader.clip.control.ClipControlDialog;
import com.soldador.support.app.resources.AppPx;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.ui.main.StMainStyle;

public class ClipToast extends SleekBaseComposite {
	private static final int COLOR_TEXT = Color.WHITE;
	
	// Toast dimensions
	private static final int IMG_FRAME_SIZE = AppPx.fromDip(100);
	private static final int IMG_FRAME_BORDER = StMainStyle.DIP_1;
	private static final int PADDING = StMainStyle.DIP_12;
	private static final int BUTTON_LABEL_TXT_SIZE = StMainStyle.DIP_14;
	private static final int SMALL_HEADER_TXT_SIZE = StMainStyle.DIP_16;
	private static final int LARGE_QUESTION_TXT_SIZE = StMainStyle.DIP_18;
	private static final int TOAST_WIDTH = AppPx.fromDip(360);
	/**
	 * The height stacks the header line and its padding, a gap, the image frame and the bottom
	 * padding; if the constants were 16, 12 and 100 px this would give 16+12+12+100+12 = 152 px.
	 */
	private static final int TOAST_HEIGHT = (SMALL_HEADER_TXT_SIZE + PADDING) + PADDING + IMG_FRAME_SIZE + PADDING;
	
	// Animation duration
	private static final int ANIM_DURATION_DISMISS = 350;
	private static final int ANIM_DURATION_SHOW = 350;
	
	private Zcanvas parentCanvas;
	private int mode;
	private ClipPojo mClipPojo;
	private Bitmap mClipBitmap;
	
	// Background
	private SleekColorArea bgArea;
	private SleekColorArea dismissArea;
	
	/**
	 * Set by the first button click; both button handlers return early once it is true, so a
	 * repeated tap cannot remove the card or open the dialog a second time.
	 */
	private boolean clickedToast = false;
	
	public ClipToast(Zcanvas parentCanvas, int mode, ClipPojo mClipPojo, Bitmap mClipBitmap) {
		super(true, 3);
		this.parentCanvas = parentCanvas;
		this.mode = mode;
		this.mClipPojo = mClipPojo;
		this.mClipBitmap = mClipBitmap;
		
		// Composite setup
		setLoadOnAdd(true);
		setUnloadOnRemove(true);
		
		// Background area
		bgArea = new SleekColorArea(0xFF131D2D, true, false, true, false, 0);
		bgArea.setRounded(true, StMainStyle.DIP_4);
		bgArea.getTouchHandler().setClickActionNone();
		bgArea.getLayout()
				.setLayPosX(8, 0, null).setLayPosY(8, 0, null)
				.setLaySizeW(1, TOAST_WIDTH, null).setLaySizeH(1, TOAST_HEIGHT, null);
		addSleek(bgArea);
		
		// Image frame area
		SleekColorArea imgFrameArea = new SleekColorArea(COLOR_TEXT, true, false, true, false, 0);
		imgFrameArea.setRounded(true, IMG_FRAME_BORDER);
		imgFrameArea.getLayout()
				.setLayPosX(13, PADDING, bgArea).setLayPosY(16, PADDING, bgArea)
				.setLaySizeW(1, IMG_FRAME_SIZE, null).setLaySizeH(1, IMG_FRAME_SIZE, null);
		addSleek(imgFrameArea);
		
		// Draw clip image
		if (mClipBitmap != null) {
			// The thumbnail is fitted inside the frame minus its border on both sides and keeps
			// the bitmap's aspect ratio; with no bitmap, only the empty white frame is drawn.
			int[] scaledSize = getScaledSize(IMG_FRAME_SIZE - (IMG_FRAME_BORDER * 2), IMG_FRAME_SIZE - (IMG_FRAME_BORDER * 2), mClipBitmap.getWidth(), mClipBitmap.getHeight());
			SleekImageIcon clipImage = new SleekImageIcon(mClipBitmap, false, false, false, 0);
			clipImage.getPaint().setFilterBitmap(true);
			clipImage.getPaint().setDither(true);
			clipImage.getPaint().setAntiAlias(true);
			clipImage.getLayout()
					.setLayPosX(8, 0, imgFrameArea).setLayPosY(8, 0, imgFrameArea)
					.setLaySizeW(1, scaledSize[0], null).setLaySizeH(1, scaledSize[1], null);
			addSleek(clipImage);
		}
		
		// Header
		SleekViewText smallHeaderText = new SleekViewText(false, false, false, 0);
		smallHeaderText
				.setTextString(getTxtSmallHeaderString()).setTextColor(COLOR_TEXT)
				.setTextSize(SMALL_HEADER_TXT_SIZE).setTextLineHeight(SMALL_HEADER_TXT_SIZE).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR).initText();
		smallHeaderText.getLayout()
				.setLayPosX(13, PADDING, bgArea).setLayPosY(15, PADDING, bgArea)
				.setLaySizeW(9, PADDING + PADDING, bgArea).setLaySizeH(1, SMALL_HEADER_TXT_SIZE, null);
		addSleek(smallHeaderText);
		
		// Question
		SleekViewText largeQuestionText = new SleekViewText(false, false, false, 0);
		largeQuestionText
				.setTextString(getTxtLargeQuestionString()).setTextColor(COLOR_TEXT)
				.setTextSize(LARGE_QUESTION_TXT_SIZE).setTextLineHeight(LARGE_QUESTION_TXT_SIZE).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
				.setTextAlignInt(2).initText();
		largeQuestionText.getLayout()
				.setLayPosX(3, 0, imgFrameArea).setLayPosY(15, 0, imgFrameArea)
				.setLaySizeW(9, PADDING + IMG_FRAME_SIZE, bgArea).setLaySizeH(1, LARGE_QUESTION_TXT_SIZE, null);
		addSleek(largeQuestionText);
		
		// Button area (to xPos the button panels)
		SleekColorArea buttonArea = new SleekColorArea(Color.TRANSPARENT, false, false, false, false, 0);
		buttonArea.getLayout()
				.setLayPosX(3, 0, imgFrameArea).setLayPosY(6, 0, largeQuestionText)
				.setLaySizeW(9, PADDING + IMG_FRAME_SIZE, bgArea).setLaySizeH(1, IMG_FRAME_SIZE - LARGE_QUESTION_TXT_SIZE, null);
		addSleek(buttonArea);
		
		// Button (main)
		SleekViewButton appButton = new SleekViewButton(getActionButtonBitmap(), getActionButtonBitmap(), false, true, false, 0);
		appButton.setClickActionRun(() -> {
			// In this handler the card is removed without animation and the dismiss area is taken
			// off, so later canvas touches do nothing, before the dialog opens.
			if (clickedToast) return;
			
			parentRemove(true);
			removeDismissArea();
			showClipAddDialog();
			clickedToast = true;
		});
		appButton.getLayout()
				.setLayPosX(17, 0, buttonArea, 0.33F).setLayPosY(17, 0, buttonArea, 0.5F);
		addSleek(appButton);
		
		// Button (cancel)
		SleekViewButton appButtonCancel = new SleekViewButton(AppResources.getBitmap(R.drawable.cancel_toast_btn_clips), AppResources.getBitmap(R.drawable.cancel_toast_btn_clips), false, true, false, 0);
		appButtonCancel.setClickActionRun(() -> {
			if (clickedToast) return;
			
			animateDismiss();
			clickedToast = true;
		});
		appButtonCancel.getLayout()
				.setLayPosX(17, 0, buttonArea, 0.667F).setLayPosY(17, 0, buttonArea, 0.5F);
		addSleek(appButtonCancel);
		
		// Button (main) text
		SleekViewText buttonAppText = new SleekViewText(false, false, false, 0);
		buttonAppText
				.setTextString(getTxtSaveShareString()).setTextColor(COLOR_TEXT)
				.setTextSize(BUTTON_LABEL_TXT_SIZE).setTextLineHeight(BUTTON_LABEL_TXT_SIZE).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
				.setTextAlignInt(2).initText();
		buttonAppText.getLayout()
				.setLayPosX(8, 0, appButton).setLayPosY(16, 0, imgFrameArea)
				.setLaySizeW(1, IMG_FRAME_SIZE, null).setLaySizeH(1, BUTTON_LABEL_TXT_SIZE, null);
		addSleek(buttonAppText);
		
		// Button (cancel) text
		SleekViewText buttonCancelText = new SleekViewText(false, false, false, 0);
		buttonCancelText
				.setTextString(AppResources.getString(R.string.reader_toast_cancel)).setTextColor(COLOR_TEXT)
				.setTextSize(BUTTON_LABEL_TXT_SIZE).setTextLineHeight(BUTTON_LABEL_TXT_SIZE).setTextTypeface(StMainStyle.FONT_STORYTEL_EUCLID_REGULAR)
				.setTextAlignInt(2).initText();
		buttonCancelText.getLayout()
				.setLayPosX(8, 0, appButtonCancel).setLayPosY(16, 0, imgFrameArea)
				.setLaySizeW(1, IMG_FRAME_SIZE, null).setLaySizeH(1, BUTTON_LABEL_TXT_SIZE, null);
		addSleek(buttonCancelText);
		
		// The composite is added to the canvas before the pre-draw run is registered, and
		// bgArea.getSleekY() is read inside that run rather than during construction.
		parentCanvas.addSleek(this);
		parentCanvas.addPreDrawRun(canvasInfo -> {
			addDismissArea();
			// The show animation translates from an offset equal to bgArea's Y down to zero.
			setSleekAnimView(new SAVtransY(bgArea.getSleekY(), 0, ANIM_DURATION_SHOW, ISleekDrawView.NO_DRAW));
		});
	}
	
	// Invisible full-canvas area that dismisses the toast when touched
	private void addDismissArea() {
		// Added to the parent canvas rather than to this composite, so it has to be removed
		// separately through removeDismissArea.
		dismissArea = new SleekColorArea(0x00FF0000, false, true, true, false, 2);
		dismissArea.getTouchHandler().setTouchDownRun((sleek, touchHandler, motionEvent, touchEventInfo) -> {
			animateDismiss();
			return 1;
		});
		dismissArea.getLayout()
				.setLayPosX(1, 0, null).setLayPosY(1, 0, null)
				.setLaySizeW(11, 0, null, 1.0F).setLaySizeH(11, 0, null, 1.0F);
		parentCanvas.addSleek(dismissArea);
	}
	
	private void removeDismissArea() {
		// Relies on the pre-draw run having already assigned dismissArea.
		dismissArea.parentRemove(true);
	}
	
	private void showClipAddDialog() {
        // Both the pojo and its description are passed on; mClipPojo must be non-null here, unlike
        // mClipBitmap, which may be null.
        new ClipControlDialog(mClipBitmap, mode, parentCanvas, mClipPojo, mClipPojo.valDescription()).show();
	}
	
	private void animateDismiss() {
		// Removing the dismiss area first means further touches cannot restart the animation; the
		// card then moves by bgArea's Y plus its height, and the end callback removes it from its
		// parent.
		removeDismissArea();
		setSleekAnimView(new SAVtransY(0, bgArea.getSleekY() + bgArea.getSleekH(), ANIM_DURATION_DISMISS, (sleek2, canvasView2, canvasInfo2) -> {
            parentRemove(true);
        }));
	}
	
	private Bitmap getActionButtonBitmap() {
		// Mode 1 selects the share image and any other value selects the save image;
		// getTxtSaveShareString makes the same choice for the label.
		return (mode == 1) ? AppResources.getBitmap(R.drawable.share_toast_btn) : AppResources.getBitmap(R.drawable.save_toast_btn);
	}
	
	private String getTxtSaveShareString() {
		return (mode == 1) ? AppResources.getString(R.string.general_share) : AppResources.getString(R.string.general_save);
	}
	
	private String getTxtSmallHeaderString() {
		// Mode 1 selects the did-save resources here and in getTxtLargeQuestionString; any other
		// mode selects the did-share ones.
		return (mode == 1) ? AppResources.getString(R.string.reader_toast_did_save_title) : AppResources.getString(R.string.reader_toast_did_share_title);
	}
	
	private String getTxtLargeQuestionString() {
		return (mode == 1) ? AppResources.getString(R.string.reader_toast_did_save_subtitle) : AppResources.getString(R.string.reader_toast_did_share_subtitle);
	}
	
	// =============================================================================================
	// =============================================================================================
	
	private static int[] getScaledSize(int sizeW, int sizeH, int bmpWidth, int bmpHeight) {
		// Landscape bitmaps take the full width and a scaled height; all others take the full
		// height and a scaled width. In a 98 by 98 box, a 200x100 bitmap (ratio 2) gives {98, 49}
		// and a 100x200 bitmap (ratio 0.5) gives {49, 98}; a square bitmap goes to the else branch
		// and fills the box.
		float bmpRatio = ((float)bmpWidth / (float)bmpHeight);
		if (bmpRatio > 1) {
			return new int[] { sizeW, Math.round(sizeW / bmpRatio) };
		}
		else {
			return new int[] { Math.round(sizeH * bmpRatio), sizeH };
		}
	}
}
