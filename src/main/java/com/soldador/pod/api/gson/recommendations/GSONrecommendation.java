/*
 * Read-only Gson model of one recommendation. Gson fills the private fields by reflection, and the
 * getters only return them, so nothing here changes after parsing.
 */
package com.soldador.pod.api.gson.recommendations;

import java.util.List;

/**
 * A recommended magazine, with the same fields as a magazine.
 */
public class GSONrecommendation {

    private int id;
    private String name;
    private String description;
    private int latestIssueId;
    private String coverUrl;
    /**
     * A double here, where GSONmagazine keeps coverRatio as a float.
     */
    private double coverRatio;
    private long releaseDate;
    /**
     * Gson matches keys by field name, so the JSON must name these isNew, isFavorited and
     * isPartnerMagazine, with the prefix.
     */
    private boolean isNew;
    private boolean isFavorited;
    private boolean isPartnerMagazine;
    private long createdAt;
    private long updatedAt;
    /**
     * Null when the answer has no such key, so callers of getCategoryIds must allow for null.
     */
    private List<Integer> categoryIds;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getLatestIssueId() {
        return latestIssueId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public double getCoverRatio() {
        return coverRatio;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public boolean isPartnerMagazine() {
        return isPartnerMagazine;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }
}
