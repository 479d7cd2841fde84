/*
 * Overlay menu around a viewed clip, made of a dark top bar with action buttons and a white bottom
 * bar that holds the magazine details panel. The constructor builds the bars and buttons, but only
 * bars and details are attached. loadMode later detaches every action button and, for mode 2,
 * attaches share plus, for the clip's creator only, edit and delete. The buttons send actions back
 * to ClipControlUI: edit and comment switch its mode, share switches mode only when online, and
 * delete confirms through StClipControl and dismisses the dialog. Backgrounds are laid out against
 * ClipControlUI's image box, so that box must exist before this menu is built.
 */
package com.soldador.reader.clip.control.menu;

import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.base.SleekBase;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.layout.Lay;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.clip.control.ClipControlUI;
import com.soldador.reader.clip.control.StClipControl;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.datastore.DataStoreResult;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.support.sleekcanvas.slk.SlkButton;
import com.soldador.support.sleekcanvas.ui.SleekUI;
import com.soldador.ui.main.StMainStyle;

public class ClipControlUImenu extends SleekUI {
	
	// -------------------------------------------------------------------------
    // Variables Local
	
	private ClipControlUI mClipControlUI;
	
	// -------------------------------------------------------------------------
    // Variables Local - UI Views
	
	private SleekColorArea bgAreaTop;
	private SleekViewButton deleteButton;
	private SlkButton shareButton;
    private SleekViewButton commentButton;
	private SleekColorArea bgAreaBottom;
    private ClipControlMagDetails magDetails;
    private SleekViewButton editButton;
	
	// -------------------------------------------------------------------------
    // Main
	
	public ClipControlUImenu(final ClipControlUI pClipControlUI) {
		super(true, 2147473638);
        
        // Has to be assigned before any add method runs, since the layouts and isClipCreator read
        // from it.
        mClipControlUI = pClipControlUI;
		
        getNextTouchPrio(20000);
        // The top bar goes first because the share button's layout and setLayoutActionTwo and
        // setLayoutActionThree anchor to bgAreaTop.
        addBgAreaTop();
        addDeleteButton();
        addShareButton();
        addCommentButton();
        addEditButton();
        // The bottom bar has to exist before loadMagDetails, which anchors the details panel to
        // it.
        addBgAreaBottom();
        
        loadMagDetails();
	}

    private boolean isClipCreator() {
        // Compares the logged-in user's uid, parsed as an int, with the clip owner's id. parseInt
        // throws NumberFormatException for a uid that is not numeric.
        final int vUserUid = Integer.parseInt(Ton.get().getTokenUid().getUid());
        return mClipControlUI.getClipPojo().valUser().valId() == vUserUid;
    }
    
    public void loadMode(final int pMode) {
        // Every action button is detached first, so switching mode never leaves a button from the
        // previous mode attached. Modes other than 2 leave the bar with no action buttons.
        removeView(deleteButton);
        removeView(editButton);
        removeView(shareButton);
        removeView(commentButton);
        if (pMode == 2) {
            
            // Share
            addView(shareButton);

            // Edit & Delete
            if (isClipCreator()) {
                setLayoutActionTwo(editButton);
                addView(editButton);
                setLayoutActionThree(deleteButton);
                addView(deleteButton);
            }
        }
    }
    
    private void setLayoutActionTwo(final SleekBase pButton) {
        pButton.getLayout()
                .x(Lay.x(13, ClipControlUI.PADDING, bgAreaTop))
                .y(Lay.y(8, 0, bgAreaTop));
    }
    
    private void setLayoutActionThree(final SleekBase pButton) {
        // Puts the button one menu size plus padding in from the bar's left edge, centred
        // vertically.
        pButton.getLayout()
                .x(SL.X.PARENT_LEFT, ClipControlUI.SIZE_MENU + ClipControlUI.PADDING, bgAreaTop)
                .y(SL.Y.POS_CENTER, 0, bgAreaTop);
    }
    
    private void addEditButton() {
        editButton = new SleekViewButton(AppResources.getBitmap(R.drawable.edit_on), AppResources.getBitmap(R.drawable.edit), true, true, false, getNextTouchPrio());
        // Edit does not change data here; it asks ClipControlUI to switch to mode 0.
        editButton.setClickActionRun(() -> mClipControlUI.loadMode(0));
    }
    
    private void addCommentButton() {
        commentButton = new SleekViewButton(AppResources.getBitmap(R.drawable.feedback_ico_on), AppResources.getBitmap(R.drawable.feedback_ico), true, true, false, getNextTouchPrio());
        commentButton.setClickActionRun(() -> mClipControlUI.loadMode(2));
    }
    
    private void addShareButton() {
    	shareButton = new SlkButton(true, getNextTouchPrio(), StMainStyle.DIP_2,
                AppResources.getBitmap(R.drawable.share_on), 0xff07bf7d,
                AppResources.getBitmap(R.drawable.share_on), 0xff07bf7d,
    			StMainStyle.DIP_1, 0xff131d2d);
    	if (ClipControlUI.IS_LARGE_SCREEN) {
            shareButton.setButtonText(true, StMainStyle.DIP_4,
                    AppResources.getString(R.string.general_share), ClipControlUI.SIZE_BUTTON_TEXT,
                    0xff07bf7d, StMainStyle.FONT_STORYTEL_EUCLID_REGULAR);
    	}
    	shareButton.setClickAction(() -> {
            // Sharing needs a connection, so offline users get a toast and the mode does not
            // change.
            if (Ton.get().isOnline()) {
                mClipControlUI.loadMode(1);
            } else {
                Ton.get().showOfflineMessageToast();
            }
        });
    	shareButton.getLayout()
                .x(SL.X.PARENT_RIGHT, ClipControlUI.PADDING_SMALL, bgAreaTop)
                .y(SL.Y.POS_CENTER, ClipControlUI.PADDING_SMALL, bgAreaTop)
                .h(SL.H.ABSOLUTE, ClipControlUI.SIZE_BUTTON_HEIGHT, null);
    	if (ClipControlUI.IS_LARGE_SCREEN) {
    		// Large screens carry a text label and get twice the standard button width; small
    		// screens get twice the button height, matching the read button in the details panel.
    		shareButton.getLayout().w(SL.W.ABSOLUTE, ClipControlUI.SIZE_BUTTON_WIDTH*2, null);
    	} else {
    		shareButton.getLayout().w(SL.W.ABSOLUTE, ClipControlUI.SIZE_BUTTON_HEIGHT*2, null);	
    	}
    }
    
    private void addDeleteButton() {
    	// Non-creators never get a delete button, so deleteButton stays null for them.
    	if (!isClipCreator()) return;
    	
    	deleteButton = new SleekViewButton(AppResources.getBitmap(R.drawable.clip_delete_on), AppResources.getBitmap(R.drawable.clip_delete), true, true, false, getNextTouchPrio());
    	// dismissDialog is the success run, so the clip view closes as soon as the user confirms,
    	// before the delete result arrives. A failed result only shows the failed-call toast.
    	deleteButton.setClickActionRun(() -> StClipControl.showDeleteClipDialog(mClipControlUI.getClipPojo(), () -> mClipControlUI.dismissDialog(), (final DataStoreResult<ClipOperationParam, ClipPojo> pResult) -> {
            if (pResult.operation.isFailed()) {
                Ton.get().showFailedApiCallToast();
            }
        }));
    }
    
	private void addBgAreaBottom() {
		bgAreaBottom = new SleekColorArea(0xffffffff, true, true, true, false, getNextTouchPrio());
		// The bar is touchable but has no click action of its own.
		bgAreaBottom.getTouchHandler().setClickActionNone();
		bgAreaBottom.setRounded(true, StMainStyle.DIP_2);
		bgAreaBottom.getLayout()
				.x(Lay.x(13, 0, mClipControlUI.getBoxAreaImage()))
				.y(Lay.y(16, 0, mClipControlUI.getBoxAreaImage()))
				.w(Lay.w(9, 0, mClipControlUI.getBoxAreaImage()))
				.h(Lay.h(ClipControlUI.SIZE_MENU_BOTTOM));
		addView(bgAreaBottom);
		
		// A second white area with square corners, half the top-menu height, laid out against the
		// bottom bar.
		SleekColorArea vBgAreaBottomBot = new SleekColorArea(0xffffffff, true, true, false, false, getNextTouchPrio());
        vBgAreaBottomBot.getLayout()
				.x(Lay.x(13, 0, bgAreaBottom))
				.y(Lay.y(15, 0, bgAreaBottom))
				.w(Lay.w(9, 0, bgAreaBottom))
				.h(Lay.h((int)(ClipControlUI.SIZE_MENU/2.0f)));
		addView(vBgAreaBottomBot);
	}
    
    private void addBgAreaTop() {
        bgAreaTop = new SleekColorArea(0xff131d2d, true, true, true, false, getNextTouchPrio());
        bgAreaTop.getTouchHandler().setClickActionNone();
        bgAreaTop.setRounded(true, StMainStyle.DIP_2);
        bgAreaTop.getLayout()
                .x(Lay.x(13, 0, mClipControlUI.getBoxAreaImage()))
                .y(Lay.y(15, 0, mClipControlUI.getBoxAreaImage()))
                .w(Lay.w(9, 0, mClipControlUI.getBoxAreaImage()))
                .h(Lay.h(ClipControlUI.SIZE_MENU));
        addView(bgAreaTop);
        
        // A second area in the same dark colour with square corners, half the menu height, laid
        // out against the top bar.
        SleekColorArea bgAreaTopBot = new SleekColorArea(0xff131d2d, true, true, false, false, getNextTouchPrio());
        bgAreaTopBot.getLayout()
                .x(Lay.x(13, 0, bgAreaTop))
                .y(Lay.y(16, 0, bgAreaTop))
                .w(Lay.w(9, 0, bgAreaTop))
                .h(Lay.h((int)(ClipControlUI.SIZE_MENU/2.0f)));
        addView(bgAreaTopBot);
    }
    
    public void loadMagDetails() {
        // Guards against building the panel twice and against a clip that is not loaded yet, since
        // the panel reads the clip in its constructor.
        if (magDetails != null || mClipControlUI.getClipPojo() == null) return;
        magDetails = new ClipControlMagDetails(getNextTouchPrio(), mClipControlUI);
        // The panel covers the bottom bar exactly, taking its position and size.
        magDetails.getLayout()
                .x(SL.X.PARENT_LEFT, 0, bgAreaBottom)
                .y(SL.Y.PARENT_TOP, 0, bgAreaBottom)
                .w(SL.W.MATCH_PARENT, 0, bgAreaBottom)
                .h(SL.H.MATCH_PARENT, 0, bgAreaBottom);
        addView(magDetails);
    }
		
}
