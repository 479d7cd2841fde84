/*
 * Binds the envelope to a data block holding one category; GETcategories in ApiPod parses into it.
 */
package com.soldador.pod.api.gson.categories;

import com.soldador.pod.api.gson.GSONresponse;

public class GSONcategoryResponse extends GSONresponse<GSONcategoryResponse.Data> {

    public static class Data extends GSONresponse.Data {
        public Category category;
    }

    /**
     * A category with its display name.
     */
    public static class Category {
        public String name;
    }
}
