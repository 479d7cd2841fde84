package com.soldador.reader.activity;

/**
 * Info to pass to the reader.
 */
public class ZreaderIntent {

	public String magArtId;
	public int issueId;
	public boolean isKidsMode;

	/**
	 * Defaults apply when the launcher sets nothing: bookmark check on, and -1 for no explicit
	 * reading page.
	 */
	public boolean checkBookmark = true;

	public int intentReadingPage = -1;

	public String readingTitle;

	public ZreaderIntent() {
	}

}
