/*
 * Plain Gson fields of one magazine; any field absent from the JSON keeps its Java default, null
 * for the strings and list.
 */
package com.soldador.pod.api.gson.magazines;

import java.util.List;

/**
 * A magazine as the API sends it; categoryIds only in the magazine's own answer.
 */
public class GSONmagazine {

    public int id;
    public String name;
    public int latestIssueId;
    public String coverUrl;
    public float coverRatio;
    public List<Integer> categoryIds;
}
