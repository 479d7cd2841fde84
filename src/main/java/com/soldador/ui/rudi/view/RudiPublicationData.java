/*
 * Holds what one publication cell shows and what it does. The constructor sets the fixed identity
 * and cover fields, and chainable setters that each return this fill the optional button,
 * description, page, span, two-page and spread-image fields. RudiPublicationView.consume reads
 * these fields to choose its layout, and its click handler reads buttonAction, issueId,
 * magazineId, title and page.
 */
package com.soldador.ui.rudi.view;

public class RudiPublicationData {

	public final int magazineId;
	public final int issueId;
	public final String title;
	public final String imageUrl;
	public final float imageAspectRatio;
	public boolean twoPageMode = false;
	
	public String buttonText;
	public Runnable buttonAction;
	/**
	 * -1 means no button image; the view shows an image only when this value is above -1.
	 */
	public int buttonImageResourceId = -1;
	public String descTitle;
	public String descContent;
	/**
	 * Passed unchanged to the reader launch, so it stays -1 unless setPage is called.
	 */
	public int page = -1;
	public Integer spanSize = null;
	public Runnable displayAction;
	
	public String leftImageUrl;
	public String rightImageUrl;
	
	public RudiPublicationData(int magazineId, int issueId, String title, String imageUrl, float imageAspectRatio) {
		this.magazineId = magazineId;
		this.issueId = issueId;
		this.title = title;
		this.imageUrl = imageUrl;
		this.imageAspectRatio = imageAspectRatio;
	}
	
	public RudiPublicationData setButton(String text, Runnable action) {
		buttonText = text;
		buttonAction = action;
		return this;
	}

	public RudiPublicationData setButtonImage(int imageResourceId) {
		buttonImageResourceId = imageResourceId;
		return this;
	}

	public RudiPublicationData setDescription(String title, String content) {
		descTitle = title;
		descContent = content;
		return this;
	}

	public RudiPublicationData setPage(int page) {
		this.page = page;
		return this;
	}

	public RudiPublicationData setSpanSize(Integer spanSize) {
		this.spanSize = spanSize;
		return this;
	}
	
	public RudiPublicationData setDisplayAction(Runnable action) {
		displayAction = action;
		return this;
	}
	
	public RudiPublicationData setTwoPageMode(boolean twoPageMode) {
		this.twoPageMode = twoPageMode;
		return this;
	}
	
	public RudiPublicationData setLeftAndRightImageUrl(String left, String right) {
		this.leftImageUrl = left;
		this.rightImageUrl = right;
		return this;
	}
}
