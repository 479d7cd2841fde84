/*
 * In-memory view of one issue, copied field by field from a GSONissue. It can also carry a
 * read-info record, which ReadInfoDataStore looks up by the issue id. Equality uses the id and
 * updatedAt together. The read info is the only field accessed under the object's lock.
 */
package com.soldador.datastore.issues;

import com.soldador.datastore.readinfo.ReadInfoDataStore;
import com.soldador.datastore.readinfo.ReadInfoPojo;
import com.soldador.pod.api.gson.issues.GSONissue;

public class IssuePojo {
	
	/**
	 * Supplied by the caller, not taken from the GSONissue.
	 */
	private boolean lockedIssue;
	private int id;
	private String name;
	private String cover;
	private double coverRatio;
	private int magazineId;
	private String magazineName;
	private String description;
	private String author;
	private String illustrator;
	private long publishDate;
	private long createdAt;
	private long updatedAt;
	/**
	 * Neither constructor sets this, so it stays false until setForKids is called.
	 */
	private boolean forKids;
	
	private ReadInfoPojo mReadInfo;
	
	/**
	 * When withReadInfo is true, the read info is queried after id has been assigned, so the
	 * lookup uses nissue.id.
	 */
	public IssuePojo(boolean lockedIssue, GSONissue nissue, boolean withReadInfo) {
		this.lockedIssue = lockedIssue;
		this.id = nissue.id;
		this.name = nissue.name;
		this.cover = nissue.coverUrl;
		this.coverRatio = nissue.coverRatio;
		this.magazineId = nissue.magazineId;
		this.magazineName = nissue.magazineName;
		this.description = nissue.description;
		this.author = nissue.author;
		this.illustrator = nissue.illustrator;
		this.publishDate = nissue.releaseDate;
		this.createdAt = nissue.createdAt;
		this.updatedAt = nissue.updatedAt;
		if (withReadInfo) { initReadInfo(); }
	}
	
	/**
	 * Only the id is set; every other field keeps its Java default (null, 0 or false), and no read
	 * info is loaded.
	 */
	public IssuePojo(int id) {
		this.id = id;
	}
	
	public boolean valLockedIssue() {
		return this.lockedIssue;
	}
	
	public int valId() {
		return id;
	}
	
	public String valName() {
		return name;
	}
	
	public String valCover() {
		return cover;
	}
	
	public double valCoverRatio() {
		return coverRatio;
	}
	
	public int valMagazineId() {
		return magazineId;
	}
	
	public String valMagazineName() {
		return magazineName;
	}
	
	public String valDescription() {
		return description;
	}
	
	public String valAuthor() {
		return author;
	}
	
	public String valIllustrator() {
		return illustrator;
	}
	
	public long valPublishDate() {
		return publishDate;
	}
	
	public long valCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	
	public long valUpdatedAt() {
		return updatedAt;
	}
	
	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public boolean valForKids() {
		return forKids;
	}
	
	public void setForKids(boolean forKids) {
		this.forKids = forKids;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public void setCoverRatio(double coverRatio) {
		this.coverRatio = coverRatio;
	}
	
	public void setMagazineId(int magazineId) {
		this.magazineId = magazineId;
	}
	
	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}
	
	public void initReadInfo() {
		setReadInfo(ReadInfoDataStore.query(valId()));
	}
	
	public void setReadInfo(ReadInfoPojo readInfo) {
		// The lock makes a value set on one thread visible to valReadInfo on another; the other
		// fields have no such guard.
		synchronized (this) { this.mReadInfo = readInfo; }
	}
	
	public ReadInfoPojo valReadInfo() {
		synchronized (this) { return this.mReadInfo; }
	}
	
	/**
	 * Hashes the id only, so instances that differ only in updatedAt share a hash yet are unequal.
	 * For example, a HashSet can hold both id 7 with updatedAt 100 and id 7 with updatedAt 200.
	 */
	@Override
	public int hashCode() {
		return Integer.valueOf(id).hashCode();
	}
	
	@Override
	public boolean equals(Object compareIssue) {
		if (this == compareIssue) { return true; }
		if (!(compareIssue instanceof IssuePojo)) { return false; }
		// Both id and updatedAt must match, so an older and a newer copy of the same issue count
		// as different.
		if (this.id != ((IssuePojo) compareIssue).valId()) { return false; }
		if (this.updatedAt != ((IssuePojo) compareIssue).valUpdatedAt()) { return false; }
		return true;
	}
}
