/*
 * Composes the reader's last page: a LastPageTopView header above a LastPageRecycleView that fills
 * the remaining height. The constructor only lays out the two views and registers an OPEN_READER
 * listener; loadRemoteData must then be called to fill them. activityFinishing is the shared flag
 * that the header's exit link and the OPEN_READER listener both set to true.
 */
package com.soldador.reader.lastpage

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout

import com.soldador.lib.happening.Happening
import com.soldador.lib.happening.HappeningListener
import com.soldador.lib.happening.RunObject
import com.soldador.reader.canvas.Zcanvas
import com.soldador.segment.io.StSegment
import com.soldador.support.app.AppContext
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.compat.CompatScreen
import com.soldador.support.pillar.StPillar
import com.soldador.ui.main.StMainStyle
import com.soldador.ui.rudi.view.RudiPublicationView

class LastPageView(context: Context, attrs: AttributeSet?, zCanvas: Zcanvas) : RelativeLayout(context, attrs) {
    private val mTopView: LastPageTopView
    private val mRecycleView: LastPageRecycleView
    /**
     * Only ever set to true, either by the header's exit listener or by the OPEN_READER happening
     * below.
     */
    var activityFinishing = false

    init {

        setBackgroundColor(0xff22222c.toInt())

        mTopView = LastPageTopView(context, null, this, zCanvas)
        mTopView.id = StPillar.generateAndroidViewId()
        mRecycleView = LastPageRecycleView(context, null)
        // The header is 300dp tall on screens at least 400dp wide and 260dp otherwise.
        val topViewHeight = if (CompatScreen.isScreenAtLeastDpWidth400(AppContext.get())) {
            StMainStyle.DIP_100 + StMainStyle.DIP_100 + StMainStyle.DIP_100
        } else {
            StMainStyle.DIP_100 + StMainStyle.DIP_100 + StMainStyle.DIP_60
        }
        var layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, topViewHeight)
        addView(mTopView, layoutParams)
        layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.BELOW, mTopView.id)
        addView(mRecycleView, layoutParams)

        // Listens for RudiPublicationView.OPEN_READER scoped to this activity's id and runs on the
        // UI handler. It marks the view as finishing and tracks a continue-reading event; the
        // returned null carries no result.
        Happening.addListener(HappeningListener(object : RunObject {
            override fun r(arg: Any?): Any? {
                activityFinishing = true
                StSegment.track("Continue Reading (viewing Last Page)")
                return null
            }
        }, AppActivity.getUiHandler(), RudiPublicationView.OPEN_READER, AppActivity.getActivityId()))
    }

    /**
     * Loads the list with the issue's magazine id and issue id, then runs the header's init, which
     * also adds its buttons.
     */
    fun loadRemoteData(parentDialog: Dialog?, zCanvas: Zcanvas) {
        val issue = zCanvas.issueDataDownload.issue
        mRecycleView.loadRemoteData(issue.magazineId, issue.id)
        mTopView.init(parentDialog, zCanvas)
    }

    /**
     * Relabels the favorite button using zCanvas.magazineId, whereas loadRemoteData reads the
     * issue's magazineId.
     */
    fun refreshFollow(zCanvas: Zcanvas) {
        mTopView.refreshFavorite(zCanvas.magazineId)
    }
}
