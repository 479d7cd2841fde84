/*
 * Plain copy of a magazine for the UI, built either from a stored MagazineRealm or from a Gson
 * recommendation, so both sources can be shown the same way. It also holds read progress for the
 * latest issue. That progress is loaded on demand by initReadInfo and guarded by the object's own
 * lock. Equality needs both the same id and the same update time, while hashing uses only the id.
 */
package com.soldador.datastore.magazines;

import com.soldador.datastore.readinfo.ReadInfoDataStore;
import com.soldador.datastore.readinfo.ReadInfoPojo;
import com.soldador.pod.api.gson.recommendations.GSONrecommendation;

import java.util.ArrayList;
import java.util.List;

public class MagazinePojo {
    
    public MagazinePojo(MagazineRealm magazine) {
        this.id = magazine.getId();
        this.name = magazine.getName();
        this.description = magazine.getDescription();
        this.latestIssueId = magazine.getLatestIssueId();
        this.coverUrl = magazine.getCoverUrl();
        this.coverRatio = magazine.getCoverRatio();
        this.releaseDate = magazine.getReleaseDate();
        this.isNew = magazine.isNew();
        this.isFavorited = magazine.isFavorited();
        this.isPartnerMagazine = magazine.isPartnerMagazine();
        this.createdAt = magazine.getCreatedAt();
        this.updatedAt = magazine.getUpdatedAt();
        // StMagazines converts the stored category links into the integer list kept here.
        this.categoryIds = StMagazines.realmCategoriesToPojo(magazine.getCategoryIds());
    }
    
    public MagazinePojo(GSONrecommendation magazine) {
        this.id = magazine.getId();
        this.name = magazine.getName();
        this.description = magazine.getDescription();
        this.latestIssueId = magazine.getLatestIssueId();
        this.coverUrl = magazine.getCoverUrl();
        this.coverRatio = magazine.getCoverRatio();
        this.releaseDate = magazine.getReleaseDate();
        this.isNew = magazine.isNew();
        this.isFavorited = magazine.isFavorited();
        this.isPartnerMagazine = magazine.isPartnerMagazine();
        this.createdAt = magazine.getCreatedAt();
        this.updatedAt = magazine.getUpdatedAt();
        
        // Copies the ids into a new list. A null source gives a null list, so callers of
        // valCategoryIds must allow null.
        if (magazine.getCategoryIds() != null) {
            this.categoryIds = new ArrayList<Integer>();
            for (int i : magazine.getCategoryIds())
                this.categoryIds.add(i);
        } else {
            this.categoryIds = null;
        }
    }
    
    private int id;
    
    private String name;
    
    private String description;
    
    private int latestIssueId;
    
    private String coverUrl;
    private double coverRatio;
    
    private long releaseDate;
    
    private boolean isNew;
    private boolean isFavorited;
    private boolean isPartnerMagazine;
    
    private long createdAt;
    private long updatedAt;
    
    private List<Integer> categoryIds;
    
    public int valId() {
        return this.id;
    }
    
    public String valName() {
        return this.name;
    }
    
    public String valDescription() {
        return this.description;
    }
    
    public int valLatestIssueId() {
        return this.latestIssueId;
    }
    
    public boolean valIsFavorited() {
        return this.isFavorited;
    }
    
    /**
     * Changes only this copy; the stored row is changed by MagazineDataStore's favorite operation.
     */
    public void setIsFavorited(boolean favorited) {
        this.isFavorited = favorited;
    }
    
    public String valCoverUrl() {
        return this.coverUrl;
    }
    
    public double valCoverRatio() {
        return this.coverRatio;
    }
    
    public long valReleaseDate() {
        return this.releaseDate;
    }
    
    public boolean isNew() {
        return this.isNew;
    }
    
    public boolean isPartnerMagazine() {
        return this.isPartnerMagazine;
    }
    
    public List<Integer> valCategoryIds() {
        return this.categoryIds;
    }
    
    public long valCreatedAt() {
        return this.createdAt;
    }
    
    public long valUpdatedAt() {
        return this.updatedAt;
    }
    
    @Override
    public int hashCode() {
        // Equals the id's own hash; equal objects always share an id, so this stays consistent
        // with equals even though equals also compares updatedAt.
        return Integer.valueOf(id).hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof MagazinePojo))
            return false;
        // Example: id 12 with updatedAt 100 and id 12 with updatedAt 200 are not equal, though
        // they hash alike.
        return (this.id == ((MagazinePojo)o).valId() && this.updatedAt == ((MagazinePojo)o).valUpdatedAt());
    }
    
    /**
     * Read progress for the latest issue; null until initReadInfo or setReadInfo sets it.
     */
    private ReadInfoPojo mReadInfo;
    
    public void initReadInfo() {
        // Looks up read info by the latest issue id, not the magazine id, and stores it through
        // the synchronized setter.
        setReadInfo(ReadInfoDataStore.query(valLatestIssueId()));
    }
    
    public void setReadInfo(ReadInfoPojo readInfo) {
        // The setter and getter both lock on this, so a value set on one thread is seen by a later
        // read on another.
        synchronized (this) {
            mReadInfo = readInfo;
        }
    }
    
    public ReadInfoPojo valReadInfo() {
        synchronized (this) {
            return mReadInfo;
        }
    }
}
