/*
 * Immutable pair of an image URL and its width/height ratio, set once in the constructor;
 * KidsTitlePojo builds one for each image it reads.
 */
package com.soldador.api.model;

/**
 * One image of a kids title: its URL and its width / height ratio.
 */
public class KidsImagePojo {

    private String url;
    private double ratio;

    public KidsImagePojo(String url, double ratio) {
        this.url = url;
        this.ratio = ratio;
    }

    public String getUrl() {
        return url;
    }

    public double getRatio() {
        return ratio;
    }
}
