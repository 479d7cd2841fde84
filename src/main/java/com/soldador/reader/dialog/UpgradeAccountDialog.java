/*
 * Shows a dialog that either offers an account upgrade or, when offline, only says reading is
 * unavailable and shows a single close button. The constructor sets the layout before setupView
 * looks up its views. A tap on the go button starts the upgrade intent from the calling activity
 * and then dismisses the dialog. A tap on cancel only dismisses it. Both paths end in the runnable
 * passed to setDismissRun.
 */
package com.soldador.reader.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldador.main.R;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.pillar.PillarDialog;

// Dialog asking the user to upgrade the account, or telling that reading is unavailable offline
public class UpgradeAccountDialog extends PillarDialog implements View.OnClickListener {

    // ============================================
    // Fields
    // ============================================
    private Runnable mDismissRun = new Runnable() {
        // Runs when the dialog is dismissed, by either button or by visitSoldador, so leaving the
        // dialog also closes the reader screen behind it. Any other calling activity stays open.
        @Override
        public void run() {
            if(mCallingActivity instanceof ZreaderActivity)
                mCallingActivity.finish();
        }
    };

    /**
     * Kept so the upgrade intent can be started from this activity and so the dismiss runnable can
     * finish it when it is a ZreaderActivity.
     */
    private final Activity mCallingActivity;

    // ============================================
    // Constructor
    // ============================================
    public UpgradeAccountDialog(Activity activity, boolean isOffline) {
        super(activity, R.style.Soldador_Dialog, null, null, null);
        mCallingActivity = activity;
        // Must come before setupView, since every findViewById there looks in this layout.
        setContentView(R.layout.dialog_upgrade_account);
        setDismissRun(mDismissRun);
        setupView(isOffline);
    }

    // ============================================
    // Private methods
    // ============================================
    private void setupView(boolean isOffline) {
        ((TextView) findViewById(R.id.upgrade_account_title)).setText(isOffline ? R.string.free_msg_offline_title : R.string.free_msg_free_time_depleted_title);
        ((TextView) findViewById(R.id.upgrade_account_description)).setText(isOffline ? R.string.free_msg_offline : R.string.free_msg_free_time_depleted);
        // The listener is attached even when the button is hidden, so onClick handles the same two
        // ids in both modes.
        View goBtn = findViewById(R.id.upgrade_account_go);
        goBtn.setOnClickListener(this);
        // Offline there is nothing to open, so only the cancel button stays and it is relabelled
        // as close.
        if(isOffline) goBtn.setVisibility(View.GONE);
        Button cancelBtn = (Button) findViewById(R.id.upgrade_account_cancel);
        cancelBtn.setOnClickListener(this);
        if(isOffline) cancelBtn.setText(R.string.general_close);
    }

    private void visitSoldador() {
        // The upgrade screen is started before dismiss, because dismissing can finish a
        // ZreaderActivity through mDismissRun.
        mCallingActivity.startActivity(SoldadorSubscription.getUpgradeAccountIntent());
        this.dismiss();
    }

    // ============================================
    // Public methods
    // ============================================
    @Override
    public void onClick(View view) {
        // Clicks from any other view id are ignored and the dialog stays open.
        int id = view.getId();
        if(id == R.id.upgrade_account_go) {
            visitSoldador();
        } else if(id == R.id.upgrade_account_cancel) {
            this.dismiss();
        }
    }
}
