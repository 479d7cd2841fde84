/*
 * Scrollable canvas that requests the dialog's magazine issues as soon as it is constructed. The
 * request result arrives on the UI handler, where each returned issue is converted to an IssuePojo
 * and the list is passed to appendIssueList. A failed call or a response without a payload shows
 * the generic API failure toast instead.
 */
package com.soldador.ui.product.dialog;

import android.content.Context;

import com.soldador.datastore.issues.IssuePojo;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.base.scroller.xy.SleekScrollerXY;
import com.soldador.pod.api.ApiPod;
import com.soldador.pod.api.gson.issues.GSONissue;
import com.soldador.support.app.activity.AppActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductPanel
        extends SleekCanvas {

    /**
     * Number of issues requested per page.
     */
    private static final int ISSUES_PAGINATION_COUNT = 16;

    private final ProductDialog mProductDialog;

    /**
     * Page requested by fetchIssues; starts at 1.
     */
    private int mPaginationPage = 1;

    public ProductPanel(ProductDialog productDialog, Context context, int parentUniqueActivityId, int parentUniqueGroupId) {
        super(
                context,
                parentUniqueActivityId,
                parentUniqueGroupId
        );
        // Stored before fetchIssues runs, since the fetch reads the magazine id through the
        // dialog.
        mProductDialog = productDialog;
        // Setup UI
        setBackgroundColor(0xFF36CFAB);
        // Setup scroller
        setSleekScroller(new SleekScrollerXY(false, true));
        // Unload all sleek views when detached from the window
        setWindowDetachListener(
                () -> forceUnloadAllSleek()
        );
        // Starts the fetch during construction, so the dialog must already hold its magazine id.
        fetchIssues();
    }

    private void appendIssueList(List<IssuePojo> issuePojoList) {
        Ton.get().showToast("issuePojoList.size: " + issuePojoList.size(), false);
    }

    private void setLoading() {
    }

    private boolean fetchIssues() {
        setLoading();

        // Do actual fetch
        ApiPod.get()
                .GETissuesMagazineIdYear(true, mProductDialog.getMagazineId(), -1, mPaginationPage, ISSUES_PAGINATION_COUNT)
                .addListener((deed) -> {
                    setLoading();
                    // The payload is read only when the call did not fail and a payload exists;
                    // either failing case falls through to the failure toast.
                    if (!deed.isFailed() && deed.hasPayload()) {
                        // Build lists
                        List<IssuePojo> issuePojoList = new ArrayList<>(deed.getPayload().data().issues.size());
                        for (GSONissue gsoNissue : deed.getPayload().data().issues) {
                            issuePojoList.add(new IssuePojo(false, gsoNissue, true));
                        }
                        appendIssueList(issuePojoList);
                    } else {
                        Ton.get().showFailedApiCallToast();
                    }
                }, AppActivity.getUiHandler());

        return false;
    }
}
