/*
 * Response wrapper for search results. Its static nested payload carries two separate lists:
 * matched magazines under results and matched issues under issueResults. Each outer getter unwraps
 * one of them.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.SearchedIssue;
import com.soldador.api.model.SearchedMagazine;
import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse extends BaseResponse<SearchResponse.SearchData> {

    /**
     * Reads the results field, not issueResults. A missing payload gives a new empty list, but a
     * payload whose results were never set gives null.
     */
    public List<SearchedMagazine> getMagazines() {
        if (getData() != null) {
            return getData().getResults();
        }
        return new ArrayList<>();
    }

    /**
     * Same fallback as getMagazines, applied to issueResults: an empty list without a payload,
     * null if the field is unset.
     */
    public List<SearchedIssue> getIssues() {
        if (getData() != null) {
            return getData().getIssueResults();
        }
        return new ArrayList<>();
    }

    /**
     * The field names differ from the outer getters: getMagazines reads results and getIssues
     * reads issueResults.
     */
    public static class SearchData extends BaseData {
        private List<SearchedIssue> issueResults;
        private List<SearchedMagazine> results;

        public List<SearchedMagazine> getResults() {
            return results;
        }

        public void setResults(List<SearchedMagazine> results) {
            this.results = results;
        }

        public List<SearchedIssue> getIssueResults() {
            return issueResults;
        }

        public void setIssueResults(List<SearchedIssue> issueResults) {
            this.issueResults = issueResults;
        }
    }

}
