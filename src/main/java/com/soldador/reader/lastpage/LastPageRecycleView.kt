/*
 * Builds the list for a reader's last page through a chain of four API calls: magazine, category,
 * the magazine's issues, then magazines in that category, each started only from the previous
 * call's success callback. loadRemoteData starts the chain and stores the current issue id, which
 * later steps use to leave that issue out. Every callback runs on the UI handler, edits mDataList
 * (the adapter's backing list) in place and then notifies the adapter. The issue header's button
 * switches between appending the remaining back issues after the first row and removing them
 * again. Any failed step shows a failure alert, and no later step runs.
 */
package com.soldador.reader.lastpage

import android.content.Context
import android.util.AttributeSet
import com.soldador.global.stpo.Ton
import com.soldador.lib.happening.deed.Deed
import com.soldador.lib.happening.deed.DeedCallback
import com.soldador.main.R
import com.soldador.pod.api.ApiPod
import com.soldador.pod.api.gson.categories.GSONcategoryResponse
import com.soldador.pod.api.gson.issues.GSONissue
import com.soldador.pod.api.gson.issues.GSONissuesResponse
import com.soldador.pod.api.gson.magazines.GSONmagazine
import com.soldador.pod.api.gson.magazines.GSONmagazineResponse
import com.soldador.pod.api.gson.magazines.GSONmagazinesResponse
import com.soldador.support.app.activity.AppActivity
import com.soldador.support.app.iteration.Crawlable
import com.soldador.support.app.iteration.StCrawlable
import com.soldador.support.app.resources.AppResources
import com.soldador.support.log.StLog
import com.soldador.support.pod.http.HttpData
import com.soldador.ui.rudi.RudiRecyclerView
import com.soldador.ui.rudi.adapter.RudiAdapter
import com.soldador.ui.rudi.view.RudiPublicationData
import com.soldador.ui.rudi.view.RudiPublicationView

class LastPageRecycleView(
    context: Context, attrs: AttributeSet?
) : RudiRecyclerView(context, attrs) {

    /**
     * Backing list shared with mAdapter, so every insert or removal must be followed by a notify
     * call. Header rows carry -1 for both ids and a span size of -1.
     */
    private val mDataList = ArrayList<RudiPublicationData>()

    private val mAdapter: RudiAdapter<RudiPublicationData, RudiPublicationView>

    /**
     * Holds up to one grid row (spanCount items) of issues, not always three. mBackIssues holds
     * the rest. Both stay null until the issues callback fills them.
     */
    private var mFirstThreeIssues: ArrayList<GSONissue>? = null
    private var mBackIssues: ArrayList<GSONissue>? = null

    /**
     * Id of the issue being read. It is written before any request, and later callbacks read it to
     * drop that issue (by id) and the magazine whose latestIssueId matches.
     */
    private var mIssueId: Int = 0

    init {
        // The adapter keeps a reference to mDataList rather than a copy of its current contents.
        mAdapter = RudiAdapter(mDataList, RudiPublicationView.getViewCreator())
        setAdapter(mAdapter)
    }

    override fun getSpanSizeForPos(position: Int): Int? {
        return mDataList[position].spanSize
    }

    /**
     * The alert is shown even when no exception is attached. Only a non-null exception is logged.
     */
    private fun handleFail(e: Exception?) {
        Ton.get().displayFailedApiCallAlert()
        if (e == null) {
            return
        }
        StLog.logException(e)
    }

    /**
     * Only the first category id is used. A missing magazine or an empty category list counts as a
     * failure.
     */
    fun loadRemoteData(magazineId: Int, theIssueId: Int) {
        mIssueId = theIssueId
        ApiPod.get().GETmagazines(
            true, magazineId
        ).addListener(object : DeedCallback<Deed<HttpData, GSONmagazineResponse>> {
            override fun callback(deed: Deed<HttpData, GSONmagazineResponse>) {
                if (!deed.isFailed
                    && deed.hasPayload()
                    && deed.payload.data() != null
                    && deed.payload.data().magazine != null
                    && deed.payload.data().magazine.categoryIds != null
                    && deed.payload.data().magazine.categoryIds.isNotEmpty()
                ) {
                    loadRemoteDataInner(magazineId, deed.payload.data().magazine.categoryIds[0])
                } else {
                    handleFail(deed.exception)
                }
            }
        }, AppActivity.getUiHandler())
    }

    /**
     * The category name fetched here becomes the title of the second header in
     * loadRemoteMagazines.
     */
    private fun loadRemoteDataInner(magazineId: Int, categoryId: Int) {
        ApiPod.get().GETcategories(
            true, categoryId
        ).addListener(object : DeedCallback<Deed<HttpData, GSONcategoryResponse>> {
            override fun callback(deed: Deed<HttpData, GSONcategoryResponse>) {
                if (!deed.isFailed
                    && deed.hasPayload()
                    && deed.payload.data() != null
                    && deed.payload.data().category != null
                ) {
                    loadRemoteIssuesAndChainMagazines(
                        magazineId, categoryId, deed.payload.data().category.name
                    )
                } else {
                    handleFail(deed.exception)
                }
            }
        }, AppActivity.getUiHandler())
    }

    private fun loadRemoteIssuesAndChainMagazines(
        magazineId: Int, categoryId: Int, categoryName: String
    ) {
        ApiPod.get().GETissuesMagazineId(
            true, magazineId, 1, 1000
        ).addListener(object : DeedCallback<Deed<HttpData, GSONissuesResponse>> {
            override fun callback(deed: Deed<HttpData, GSONissuesResponse>) {
                if (!deed.isFailed
                    && deed.hasPayload()
                    && deed.payload.data() != null
                    && deed.payload.data().issues != null
                ) {

                    // With 0 or 1 issue, no issue header or issue rows are added, and the chain
                    // goes straight to the magazines.
                    if (deed.payload.data().issues.size < 2) {
                        loadRemoteMagazines(categoryId, categoryName)
                        return
                    }

                    // Fetching issues succeeded
                    val mGsonIssues = ArrayList<GSONissue>(deed.payload.data().issues.size)
                    // A copy is made so the removal below does not modify the payload's list.
                    mGsonIssues.addAll(deed.payload.data().issues)

                    // Scans from the end and removes only the last entry whose id matches the
                    // current issue.
                    for (i in mGsonIssues.indices.reversed()) {
                        if (mGsonIssues[i].id == mIssueId) {
                            mGsonIssues.removeAt(i)
                            break
                        }
                    }

                    // Splits the filtered issues at one grid row. For example, with spanCount 3
                    // and 7 issues, indices 0 to 2 form the first row and 3 to 6 are back issues.
                    // With only 2 issues, both go in the first row and the back list is empty.
                    val spanCount = mGridLayout.spanCount
                    mBackIssues = ArrayList(mGsonIssues.size)
                    for (i in spanCount until mGsonIssues.size) {
                        mBackIssues?.add(mGsonIssues[i])
                    }

                    mFirstThreeIssues = ArrayList(spanCount)
                    if (mGsonIssues.size >= spanCount) {
                        for (i in 0 until spanCount) {
                            mFirstThreeIssues?.add(mGsonIssues[i])
                        }
                    } else {
                        mFirstThreeIssues?.addAll(mGsonIssues)
                    }

                    // The title uses the magazine name of the first issue in the unfiltered
                    // payload list.
                    val rudiPublicationData =
                        RudiPublicationData(
                            -1,
                            -1,
                            AppResources.getString(R.string.lastpage_more_from)
                                    + " "
                                    + deed.payload.data().issues[0].magazineName,
                            null,
                            0f
                        )
                            .setSpanSize(-1)
                    val runMsg = AppResources.getString(R.string.lastpage_view_all)
                    rudiPublicationData.setButton(runMsg, getViewAllRun(rudiPublicationData))
                        .setButtonImage(R.drawable.view_more_ico)
                    // The header is inserted at index 0. The first row is then appended at the
                    // current end of the list.
                    mDataList.add(0, rudiPublicationData)

                    addGSONissueList(mDataList.size, mFirstThreeIssues)

                    // Magazines are requested only after the issue rows are in place, so their
                    // section always follows the issue section.
                    loadRemoteMagazines(categoryId, categoryName)
                } else {
                    handleFail(deed.exception)
                }
            }
        }, AppActivity.getUiHandler())
    }

    /**
     * Swaps the button to "view less" and inserts the back issues right after the header and first
     * row. For example, with 3 first-row issues they go at index 4, which relies on the header
     * being at index 0. addGSONissueList sends the notify.
     */
    private fun getViewAllRun(rudiPublicationData: RudiPublicationData): Runnable {
        return Runnable {
            val runMsg = AppResources.getString(R.string.lastpage_view_less)
            rudiPublicationData.setButton(runMsg, getViewLessRun(rudiPublicationData))
                .setButtonImage(R.drawable.view_less_ico)

            if (mFirstThreeIssues != null) {
                addGSONissueList(mFirstThreeIssues!!.size + 1, mBackIssues)
            }
        }
    }

    /**
     * Swaps the button back to "view all". For each back issue, it removes the first list entry
     * with that issueId, scanning from index 0. Back-issue rows sit before the magazine rows, so a
     * back-issue row is found first.
     */
    private fun getViewLessRun(rudiPublicationData: RudiPublicationData): Runnable {
        return Runnable {
            val runMsg = AppResources.getString(R.string.lastpage_view_all)
            rudiPublicationData.setButton(runMsg, getViewAllRun(rudiPublicationData))
                .setButtonImage(R.drawable.view_more_ico)
            if (mBackIssues != null) {
                for (issue in mBackIssues!!) {
                    val id = issue.id
                    StCrawlable.iterate(mDataList, object : Crawlable<RudiPublicationData> {
                        override fun iterate(
                            iterationIndex: Int, item: RudiPublicationData?, iterator: MutableIterator<RudiPublicationData>?
                        ): Crawlable.Action {
                            if ((item as RudiPublicationData).issueId == id) {
                                return Crawlable.Action.RemoveItemStopIterating
                            }
                            return Crawlable.Action.KeepIterating
                        }
                    })
                }
            }
            // One notify after all removals, because the removals themselves send none.
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun loadRemoteMagazines(categoryId: Int, categoryName: String) {
        ApiPod.get().GETmagazinesCategory(
            true, categoryId, 1, 1000
        ).addListener(object : DeedCallback<Deed<HttpData, GSONmagazinesResponse>> {
            override fun callback(deed: Deed<HttpData, GSONmagazinesResponse>) {
                if (!deed.isFailed
                    && deed.hasPayload()
                    && deed.payload.data() != null
                    && deed.payload.data().magazines != null
                ) {

                    // The second header is appended only when the magazine list is present, after
                    // any issue rows already in the list.
                    mDataList.add(
                        RudiPublicationData(
                            -1,
                            -1,
                            AppResources.getString(R.string.lastpage_more_from)
                                    + " "
                                    + categoryName,
                            null,
                            0f
                        ).setSpanSize(-1)
                    )

                    // This is the payload's own list, so removeAt changes it in place. Only the
                    // last magazine whose latest issue is the current one is dropped.
                    val mGSONmagazines = deed.payload.data().magazines
                    for (i in mGSONmagazines.indices.reversed()) {
                        if (mGSONmagazines[i].latestIssueId == mIssueId) {
                            mGSONmagazines.removeAt(i)
                            break
                        }
                    }
                    addGSONmagazineList(mGSONmagazines)
                } else {
                    handleFail(deed.exception)
                }
            }
        }, AppActivity.getUiHandler())
    }

    /**
     * A null list is ignored without a notify. Each issue becomes a row with its magazine id,
     * issue id, name, cover URL and cover ratio.
     */
    private fun addGSONissueList(addIndex: Int, issues: List<GSONissue>?) {
        if (issues != null) {
            val datas = ArrayList<RudiPublicationData>(issues.size)
            for (issue in issues) {
                datas.add(
                    RudiPublicationData(
                        issue.magazineId,
                        issue.id,
                        issue.name,
                        issue.coverUrl,
                        issue.coverRatio
                    )
                )
            }
            // Inserting at addIndex shifts every later row, including the magazine section,
            // further down.
            mDataList.addAll(addIndex, datas)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Magazine rows store latestIssueId as their issue id and are always appended at the end of
     * the list.
     */
    private fun addGSONmagazineList(magazines: List<GSONmagazine>) {
        val datas = ArrayList<RudiPublicationData>(magazines.size)
        for (magazine in magazines) {
            datas.add(
                RudiPublicationData(
                    magazine.id,
                    magazine.latestIssueId,
                    magazine.name,
                    magazine.coverUrl,
                    magazine.coverRatio
                )
            )
        }
        mDataList.addAll(datas)
        mAdapter.notifyDataSetChanged()
    }
}
