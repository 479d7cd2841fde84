/*
 * Getter and setter pairs for a magazine's id, timestamps, name, description, cover link and
 * ratio, release date, latest issue id, category ids and three boolean flags.
 */
package io.realm;

public interface MagazineRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$coverUrl();
    public void realmSet$coverUrl(String value);
    /**
     * coverRatio is a double, and releaseDate is a long like createdAt and updatedAt.
     */
    public double realmGet$coverRatio();
    public void realmSet$coverRatio(double value);
    public long realmGet$releaseDate();
    public void realmSet$releaseDate(long value);
    public int realmGet$latestIssueId();
    public void realmSet$latestIssueId(int value);
    public boolean realmGet$isNew();
    public void realmSet$isNew(boolean value);
    /**
     * categoryIds is a single String rather than a collection, so the whole set of ids is held in
     * one value.
     */
    public String realmGet$categoryIds();
    public void realmSet$categoryIds(String value);
    public boolean realmGet$isFavorited();
    public void realmSet$isFavorited(boolean value);
    public boolean realmGet$isPartnerMagazine();
    public void realmSet$isPartnerMagazine(boolean value);
}
