/*
 * Opens the reader activity for a magazine. The two shorter overloads fill in defaults: a reading
 * page of -1 and not finishing the caller. The full method writes the intent extras, starts the
 * activity and applies a custom transition.
 */
package com.soldador.reader.activity;

import android.app.Activity;
import android.content.Intent;

import com.soldador.main.R;

public class ZreaderLaunch {

	public static void launchReadMagazineIntent(Activity activity, String magId, String readingTitle) {
		launchReadMagazineIntent(activity, magId, readingTitle, -1);
	}

	public static void launchReadMagazineIntent(Activity activity, String magId, String readingTitle, int reading_page) {
		launchReadMagazineIntent(activity, false, magId, readingTitle, reading_page);
	}

	public static void launchReadMagazineIntent(Activity activity, boolean finishThisActivity, String magId, String readingTitle,
			int reading_page) {
		Intent intent = new Intent(activity, ZreaderActivity.class);
		intent.putExtra("readingArticle", false);
		intent.putExtra("magId", magId);
		intent.putExtra("reading_title", readingTitle);
		intent.putExtra("reading_page", reading_page);
		// Only a reader activity is finished, so a launch from anywhere else leaves the caller on
		// the back stack.
		if (finishThisActivity && activity instanceof ZreaderActivity)
			activity.finish();

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.anim_reader_enter_in, R.anim.anim_reader_enter_out);
	}

}
