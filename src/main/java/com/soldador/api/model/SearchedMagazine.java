/*
 * Read-only search result for one title, holding id, name, cover and ratio, with getters only and
 * no setters or constructor.
 */
package com.soldador.api.model;

/**
 * One title found by a search: {id, name, cover, ratio}.
 */
public class SearchedMagazine {

    private int id;
    private String name;
    private String cover;
    private double ratio;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public double getRatio() {
        return ratio;
    }
}
