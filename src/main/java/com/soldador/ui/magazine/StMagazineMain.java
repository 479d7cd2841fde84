/*
 * Static helpers: one asks the read-info store to refresh entries for a list of issues, the other
 * works out how many magazine columns fit a given width.
 */
package com.soldador.ui.magazine;

import com.soldador.datastore.issues.IssuePojo;
import com.soldador.datastore.readinfo.ReadInfoDataStore;
import com.soldador.ui.main.StMainStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class in charge of magazine related reusable methods.
 */
public class StMagazineMain {

    /**
     * Collects the ids in list order; an empty list still calls asyncUpdate, with no ids.
     */
    public static void refreshIssuesReadInfos(List<IssuePojo> issues) {
        List<Integer> ids = new ArrayList<>(issues.size());
        for (IssuePojo issue : issues) {
            ids.add(issue.valId());
        }
        ReadInfoDataStore.asyncUpdate(ids);
    }

    /**
     * Integer division rounds the count down, and the result is never below two. For example, if
     * the divisor came to 220 px, a 1000 px list gives 4 columns, and a 300 px list gives 1, which
     * is raised to 2.
     */
    public static int magazineSpanCount(int recyclerWidth) {
        int span = recyclerWidth / (StMainStyle.DIP_200 + StMainStyle.MAGAZINE_VIEW_MIN_HORIZ_PADDING / 2);
        return span > 2 ? span : 2;
    }
}
