/*
 * Shows the download controls for one issue: a white overlay, download, pause and delete buttons,
 * and a thin progress strip along the bottom edge. setState picks one of four layouts by removing
 * every button and progress piece, then adding back only those the new state needs. When the view
 * is added to a parent it subscribes to IssueDataPod events for its issue id and turns each one
 * into an updateState call. The subscription is dropped when the view leaves its parent.
 * loadInitialState has to run first, because updateState ignores every event until it has.
 */
package com.soldador.ui.kids.titleinfo;

import android.graphics.Color;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.HappeningListener;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekBaseComposite;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.main.R;
import com.soldador.pod.issuedata.IssueDataDownload;
import com.soldador.pod.issuedata.IssueDataPod;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.log.StLog;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.main.StMainStyle;

public class DlControlsView extends SleekBaseComposite {
    // Constants
    // State
    private static final int STATE_ACTIVE_DL = 1;
    private static final int STATE_ZERO_DL = 0;
    private static final int STATE_PAUSED_DL = 2;
    private static final int STATE_COMPLETED_DL = 3;
    // Members
    private SleekColorArea dlOverlay;
    private int issueId;
    private HappeningListener dlProgressListener;
    private SleekViewButton btnPause;
    private SleekViewButton btnDownload;
    private SleekViewButton btnDelete;
    /**
     * Starts at -1, which matches no state constant, so the first setState call always gets past
     * the duplicate check and lays out the controls.
     */
    private int state = -1;
    /**
     * Gate read by updateState. Pod events that arrive before loadInitialState are dropped, so
     * they cannot override the state read from IssueDataDownload.
     */
    private boolean initialStateLoaded = false;
    private SleekColorArea progressBg;
    private SleekColorArea progressBar;

    public DlControlsView(int issueId) {
        super(false, 0);
        // Id
        this.issueId = issueId;
        // Area
        {
            dlOverlay = new SleekColorArea(Color.WHITE, true, false, true, false, 0);
            dlOverlay.setRounded(true, StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS);
            {
                // Registers a click action whose three callbacks are all null, so a tap on the
                // overlay runs nothing.
                dlOverlay.getTouchHandler().setClickAction(null, null, null);
            }
            // Fades the overlay paint from 0 to 150 over 300 ms, with no callback at the end.
            dlOverlay.setSleekAnimView(new SAVfade(0, 150, 300L, dlOverlay.getPaint(), ISleekDrawView.NO_DRAW));
            addSleek(dlOverlay);
        }
        // Buttons
        {
            // Download
            {
                // The buttons are built here but not added. setState adds whichever ones the
                // current state shows.
                btnDownload = new SleekViewButton(AppResources.getBitmap(
                        R.drawable.kids_download_start),
                        AppResources.getBitmap(R.drawable.kids_download_start),
                        false, true, false, 1);
                btnDownload.setClickActionRun(() -> {
                    buttonActionDownload();
                });
            }
            // Pause
            {
                btnPause = new SleekViewButton(AppResources.getBitmap(
                        R.drawable.kids_download_pause),
                        AppResources.getBitmap(R.drawable.kids_download_pause),
                        false, true, false, 1);
                btnPause.setClickActionRun(() -> {
                    buttonActionPause();
                });
            }
            // Delete (paused and completed states)
            {
                btnDelete = new SleekViewButton(AppResources.getBitmap(
                        R.drawable.clip_delete_on),
                        AppResources.getBitmap(R.drawable.clip_delete),
                        false, true, false, 1);
                btnDelete.setClickActionRun(() -> {
                    // Removes the stored download and goes back to the zero state, whose layout
                    // shows only the centered download button.
                    IssueDataDownload.deleteDownload(issueId);
                    setState(STATE_ZERO_DL);
                });
            }
        }
        // Progress
        {
            // Both progress pieces are added at construction, so they show until the first
            // setState removes them. The background is sized in setSleekBounds and the bar in
            // updateProgressBarPercent.
            progressBg = new SleekColorArea(-4473925, true, false, false, false, 0);
            progressBg.setRounded(true, StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS);
            addSleek(progressBg);
            progressBar = new SleekColorArea(-6712686, true, false, false, false, 0);
            progressBar.setRounded(true, StMainStyle.KIDS_TITLE_VIEW_ROUNDED_RADIUS);
            addSleek(progressBar);
        }
        // Parent add/remove listeners
        {
            // The listener handle is kept in dlProgressListener so the remove listener can
            // unregister exactly this registration. Callbacks run on the UI handler and only for
            // this activity id.
            setParentDidAddListener((sleek, sleek2) -> {
                dlProgressListener = IssueDataPod.get().podAddListener( deed -> {
                    // Issue check
                    if(deed.getTaskId() != issueId) return;
                    // Because reset is true and complete is false, this call takes updateState's
                    // last branch, which shows the paused layout with the inactive bar color.
                    if(!deed.hasData()) {
                        // Reset
                        updateState(0, false, false, true);
                    } else {
                        IssueDataDownload download = deed.getData().download;
                        // percentDone is a fraction. Multiplying by 100 and casting truncates it,
                        // so 0.456 gives 45.
                        StLog.log(DlControlsView.class, "download.getPercentDone()", download.getPercentDone(), "(int) (download.getPercentDone() * 100)", (int) (download.getPercentDone() * 100));
                        // abort is the negation of shouldKeepDownloading. A download that is not
                        // complete and should not continue is therefore shown as paused.
                        updateState((int) (download.getPercentDone() * 100), download.isDownloadComplete(), !download.shouldKeepDownloading(), false);
                    }
                }, AppActivity.getUiHandler(), new int[]{ AppActivity.getActivityId() });
            });
            setParentDidRemoveListener((sleek, sleek2) -> {
                IssueDataPod.get().podRemoveListener(dlProgressListener);
                dlProgressListener = null;
            });
        }
    }

    /**
     * When offline the method shows an alert and changes nothing. Otherwise it starts the download
     * and switches to the active layout with the active bar color, leaving the bar width as it
     * was.
     */
    private void buttonActionDownload() {
        if(!Ton.get().isOnline()) {
            Ton.get().displayAlert(AppResources.getString(R.string.general_downloaded_must_be_online));
            return;
        }

        IssueDataPod.get().download(issueId);
        setState(STATE_ACTIVE_DL);
        updateProgressBarActiveState(true);
    }

    /**
     * Only the pause button is removed and the state field is left as it is. Any further layout
     * change has to come from a later updateState or setState call.
     */
    private void buttonActionPause() {
        removeSleek(btnPause);
        IssueDataDownload.cancelDownload(issueId);
    }

    /**
     * With an active download the method switches to the active layout and keeps the current bar
     * width. With none it shrinks the bar to zero width before showing the zero layout. Either way
     * it then opens the gate for updateState.
     */
    public void loadInitialState() {
        if(IssueDataDownload.getActiveDownload(issueId) != null) {
            // Active download
            setState(STATE_ACTIVE_DL);
            updateProgressBarActiveState(true);
        } else {
            // No active download
            updateProgressBarPercent(0);
            setState(STATE_ZERO_DL);
        }
        initialStateLoaded = true;
    }

    /**
     * complete is checked first, so complete=true with abort=true still gives the completed
     * layout. progress is used only when all three flags are false; the other branches ignore it.
     */
    public void updateState(int progress, boolean complete, boolean abort, boolean reset) {
        if(!initialStateLoaded) return;

        {
            if(complete) {
                // Complete
                setState(STATE_COMPLETED_DL);
            } else if(!complete && !abort && !reset) {
                // Active now
                updateProgressBarPercent(progress);
                setState(STATE_ACTIVE_DL);
                updateProgressBarActiveState(true);
            } else {
                // Abort
                setState(STATE_PAUSED_DL);
                updateProgressBarActiveState(false);
            }
        }
    }

    /**
     * The inactive color is the same one the bar is constructed with.
     */
    private void updateProgressBarActiveState(boolean active) {
        if(active)
            progressBar.getPaint().setColor(-290711);
        else
            progressBar.getPaint().setColor(-6712686);
    }

    private void updateProgressBarPercent(int progress) {
        // The bar is a DIP_6-high strip on the bottom edge, with its width scaled by the
        // percentage. The float division keeps small percentages from collapsing to 0: sleekW 200
        // at 45 gives 90.
        progressBar.setSleekBounds(0, sleekH - StMainStyle.DIP_6, (int) (sleekW * ((float) progress / 100)), StMainStyle.DIP_6);
        invalidateSafe();
    }

    public void setState(int state) {
        // Because of this early return, repeating the current state does not run setButtonPos
        // again, so button positions are only computed when the state changes.
        if(this.state == state) return; // Prevent double update
        this.state = state;

        // Remove
        {
            // Everything is cleared first so that each case below adds only its own set.
            removeSleek(btnDownload);
            removeSleek(btnPause);
            removeSleek(btnDelete);
            removeSleek(progressBg);
            removeSleek(progressBar);
        }
        // Switch and layout
        switch(this.state) {
            case STATE_ZERO_DL: {
                {
                    setButtonPos(btnDownload, false, true, false);
                    addSleek(btnDownload);
                }

                break;
            }
            case STATE_ACTIVE_DL: {
                {
                    setButtonPos(btnPause, false, true, false);
                    addSleek(btnPause);
                    addSleek(progressBg);
                    addSleek(progressBar);
                }

                break;
            }
            case STATE_PAUSED_DL: {
                {
                    setButtonPos(btnDownload, true, false, false);
                    addSleek(btnDownload);
                    setButtonPos(btnDelete, false, false, true);
                    addSleek(btnDelete);
                    addSleek(progressBg);
                    addSleek(progressBar);
                }

                break;
            }
            case STATE_COMPLETED_DL: {
                {
                    setButtonPos(btnDelete, false, true, false);
                    addSleek(btnDelete);
                }

                break;
            }
        }
    }

    /**
     * Positions are computed from the composite's current sleekW and sleekH, so they are only
     * correct after bounds are set. Side buttons sit btnW/1.5 either side of center: sleekW 300
     * with a 60-wide button gives x 120 centered, 80 left and 160 right, all vertically centered.
     * The flags are tested in the order left, centered, right, and when all three are false the
     * bounds are left untouched.
     */
    private void setButtonPos(SleekViewButton btn, boolean left, boolean centered, boolean right) {
        if(left)
            btn.setSleekBounds((sleekW - btn.getSleekW()) / 2.0f - btn.getSleekW() / 1.5f, (sleekH - btn.getSleekH()) / 2.0f, btn.getSleekW(), btn.getSleekH());
        else if(centered)
            btn.setSleekBounds((sleekW - btn.getSleekW()) / 2.0f, (sleekH - btn.getSleekH()) / 2.0f, btn.getSleekW(), btn.getSleekH());
        else if(right)
            btn.setSleekBounds((sleekW - btn.getSleekW()) / 2.0f + btn.getSleekW() / 1.5f, (sleekH - btn.getSleekH()) / 2.0f, btn.getSleekW(), btn.getSleekH());
    }

    @Override
    public void setSleekBounds(float x, float y, int width, int height) {
        // The overlay fills the view and the progress background spans the full width at the
        // bottom. The bar and the buttons are not moved here.
        super.setSleekBounds(x, y, width, height);
        dlOverlay.setSleekBounds(0, 0, sleekW, sleekH);
        progressBg.setSleekBounds(0, sleekH - StMainStyle.DIP_6, sleekW, StMainStyle.DIP_6);
        calcBounds(null);
    }

}
