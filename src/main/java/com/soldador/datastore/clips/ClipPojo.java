/*
 * Holds a plain snapshot of one stored clip for display and sorting, copied field by field from a
 * ClipRealm when it is built. Identity is the numeric id, and the natural order puts the newest
 * created first, which ClipDataStore.sortResult relies on. The display name is built from title
 * and page on first use.
 */
package com.soldador.datastore.clips;

import com.soldador.datastore.users.UserPojo;
import com.soldador.main.R;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.util.Str;

public class ClipPojo implements Comparable<ClipPojo> {
	
	private int id;
	private String title;
	/**
	 * Not set by the constructor; valName fills and caches it.
	 */
	private String name;
	private String description;
	private double startX;
	private double startY;
	private double endX;
	private double endY;
	private int page;
	private int issueId;
	private int boardId;
	private double ratio;
	/**
	 * Copied from the stored clip; updateOfflineObject fills it as bitmap width over height.
	 */
	private double clipRatio;
	private String cover;
	private String currentPage;
	private String nextPage;
	private String thumbImage;
	private String mediumImage;
	private String hqImage;
	private String shareLink;
	private UserPojo user;
	private long createdAt;
	private long updatedAt;
	/**
	 * Copied from ClipRealm.getSynchState as an int.
	 */
	private int synchState;
	
	/**
	 * Stored ids are strings; Integer.parseInt throws NumberFormatException for a non-numeric or
	 * out-of-range id.
	 */
	static int convertClipRealmId(ClipRealm clipRealm) {
		return Integer.parseInt(clipRealm.getId());
	}
	
	/**
	 * Copies every field except name, which valName builds lazily; user stays null when the stored
	 * clip has none.
	 */
	public ClipPojo(ClipRealm clipRealm) {
		setId(convertClipRealmId(clipRealm));
		setTitle(clipRealm.getTitle());
		setDescription(clipRealm.getDescription());
		setStartX(clipRealm.getStartX());
		setStartY(clipRealm.getStartY());
		setEndX(clipRealm.getEndX());
		setEndY(clipRealm.getEndY());
		setPage(clipRealm.getPage());
		setIssueId(clipRealm.getIssueId());
		setBoardId(clipRealm.getBoardId());
		setRatio(clipRealm.getRatio());
		setClipRatio(clipRealm.getClipRatio());
		setCover(clipRealm.getCover());
		setCurrentPage(clipRealm.getCurrentPage());
		setNextPage(clipRealm.getNextPage());
		setThumbImage(clipRealm.getThumbImage());
		setMediumImage(clipRealm.getMediumImage());
		setHqImage(clipRealm.getHqImage());
		setShareLink(clipRealm.getShareLink());
		setCreatedAt(clipRealm.getCreatedAt());
		setUpdatedAt(clipRealm.getUpdatedAt());
		setSynchState(clipRealm.getSynchState());
		if (clipRealm.getUser() != null)
			setUser(new UserPojo(clipRealm.getUser()));
	}
	
	public int valId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String valTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String valDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double valStartX() {
		return startX;
	}
	public void setStartX(double startX) {
		this.startX = startX;
	}
	public double valStartY() {
		return startY;
	}
	public void setStartY(double startY) {
		this.startY = startY;
	}
	public double valEndX() {
		return endX;
	}
	public void setEndX(double endX) {
		this.endX = endX;
	}
	public double valEndY() {
		return endY;
	}
	public void setEndY(double endY) {
		this.endY = endY;
	}
	public int valPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int valIssueId() {
		return issueId;
	}
	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}
	public int valBoardId() {
		return boardId;
	}
	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}
	public double valRatio() { return ratio; }
	public void setRatio(double ratio) { this.ratio = ratio; }
	public double valClipRatio() { return clipRatio; }
	public void setClipRatio(double clipRatio) { this.clipRatio = clipRatio; }
	public String valCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String valCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String valNextPage() {
		return nextPage;
	}
	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}
	public String valThumbImage() {
		return thumbImage;
	}
	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}
	public String valMediumImage() {
		return mediumImage;
	}
	public void setMediumImage(String mediumImage) {
		this.mediumImage = mediumImage;
	}
	public String valHqImage() {
		return hqImage;
	}
	public void setHqImage(String hqImage) {
		this.hqImage = hqImage;
	}
	public String valShareLink() {
		return shareLink;
	}
	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	public String valName() {
		// Built once as the title, the localized page label and the page number joined by spaces,
		// for example a title followed by the label and 12. The result is cached, so later
		// setTitle or setPage calls do not change it.
		if (name == null)
			name = Str.join(" ", valTitle(), AppResources.getString(R.string.general_page), valPage());
		return name;
	}
	public UserPojo valUser() {
		return user;
	}
	public void setUser(UserPojo user) {
		this.user = user;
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
	public int valSynchState() { return synchState; }
	public void setSynchState(int synchState) { this.synchState = synchState; }
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if(!(obj instanceof ClipPojo))
			return false;
		// Equality compares only id, so two snapshots of the same clip are equal whatever their
		// other fields hold.
		return id == ((ClipPojo)obj).valId();
	}

	@Override
	public int compareTo(ClipPojo another) {
		// The operands are reversed to sort newest first: createdAt 200 comes before 100, and
		// equal times compare as 0.
		return Long.valueOf(another.valCreatedAt()).compareTo(createdAt);
	}
}
