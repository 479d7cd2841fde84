/*
 * Builds the dark header panel of the reader's last page. It holds a back link that returns to
 * reader page 0, an exit link that closes the activity, a cover image with the magazine and issue
 * names beside it, and favorite and share buttons pinned to the bottom. The constructor lays out
 * the fixed views. init must then be called with the dialog and canvas to fill in the cover and
 * text and to add both buttons. The favorite state lives in isFavorited: refreshFavorite sets it
 * from an async lookup, and each successful toggle flips it.
 */
package com.soldador.reader.lastpage

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.soldador.datastore.magazines.MagazineDataStore
import com.soldador.datastore.magazines.MagazineOperationParam
import com.soldador.datastore.magazines.MagazinePojo
import com.soldador.global.stpo.Ton
import com.soldador.lib.sleek.SleekCanvas
import com.soldador.main.R
import com.soldador.reader.canvas.Zcanvas
import com.soldador.reader.draw.menu.options.MenuMoreOptionsDialog
import com.soldador.segment.io.StSegment
import com.soldador.support.app.AppContext
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.app.resources.AppPx
import com.soldador.support.app.resources.AppResources
import com.soldador.support.compat.CompatScreen
import com.soldador.support.datastore.DataStoreResult
import com.soldador.support.datastore.IDataStoreCallback
import com.soldador.support.pillar.StPillar
import com.soldador.ui.gift.StGift
import com.soldador.ui.main.StMainStyle

import io.sentry.Sentry

/**
 * lastPageView is used only to set its activityFinishing flag on exit, and zCanvas is captured by
 * the back listener for navigation.
 */
class LastPageTopView(context: Context, attrs: AttributeSet?, lastPageView: LastPageView, zCanvas: Zcanvas) : RelativeLayout(context, attrs) {
    /**
     * 16dp in pixels, reused as the panel's top and right padding, the cover's left margin and the
     * name text margins.
     */
    private val padding = AppPx.fromDip(16)

    private val mDraweeView: SimpleDraweeView
    private val magazineName: TextView
    private val issueName: TextView
    /**
     * Stays null until init runs, so both async callbacks update it with safe calls and skip the
     * label when it is absent.
     */
    private var favoriteButton: Button? = null
    /**
     * Cached favorite state; a toggle request always asks for its negation, and the label is
     * derived from it.
     */
    private var isFavorited = false
    /**
     * Set when a toggle request starts and cleared in its callback whatever the outcome, so taps
     * made while a request is outstanding are dropped.
     */
    private var pendingFavoriteAction = false
    /**
     * Assigned in init; the back and exit actions dismiss it when present.
     */
    private var mParentDialog: Dialog? = null

    init {

        setBackgroundColor(0xff1c1c26.toInt())
        // Left padding is zero so the back icon sits near the edge with only its own 4dp margin.
        setPadding(0, padding, padding, StMainStyle.DIP_30)

        val titleTextHeight = StMainStyle.DIP_36

        var layoutParams: RelativeLayout.LayoutParams

        // Back button icon
        val backButtonIcon = ImageView(context)
        backButtonIcon.id = StPillar.generateAndroidViewId()
        backButtonIcon.setImageResource(R.drawable.menu_back_ico)
        // One listener is shared by the icon and the text, so tapping either one dismisses the
        // dialog and jumps to the first page.
        val menuBackburgerClick = OnClickListener {
            goToFirstPage(zCanvas)
        }
        backButtonIcon.setOnClickListener(menuBackburgerClick)
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layoutParams.leftMargin = StMainStyle.DIP_4
        addView(backButtonIcon, layoutParams)

        // Back button
        val backButtonText = TextView(context)
        backButtonText.id = StPillar.generateAndroidViewId()
        backButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_17.toFloat())
        backButtonText.setTextColor(Color.WHITE)
        backButtonText.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR
        backButtonText.text = AppResources.getString(R.string.lastpage_back_to_reader)
        backButtonText.setBackgroundColor(Color.TRANSPARENT)
        backButtonText.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        backButtonText.setPadding(0, 0, 0, 0)

        backButtonText.setOnClickListener(menuBackburgerClick)
        // The back row is BUTTON_HEIGHT (48dp) tall, matching the exit text, and the title and
        // cover padding are measured from that row.
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, BUTTON_HEIGHT)
        layoutParams.addRule(RelativeLayout.RIGHT_OF, backButtonIcon.id)
        // The 80dp right margin keeps long back text from running under the exit text, which is
        // aligned to the parent's right edge.
        layoutParams.rightMargin = StMainStyle.DIP_80
        addView(backButtonText, layoutParams)

        val title = TextView(context)
        title.id = StPillar.generateAndroidViewId()
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_21.toFloat())
        title.setTextColor(Color.WHITE)
        title.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR
        title.text = AppResources.getString(R.string.lastpage_title)
        title.setPadding(padding, 0, padding, 0)

        // The title row is a fixed 36dp tall and sits below the back row; the cover's top padding
        // adds this same height.
        layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, titleTextHeight)
        layoutParams.addRule(RelativeLayout.BELOW, backButtonText.id)
        layoutParams.topMargin = StMainStyle.DIP_4
        layoutParams.bottomMargin = StMainStyle.DIP_6
        addView(title, layoutParams)


        mDraweeView = SimpleDraweeView(context)
        mDraweeView.id = StPillar.generateAndroidViewId()
        val roundingParams = RoundingParams()
        // OVERLAY_COLOR rounding paints the corners in the overlay color rather than clipping
        // them. The overlay matches this panel's background 0xff1c1c26, so the corners only look
        // rounded against it.
        roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR)
        roundingParams.setCornersRadius(StMainStyle.DIP_2.toFloat())
        roundingParams.setOverlayColor(0xff1c1c26.toInt())
        mDraweeView.hierarchy.roundingParams = roundingParams
        // The view fills the panel height, so padding places the image between the rows. Top
        // padding is 36dp title + 48dp back row + 10dp = 94dp. Bottom padding is 48dp + 16dp =
        // 64dp, clearing the bottom buttons. The width wraps to the aspectRatio set in init.
        mDraweeView.setPadding(0, titleTextHeight + BUTTON_HEIGHT + StMainStyle.DIP_10, 0, BUTTON_HEIGHT + padding)
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        layoutParams.leftMargin = padding
        addView(mDraweeView, layoutParams)

        // Exit button
        val exitButtonText = TextView(context)
        exitButtonText.id = StPillar.generateAndroidViewId()
        exitButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_17.toFloat())
        exitButtonText.setTextColor(Color.WHITE)
        exitButtonText.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR
        exitButtonText.text = AppResources.getString(R.string.reader_endpage_exit_reader)
        exitButtonText.setBackgroundColor(Color.TRANSPARENT)
        exitButtonText.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        exitButtonText.setPadding(0, 0, 0, 0)

        // The exit listener marks the parent LastPageView as finishing, tracks the event, finishes
        // the activity with the reader exit animations, then dismisses the dialog if one is set.
        val exitClickListener = OnClickListener {
            lastPageView.activityFinishing = true
            StSegment.track("Closed Reader (viewing Last Page)")
            AppActivity.get().finish()
            // overridePendingTransition is called right after finish so these animations replace
            // the default exit transition.
            AppActivity.get().overridePendingTransition(R.anim.anim_reader_exit_in, R.anim.anim_reader_exit_out)
            if (mParentDialog != null) {
                mParentDialog!!.dismiss()
            }
        }
        exitButtonText.setOnClickListener(exitClickListener)
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, BUTTON_HEIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        addView(exitButtonText, layoutParams)

        magazineName = TextView(context)
        magazineName.id = StPillar.generateAndroidViewId()
        // Names use 15dp text on screens at least 400dp wide and 13dp otherwise, matching the
        // smaller top panel LastPageView gives narrow screens.
        if (CompatScreen.isScreenAtLeastDpWidth400(AppContext.get())) {
            magazineName.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_15.toFloat())
        } else {
            magazineName.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_13.toFloat())
        }
        magazineName.setTextColor(Color.WHITE)
        magazineName.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR

        layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.BELOW, title.id)
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mDraweeView.id)
        layoutParams.leftMargin = padding
        // The negative 6dp top margin cancels the title's 6dp bottom margin, pulling the magazine
        // name up against the title.
        layoutParams.topMargin = -StMainStyle.DIP_6
        addView(magazineName, layoutParams)

        issueName = TextView(context)
        issueName.id = StPillar.generateAndroidViewId()
        if (CompatScreen.isScreenAtLeastDpWidth400(AppContext.get())) {
            issueName.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_15.toFloat())
        } else {
            issueName.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_13.toFloat())
        }
        issueName.setTextColor(Color.WHITE)
        issueName.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR

        layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.BELOW, magazineName.id)
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mDraweeView.id)
        layoutParams.leftMargin = padding
        addView(issueName, layoutParams)

    }

    /**
     * Fills the constructor's views with the issue from zCanvas.issueDataDownload, starts the
     * favorite lookup, then creates and adds the share and favorite buttons. It must run after
     * construction, before the favorite button exists.
     */
    fun init(parentDialog: Dialog?, zCanvas: Zcanvas) {

        mParentDialog = parentDialog
        val issueDataDownload = zCanvas.issueDataDownload
        val issue = issueDataDownload.issue
        mDraweeView.aspectRatio = issue.coverRatio
        // Passes this view as the caller context for the image request; the URL comes straight
        // from the issue's coverUrl.
        mDraweeView.setImageURI(Uri.parse(issue.coverUrl), this)
        issueName.text = issue.name
        magazineName.text = issue.magazineName

        // Started before favoriteButton exists, so the initial label below uses whatever
        // isFavorited holds now, usually false. The refresh callback relabels the button once the
        // lookup returns.
        refreshFavorite(issue.magazineId)

        var layoutParams: RelativeLayout.LayoutParams

        val shareButton = Button(context)
        // Clearing the transformation method stops Button's default all-caps text.
        shareButton.transformationMethod = null
        shareButton.id = StPillar.generateAndroidViewId()
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_15.toFloat())
        shareButton.setTextColor(Color.WHITE)
        shareButton.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR
        shareButton.text = AppResources.getString(R.string.general_share)
        val shareButtonShape = GradientDrawable()
        // A corner radius of half the height gives a pill shape: a 48dp button gets a 24dp radius.
        shareButtonShape.cornerRadius = BUTTON_HEIGHT.toFloat() / 2.0f
        shareButtonShape.setStroke(StMainStyle.DIP_1, 0xff4e4f5f.toInt())
        shareButton.background = shareButtonShape
        shareButton.setPadding(StMainStyle.DIP_20, 0, StMainStyle.DIP_20, 0)
        // Opens the gift/share dialog for this issue, tagged as coming from the reader last page.
        shareButton.setOnClickListener {
            StGift.showDialog(zCanvas.issueId, zCanvas as SleekCanvas, StGift.GiftSource.ReaderLastPage)
        }
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, BUTTON_HEIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        addView(shareButton, layoutParams)

        favoriteButton = Button(context)
        favoriteButton!!.transformationMethod = null
        favoriteButton!!.id = StPillar.generateAndroidViewId()
        favoriteButton!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_15.toFloat())
        favoriteButton!!.setTextColor(Color.WHITE)
        favoriteButton!!.typeface = StMainStyle.FONT_STORYTEL_EUCLID_REGULAR
        if (isFavorited) {
            favoriteButton!!.text = AppResources.getString(R.string.general_favorited)
        } else {
            favoriteButton!!.text = AppResources.getString(R.string.general_favorite)
        }
        val followButtonShape = GradientDrawable()
        followButtonShape.cornerRadius = BUTTON_HEIGHT.toFloat() / 2.0f
        followButtonShape.setColor(0xff4ec48b.toInt())
        favoriteButton!!.background = followButtonShape
        favoriteButton!!.setPadding(StMainStyle.DIP_20, 0, StMainStyle.DIP_20, 0)
        favoriteButton!!.setOnClickListener {
            // Drop the tap while a toggle request is still outstanding.
            if (pendingFavoriteAction) {
                return@setOnClickListener
            }
            pendingFavoriteAction = true
            // Requests the opposite of the cached state. Local state and the label change only in
            // the callback, and only on success.
            MagazineDataStore.favoriteMagazineAsync(issue.magazineId, !isFavorited, object : IDataStoreCallback<MagazineOperationParam, MagazinePojo> {
                override fun callback(dataStoreResult: DataStoreResult<MagazineOperationParam, MagazinePojo>) {
                    pendingFavoriteAction = false
                    if (dataStoreResult.operation.isSuccess) {
                        // After a successful toggle, refreshMagazineDB is called with the magazine
                        // id, then the cached flag flips and the label follows it.
                        MenuMoreOptionsDialog.refreshMagazineDB(issue.magazineId)
                        isFavorited = !isFavorited
                        if (isFavorited) {
                            favoriteButton?.text = AppResources.getString(R.string.general_favorited)
                        } else {
                            favoriteButton?.text = AppResources.getString(R.string.general_favorite)
                        }
                    } else if (dataStoreResult.operation.message != null) {
                        // On failure isFavorited stays unchanged; a toast appears only when the
                        // result carries a message, otherwise the failure is silent.
                        Ton.get().showToast(dataStoreResult.operation.message!!, true, false)
                    }
                }
            }, AppActivity.getUiHandler())
        }
        layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, BUTTON_HEIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.leftMargin = padding
        addView(favoriteButton, layoutParams)
    }

    /**
     * Asynchronously refreshes the magazine and, when the result has data, takes the favorite flag
     * from its first entry and relabels the button if it exists. An invalid result leaves
     * isFavorited as it was and reports the operation's exception to Sentry.
     */
    fun refreshFavorite(magazineId: Int) {
        MagazineDataStore.refreshMagazineAsync(magazineId, object : IDataStoreCallback<MagazineOperationParam, MagazinePojo> {
            override fun callback(dataStoreResult: DataStoreResult<MagazineOperationParam, MagazinePojo>) {
                if (dataStoreResult.isValidDataWithResults) {
                    val magazinePojo = dataStoreResult.data[0]
                    isFavorited = magazinePojo.valIsFavorited()
                    // The favorite button may not have been created yet
                    if (isFavorited) {
                        favoriteButton?.text = AppResources.getString(R.string.general_favorited)
                    } else {
                        favoriteButton?.text = AppResources.getString(R.string.general_favorite)
                    }
                } else {
                    Sentry.captureException(dataStoreResult.operation.exception)
                }
            }

        }, AppActivity.getUiHandler())
    }

    /**
     * Dismisses the dialog first, then asks the canvas's page holder to move to reader page 0,
     * passing true.
     */
    private fun goToFirstPage(zCanvas: Zcanvas) {
        if (mParentDialog != null) {
            mParentDialog!!.dismiss()
        }
        val firstPageHolder = zCanvas.pageHolder.getReaderPage(0)
        zCanvas.pageHolder.goToReaderPage(firstPageHolder, true)
    }

    companion object {
        /**
         * 48dp in pixels, shared by the text rows, both bottom buttons and the cover padding, so
         * changing it shifts all of them together.
         */
        private val BUTTON_HEIGHT = StMainStyle.DIP_48
    }
}
