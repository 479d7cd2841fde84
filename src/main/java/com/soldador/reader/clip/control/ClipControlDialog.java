/*
 * Shows a translucent dialog that hosts one ClipControlUI for a clip, built from a clip id to
 * fetch, an existing clip record or a page rectangle. Static state, keyed by the current activity
 * id, records the open clip id, the open dialog and a shared placeholder bitmap. show checks that
 * mode 1 is online before calling internalShow, which registers this dialog and loads the
 * placeholder. dismiss unloads the placeholder and clears the open-clip records.
 */
package com.soldador.reader.clip.control;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.soldador.database.DataOfflineId;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.app.state.AppState;
import com.soldador.support.app.state.AppStateData;
import com.soldador.support.pillar.PillarDialogSleek;
import com.soldador.support.sleekcanvas.statik.StSleekCanvas;

public class ClipControlDialog extends PillarDialogSleek<SleekCanvas> {
	private static final String STATE_PLACEHOLDER_BITMAP = AppState.getStateKey(ClipControlDialog.class, "placeholder_bitmap");
	public static Bitmap getPlaceholderBitmap() {
		AppStateData state = AppState.getState(AppActivity.getActivityId(), STATE_PLACEHOLDER_BITMAP);
		// Returns null unless a Bitmap is stored, which holds only between internalShow loading it
		// and dismiss removing it.
		return (state != null && state.valueIs(Bitmap.class)) ? state.valueGet(Bitmap.class) : null;
	}
	private static void loadPlaceholderBitmap() {
		AppState.setState(AppActivity.getActivityId(), STATE_PLACEHOLDER_BITMAP, AppResources.getBitmap(R.drawable.clipboard_placeholder));
	}
	private static void unloadPlaceholderBitmap() {
		AppState.removeState(AppActivity.getActivityId(), STATE_PLACEHOLDER_BITMAP);
	}
	
	//////////////////////
	//// OPEN INSTANCE ///
	//////////////////////
	
	private static final String STATE_OPEN_CLIP_ID = AppState.getStateKey(ClipControlDialog.class, "open_clip_id");	
	public static boolean isOpenClipId(int clipId) {
		// Negative ids count as not open unless DataOfflineId accepts them as offline ids.
		if(clipId < 0 && !DataOfflineId.isOfflineId(clipId)) return false;
		AppStateData state = AppState.getState(AppActivity.getActivityId(), STATE_OPEN_CLIP_ID);
		// The int argument is autoboxed, so equals compares values rather than references.
		return (state != null && state.valueIs(Integer.class) && ((Integer)state.valueGet(Integer.class)).equals(clipId));
	}
	private static final String STATE_OPEN_CLIP_DIALOG = AppState.getStateKey(ClipControlDialog.class, "open_clip_dialog");
	/**
	 * A null dialog clears both keys; otherwise id and dialog are stored together, so isOpenClipId
	 * and closePreviousOpenClip read the same dialog.
	 */
	private static void setOpenClip(ClipControlDialog dialog) {
		if(dialog == null) {
			AppState.removeState(AppActivity.getActivityId(), STATE_OPEN_CLIP_ID);
			AppState.removeState(AppActivity.getActivityId(), STATE_OPEN_CLIP_DIALOG);
		} else {
			AppState.setState(AppActivity.getActivityId(), STATE_OPEN_CLIP_ID, dialog.getInstanceClipId());
			AppState.setState(AppActivity.getActivityId(), STATE_OPEN_CLIP_DIALOG, dialog);
		}
	}
	private static boolean closePreviousOpenClip() {
		AppStateData state = AppState.getState(AppActivity.getActivityId(), STATE_OPEN_CLIP_DIALOG);
		if(state != null && state.valueIs(ClipControlDialog.class)) {
			ClipControlDialog openDialog = state.valueGet(ClipControlDialog.class);
			// This runs the dismiss override below, which also removes the placeholder and both
			// open-clip keys.
			openDialog.dismiss();
			return true;
		}
		return false;
	}
	
	/////////////////////////////
	//// INSTANCE CONSTRUCTORS //
	/////////////////////////////
	
	private ClipPojo mClipPojo;
	private int mFetchClipId;
	private int mControlMode;

	private int getInstanceClipId() {
		// Uses the record's id when a record was given, else the fetch id, which is -1 for the
		// record-less page constructor.
		return (mClipPojo != null) ? mClipPojo.valId() : mFetchClipId;
	}
	
	public ClipControlDialog(
		int controlMode,
		int fetchClipId,
		SleekCanvas sleekCanvas) {
		// The private constructor takes fetchClipId before controlMode, so the two are swapped
		// here.
		this(fetchClipId, controlMode, sleekCanvas, null, -1, null, null, null, -1, null, "");
	}
	
	public ClipControlDialog(
		int controlMode,
		ClipPojo clipPojo,
		Bitmap capture,
		SleekCanvas sleekCanvas) {
		// The RectF receives the start point as its first two values and end minus start as its
		// last two; start (10,20) and end (110,70) give RectF(10,20,100,50).
		this(
			-1,
			controlMode,
			sleekCanvas,
			null,
			clipPojo.valIssueId(), 
			clipPojo,
			capture,
			clipPojo.valHqImage(),
			clipPojo.valPage(), 
			new RectF(
				(float) clipPojo.valStartX(), 
				(float) clipPojo.valStartY(), 
				(float) clipPojo.valEndX() - (float) clipPojo.valStartX(), 
				(float) clipPojo.valEndY() - (float) clipPojo.valStartY()),
			"");
	}

	public ClipControlDialog(
		int controlMode,
		Zcanvas zcanvas, 
		int issueId, 
        int page,
        RectF rect) {
		this(-1, controlMode, null, zcanvas, issueId, null, null, null, page, rect, "");
	}

	public ClipControlDialog(
		Bitmap capture,
		int controlMode,
		Zcanvas zcanvas,
		ClipPojo clipPojo,
		String issueRedirectUrl) {
		this(
			-1, 
			controlMode, 
			null, 
			zcanvas, 
			clipPojo.valIssueId(),
			clipPojo,
			capture, 
			null,
			clipPojo.valPage(),
			new RectF(
				(float) clipPojo.valStartX(), 
				(float) clipPojo.valStartY(), 
				(float) clipPojo.valEndX() - (float) clipPojo.valStartX(), 
				(float) clipPojo.valEndY() - (float) clipPojo.valStartY()),
			issueRedirectUrl);
	}

	private ClipControlDialog(
		int fetchClipId,
		int controlMode,
		SleekCanvas sleekCanvas, 
		Zcanvas zcanvas, 
		int issueId, 
		ClipPojo clipPojo,
		Bitmap captureBitmap,
		String captureBitmapUrl,
        int page,
        RectF rect,
        String issueRedirectUrl) {
		// A Zcanvas, when given, takes precedence over the SleekCanvas as the dialog's parent
		// canvas.
		super(
			AppActivity.get(), 
			android.R.style.Theme_Translucent_NoTitleBar,
			StSleekCanvas.newSleekCanvasScrollNone(0),
			(zcanvas != null) ? zcanvas : sleekCanvas,
				null, 
				null);
		mFetchClipId = fetchClipId;
		mControlMode = controlMode;
		mClipPojo = clipPojo;
		// The UI receives all construction data; the dialog itself keeps only the id, mode and
		// record for open tracking and the online check.
		mSleekCanvas.addSleek(new ClipControlUI(
			this, 
			fetchClipId, controlMode, 
			zcanvas, issueId, clipPojo, captureBitmap, captureBitmapUrl, page, rect, issueRedirectUrl));
	}

	@Override
	public void show() {
		// control mode 1 needs a network connection
		if(mControlMode == 1 && !Ton.get().isOnline()) {
			Ton.get().showOfflineMessageToast();
		} else {
			internalShow();
		}
	}
	
	private void internalShow() {
		// Showing a clip that is already open only calls super.dismiss, so the first dialog's
		// registration and placeholder stay in place.
		if(isOpenClipId(getInstanceClipId())) {
			super.dismiss();
		} else {
			// The previous dialog must close before setOpenClip, because its dismiss clears the
			// open-clip keys and would otherwise erase this registration.
			closePreviousOpenClip();
			setOpenClip(this);
			loadPlaceholderBitmap();
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		// Cleanup follows the base dismiss so the placeholder and open-clip records are cleared
		// after the dialog itself closes.
		super.dismiss();
		unloadPlaceholderBitmap();
		setOpenClip(null);
	}
	
}
