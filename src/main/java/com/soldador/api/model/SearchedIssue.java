package com.soldador.api.model;

import com.soldador.pod.api.gson.issues.GSONissue;

/**
 * One issue found by a search ("issue_results"); same JSON as an issue.
 */
public class SearchedIssue extends GSONissue {

}
