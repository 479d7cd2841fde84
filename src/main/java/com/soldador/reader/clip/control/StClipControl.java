/*
 * Static helpers that drive clip and clipboard actions from the UI. Each data helper builds a
 * DataStoreOperation from an async flag, an operation code and a parameter object, and sends it
 * through StDataStore to ClipDataStore or ClipBoardDataStore. Asynchronous sends deliver their
 * results to the caller's IDataStoreCallback, while createClipAsyncFalse waits for the result list
 * and returns it. The share helpers turn a ClipPojo's share link and description into a Facebook
 * share, a tweet composer or a plain-text send intent, and each one records a Segment event.
 * Several methods take the current activity from AppActivity, so they need a host activity to be
 * present.
 */
package com.soldador.reader.clip.control;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.soldador.datastore.clips.ClipBoardDataStore;
import com.soldador.datastore.clips.ClipBoardOperationParam;
import com.soldador.datastore.clips.ClipBoardPojo;
import com.soldador.datastore.clips.ClipDataStore;
import com.soldador.datastore.clips.ClipOperationParam;
import com.soldador.datastore.clips.ClipPojo;
import com.soldador.facebook.FacebookDialogCallback;
import com.soldador.facebook.FbLifecycleHandler;
import com.soldador.facebook.FbLifecycleHolder;
import com.soldador.global.stpo.Ton;
import com.soldador.main.R;
import com.soldador.segment.io.StSegment;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;
import com.soldador.support.pillar.activity.PillarActivity;
import com.soldador.support.util.TweetComposer;
import com.soldador.ui.clip.view.EditClipBoardDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class StClipControl {
    
    /**
     * Opens the board editor dialog on the current activity and only acts on save; the delete
     * listener is left empty because this dialog is used for adding a board.
     */
    public static void showDialogAddClipboard(final IDataStoreCallback<ClipBoardOperationParam, ClipBoardPojo> pCallback) {
        new EditClipBoardDialog(AppActivity.get(), new EditClipBoardDialog.EditClipBoardDialogListener() {
            @Override
            public void onSaveClipboard(final ClipBoardPojo pClipboard, final String pName) {
                // TextUtils.isEmpty treats both null and "" as empty, so either one shows the
                // toast and stops here without sending anything.
                if (TextUtils.isEmpty(pName)) {
                    Ton.get().showToast(AppResources.getString(R.string.clips_edit_board_empty_text), true, false);
                    return;
                }
                // The true flag makes the send asynchronous, so the created board reaches the
                // caller only through pCallback.
                final DataStoreOperation<ClipBoardOperationParam> vOperation = new DataStoreOperation<>(true,
                        2, new ClipBoardOperationParam()
                        .setCreateParameters(pName));
                StDataStore.eventSend(ClipBoardDataStore.class, vOperation, pCallback);
            }

            @Override
            public void onDeleteClipboard(ClipBoardPojo pClipboard) {
                // Ignored
            }
        }).show();
    }
    
    /**
     * A null clip returns silently, so no confirmation dialog is shown.
     */
    public static void showDeleteClipDialog(final ClipPojo pClip, final Runnable pSuccessRun, final IDataStoreCallback<ClipOperationParam, ClipPojo> pCallback) {
        if (pClip == null) return;

        // Runs only when the user confirms. pSuccessRun is called before the delete request is
        // sent, so it runs before any result arrives, and it still runs if the delete later fails.
        final Runnable vDeleteClipRun = () -> {
            StSegment.track("Delete Clip (viewing Clip)");
            if (pSuccessRun != null) pSuccessRun.run();
            final DataStoreOperation<ClipOperationParam> vOperation = new DataStoreOperation<>(true, 5, new ClipOperationParam()
                    .setClipId(pClip.valId()));
            StDataStore.eventSend(ClipDataStore.class, vOperation, pCallback);
        };

        // The last argument is null, so choosing cancel runs no action.
        Ton.get().showConfirmDialog(AppResources.getString(R.string.clips_remove_clip), AppResources.getString(R.string.clips_remove_clip_desc),
                AppResources.getString(R.string.general_delete), AppResources.getString(R.string.general_cancel), vDeleteClipRun, null);
    }

    /**
     * Sends synchronously (async flag false) and blocks the calling thread until the data store
     * returns the created clip list.
     */
    public static ClipPojo createClipAsyncFalse(final int pIssueId, final int pPage, final RectF pRect) {
        final DataStoreOperation<ClipOperationParam> vOperation = new DataStoreOperation<>(false,
                2, new ClipOperationParam()
                .setCreateEasyParameters(pIssueId, pPage, pRect.left, pRect.top, pRect.left + pRect.right,
                        pRect.top + pRect.bottom));
        final List<ClipPojo> vClipPojoList = StDataStore.eventSend(ClipDataStore.class, vOperation);
        // A null or empty result list returns null, so callers must handle a clip that was not
        // created.
        return vClipPojoList != null && vClipPojoList.size() != 0 ? vClipPojoList.get(0) : null;
    }
    
    public static void fetchBoard(final int pBoardId, final IDataStoreCallback<ClipBoardOperationParam, ClipBoardPojo> pCallback) {
        final DataStoreOperation<ClipBoardOperationParam> vOperation = new DataStoreOperation<>(true,
                10, new ClipBoardOperationParam()
                .setId(pBoardId));
        StDataStore.eventSend(ClipBoardDataStore.class, vOperation, pCallback);
    }
    
    /**
     * pByRecent only chooses which operation code is sent; the parameter object is left empty
     * either way.
     */
    public static void fetchBoards(boolean pByRecent, final IDataStoreCallback<ClipBoardOperationParam, ClipBoardPojo> pCallback) {
        final DataStoreOperation<ClipBoardOperationParam> vOperation = new DataStoreOperation<>(true,
                pByRecent ? 1 : 6, new ClipBoardOperationParam());
        StDataStore.eventSend(ClipBoardDataStore.class, vOperation, pCallback);
    }

    /**
     * Returns false only for a null clip, after showing an alert. The browser fallback and the
     * native dialog both return true and are tracked the same way.
     */
    public static boolean shareFacebook(final ClipPojo pClip, Runnable pSuccess) {
        if (pClip == null) {
            Ton.get().displayAlert(AppResources.getString(R.string.general_unexpected_error));
            return false;
        }

        // The cast throws ClassCastException if the current activity is not a PillarActivity.
        final PillarActivity vHostActivity = (PillarActivity) AppActivity.get();
        // The native dialog needs a lifecycle handler, which only an activity implementing
        // FbLifecycleHolder can supply; otherwise the handler stays null and the browser path is
        // used.
        final FbLifecycleHandler vFbLifecycleHandler = vHostActivity instanceof FbLifecycleHolder ? ((FbLifecycleHolder) vHostActivity).getFbLifecycleHandler() : null;

        // Falls back to the web sharer when there is no handler or when the SDK reports that link
        // content cannot be shown. In that case pSuccess is never called.
        if (vFbLifecycleHandler == null || !ShareDialog.canShow(ShareLinkContent.class)) {

            // Alt 1 (Open a link in a web browser)
            final String vShareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + pClip.valShareLink();

            vHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vShareUrl)));

        } else {

            // Alt 2 (native)
            final ShareLinkContent vShareContent = new ShareLinkContent.Builder()
                    .setContentDescription(pClip.valDescription())
                    .setContentUrl(Uri.parse(pClip.valShareLink()))
                    .build();

            final ShareDialog vShareDialog = new ShareDialog(vHostActivity);

            // The callback is registered with the handler before show, so results coming back to
            // the activity reach onSuccess. Cancel and error do nothing.
            vFbLifecycleHandler.setShareFbDialogCallback(vShareDialog, new FacebookDialogCallback() {
                @Override
                public void onSuccess() {
                    if (pSuccess != null) pSuccess.run();
                }

                @Override
                public void onCancel() {
                    // Ignored
                }

                @Override
                public void onError() {
                    // Ignored
                }
            });

            vShareDialog.show(vShareContent);
        }
        StSegment.track("Share using Facebook");
        return true;
    }

    public static boolean shareTwitter(final ClipPojo pClip) {
        if (pClip == null) {
            Ton.get().displayAlert(AppResources.getString(R.string.general_unexpected_error));
            return false;
        }

        // Throws ClassCastException if the current activity is not a PillarActivity.
        final PillarActivity vHostActivity = (PillarActivity) AppActivity.get();

        try {
            String vClipDescription = pClip.valDescription();
            // A clip without a description gets an empty tweet text instead of null.
            if (vClipDescription == null) vClipDescription = "";

            final TweetComposer.Builder vBuilder = new TweetComposer.Builder(vHostActivity)
                    .text(vClipDescription)
                    .url(new URL(pClip.valShareLink()));

            vBuilder.show();

        } catch (MalformedURLException e) {
            // A share link that is not a valid URL is only logged: no composer opens, but the
            // method still records the event and returns true.
            StLog.logException(e);
        }
        StSegment.track("Share using Twitter");
        return true;
    }

    public static boolean shareAndroidIntent(final ClipPojo pClip) {
        if (pClip == null) {
            Ton.get().displayAlert(AppResources.getString(R.string.general_unexpected_error));
            return false;
        }
        // Lets the system chooser pick any app that accepts plain text, with the description as
        // the subject and the share link as the body.
        final Intent vShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        vShareIntent.setType("text/plain");
        vShareIntent.putExtra(Intent.EXTRA_SUBJECT, pClip.valDescription());
        vShareIntent.putExtra(Intent.EXTRA_TEXT, pClip.valShareLink());
        AppActivity.get().startActivity(vShareIntent);
        StSegment.track("Share using Native Dialog");
        return true;
    }
    
}
