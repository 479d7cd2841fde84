/*
 * Options dialog with two rows. The favorite row toggles the current magazine's favorite state
 * through MagazineDataStore, and the share row opens the gift dialog for the current issue. The
 * favorite label follows isFavorited, which is loaded from the data store each time the row is
 * attached and flipped locally after each successful change. Data store results arrive through the
 * UI handler, where the label is updated.
 */
package com.soldador.reader.draw.menu.options;

import com.soldador.datastore.magazines.MagazineDataStore;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.reader.canvas.Zcanvas;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.sleekcanvas.base.SleekViewButton;
import com.soldador.ui.gift.StGift;

import io.sentry.Sentry;

public
class MenuMoreOptionsDialog extends MenuBaseOptionsDialog {

    /**
     * Local copy of the magazine's favorite state; it starts false and is replaced once the
     * refresh issued on attach returns data.
     */
    private
    boolean isFavorited;

    /**
     * Set while a favorite request is in flight, so repeated taps do not send overlapping
     * requests.
     */
    private
    boolean pendingFavoriteAction = false;

    private
    MenuOptionItem favoriteOptionItem;

    public
    MenuMoreOptionsDialog(final Zcanvas zcanvas, final SleekViewButton pToggleButton) {

        // A content height of two title-bar heights fits the two rows, each TOP_AREA_HEIGHT tall.
        super(pToggleButton, AppResources.getString(R.string.reader_more_options), TOP_AREA_HEIGHT + TOP_AREA_HEIGHT);

        // Favorite
        final String favoritedText;
        // isFavorited has not been loaded yet here, so the row starts with the not-favorited label
        // until the attach refresh updates it.
        if (isFavorited) {

            favoritedText = AppResources.getString(R.string.general_favorited);
        } else {

            favoritedText = AppResources.getString(R.string.general_favorite);
        }

        favoriteOptionItem = new MenuOptionItem(
                favoritedText,
                AppResources.getBitmap(R.drawable.reader_options_favorite_ico),
                AppResources.getBitmap(R.drawable.reader_options_favorite_ico),
                () -> {

                    // Ignores taps until the previous request reports back.
                    if (pendingFavoriteAction) {

                        return;
                    }
                    pendingFavoriteAction = true;

                    // Requests the opposite of the current local state; the local flag is flipped
                    // only after the store reports success.
                    MagazineDataStore.favoriteMagazineAsync(
                            zcanvas.getMagazineId(),
                            !isFavorited,
                            result -> {

                                // Cleared on both success and failure so the row can be tapped
                                // again.
                                pendingFavoriteAction = false;
                                if (result.operation.isSuccess()) {

                                    // Reloads the stored magazine data so it matches the new
                                    // favorite state.
                                    refreshMagazineDB(zcanvas.getMagazineId());
                                    isFavorited = !isFavorited;
                                    if (isFavorited) {

                                        favoriteOptionItem.setTitleText(AppResources.getString(R.string.general_favorited));
                                    } else {

                                        favoriteOptionItem.setTitleText(AppResources.getString(R.string.general_favorite));
                                    }
                                } else {

                                    String resultMsg = result.operation.getMessage();

                                    if (resultMsg != null) {

                                        // A failure is shown as a toast only when the store
                                        // supplies a message.
                                        Ton.get().showToast(resultMsg, true, false);
                                    }
                                }
                            },
                            AppActivity.getUiHandler()
                    );
                }
        );
        // Each time the row is added, the stored magazine is refreshed and the label is synced
        // with the favorite flag of the first data entry.
        favoriteOptionItem.setParentDidAddListener((canvas, parent) -> MagazineDataStore.refreshMagazineAsync(
                zcanvas.getMagazineId(),
                result -> {

                    if (result.isValidDataWithResults()) {

                        isFavorited = result.data.get(0).valIsFavorited();
                        if (isFavorited) {

                            favoriteOptionItem.setTitleText(AppResources.getString(R.string.general_favorited));
                        } else {

                            favoriteOptionItem.setTitleText(AppResources.getString(R.string.general_favorite));
                        }
                    } else {

                        // A refresh without valid results leaves the current label in place and
                        // reports the exception to Sentry.
                        Sentry.captureException(result.operation.getException());
                    }
                },
                AppActivity.getUiHandler()
        ));
        favoriteOptionItem.getLayout().w(SL.W.ABSOLUTE, WIDTH_FIXED, null).h(SL.H.ABSOLUTE, TOP_AREA_HEIGHT, null);
        // The share row below is positioned south of this one.
        mScrollView.addSleek(favoriteOptionItem);

        // Share
        MenuOptionItem shareOptionItem = new MenuOptionItem(
                AppResources.getString(R.string.general_share),
                AppResources.getBitmap(R.drawable.reader_options_share_ico),
                AppResources.getBitmap(R.drawable.reader_options_share_ico),
                () -> StGift.showDialog(zcanvas.getIssueId(), zcanvas, StGift.GiftSource.ReaderMenu)
        );
        // Stacked under the favorite row, with the same fixed width and height.
        shareOptionItem.getLayout().
                y(SL.Y.SOUTH_OF, 0, favoriteOptionItem).
                w(SL.W.ABSOLUTE, WIDTH_FIXED, null).
                h(SL.H.ABSOLUTE, TOP_AREA_HEIGHT, null);
        mScrollView.addSleek(shareOptionItem);
    }

    // Reloads the magazine data after its favorite state changed
    public static
    void refreshMagazineDB(int magazineId) {

        // The callback only checks the result's validity; nothing else is done with the reloaded
        // data here.
        MagazineDataStore.refreshMagazineAsync(magazineId, result -> result.isValidDataWithResults(), AppActivity.getUiHandler());
    }
}
