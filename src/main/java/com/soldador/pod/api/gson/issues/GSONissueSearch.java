/*
 * Plain Gson target: one page number with its matched text.
 */
package com.soldador.pod.api.gson.issues;

/**
 * A search hit inside an issue: the page and the text found there.
 */
public class GSONissueSearch {

    public int page;
    public String result;
}
