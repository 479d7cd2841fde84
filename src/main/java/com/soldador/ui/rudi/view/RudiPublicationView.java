/*
 * Builds a publication cell in code and restyles it for each data item it receives. The
 * constructor creates a cover image, a hidden two-page spread, title and subtitle text, two
 * description texts and a button image with text, all tied together by RelativeLayout rules that
 * use generated view ids. consume picks one of four layouts from the item: a two-page spread, a
 * description, an image only, or a text row with a button. It records the layout it used in
 * mUrlMode, descMode and twoPageMode so that the next call can undo it. A click runs the item's
 * button action, opens the reader, or shows a title info dialog.
 */
package com.soldador.ui.rudi.view;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldador.lib.happening.Happening;
import com.soldador.lib.happening.Run;
import com.soldador.main.R;
import com.soldador.reader.activity.ZreaderActivity;
import com.soldador.reader.activity.ZreaderLaunch;
import com.soldador.reader.draw.menu.search.MenuSearchResult;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.pillar.StPillar;
import com.soldador.ui.main.StMainStyle;
import com.soldador.ui.rudi.adapter.RudiConsumer;
import com.soldador.ui.titleinfo.TitleInfoDialog;

public class RudiPublicationView extends RelativeLayout implements RudiConsumer<RudiPublicationData> {

	/**
	 * Event name sent through Happening, together with the issue id, just before the reader is
	 * launched.
	 */
	public static final String OPEN_READER = Happening.getEventName(RudiPublicationView.class, "open_reader");
	
	/**
	 * Width kept for the button text; the text-row layout also uses it as the title's right margin
	 * so the title does not run under the button.
	 */
	private static final int BUTTON_TEXT_WIDTH = StMainStyle.DIP_100 + StMainStyle.DIP_30;

	/**
	 * Layout left by the previous consume call; the starting values describe the constructor's
	 * layout: image shown, no description, no spread.
	 */
	private boolean mUrlMode = true;
	private boolean descMode = false;
	private boolean twoPageMode = false;

	private SimpleDraweeView mDraweeView;
	private RudiSpreadView mSpreadView;
	private TextView mTitleText;
	private TextView mUnderTitleText;
	private TextView mDescText;
	private TextView mDescTextSecondary;
	private ImageView mButtonImage;
	private TextView mButtonText;

	/**
	 * Item last passed to consume; it stays null until then, and the click handler checks for
	 * that.
	 */
	private RudiPublicationData mData;

	public static Run<RudiPublicationView, Context> getViewCreator() {
		return c -> new RudiPublicationView(c, null);
	}

	public RudiPublicationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setGravity(Gravity.BOTTOM);
		
		mDraweeView = new SimpleDraweeView(context);
		// An id is needed here because other children place themselves against this view with
		// BELOW and ALIGN_BOTTOM rules.
		mDraweeView.setId(StPillar.generateAndroidViewId());
		mDraweeView.setBackgroundColor(0xFF40404D);
		RoundingParams roundingParams = new RoundingParams();
		// OVERLAY_COLOR rounding paints the corners over in the overlay color instead of clipping
		// the image, so the corners only blend in on a background of that color.
		roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
		roundingParams.setCornersRadius(StMainStyle.DIP_2);
		roundingParams.setOverlayColor(0xFF22222C);
		mDraweeView.getHierarchy().setRoundingParams(roundingParams);
		// Each view gets its own placeholder instance, but all of them share one static bitmap.
		mDraweeView.getHierarchy().setPlaceholderImage(new RudiPlaceholderDrawable());
		addView(mDraweeView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mSpreadView = new RudiSpreadView(context);
		mSpreadView.setId(StPillar.generateAndroidViewId());
		mSpreadView.setVisibility(GONE);
		RelativeLayout.LayoutParams spreadLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// In two-page mode the title loses its BELOW rule and sits at the top, and this margin
		// keeps the spread below it.
		spreadLayoutParams.topMargin = StMainStyle.DIP_50;
		addView(mSpreadView, spreadLayoutParams);
		
		mTitleText = new TextView(context);
		mTitleText.setId(StPillar.generateAndroidViewId());
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_14);
		mTitleText.setTextColor(0xFFFFFFFF);
		mTitleText.setTypeface(StMainStyle.ROBOTO);
		mTitleText.setPadding(0, StMainStyle.DIP_10, 0, StMainStyle.DIP_10);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.BELOW, mDraweeView.getId());
		addView(mTitleText, titleParams);

		mUnderTitleText = new TextView(context);
		mUnderTitleText.setId(StPillar.generateAndroidViewId());
		mUnderTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_13);
		mUnderTitleText.setTextColor(0xFFFFFFFF);
		mUnderTitleText.setTypeface(StMainStyle.ROBOTO_LIGHT);
		mUnderTitleText.setPadding(StMainStyle.DIP_10, 0, StMainStyle.DIP_10, 0);
		// Starts hidden; only the description and two-page layouts show it.
		mUnderTitleText.setVisibility(GONE);
		RelativeLayout.LayoutParams underTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		underTitleParams.addRule(RelativeLayout.BELOW, mTitleText.getId());
		underTitleParams.addRule(RelativeLayout.ALIGN_LEFT, mTitleText.getId());
		addView(mUnderTitleText, underTitleParams);
		
		mDescText = new TextView(context);
		mDescText.setId(StPillar.generateAndroidViewId());
		mDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_13);
		mDescText.setTextColor(0xFFFFFFFF);
		mDescText.setTypeface(StMainStyle.ROBOTO);
		mDescText.setPadding(StMainStyle.DIP_10, StMainStyle.DIP_6, StMainStyle.DIP_10, 0);
		mDescText.setVisibility(GONE);
		mDescText.setSingleLine(false);
		mDescText.setEllipsize(TruncateAt.END);
		// BELOW and ALIGN_BOTTOM pin both edges, so the text fills the space between the subtitle
		// and the bottom of the cover, cut off with an ellipsis at the end.
		mDescText.setLines(8);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descParams.addRule(RelativeLayout.BELOW, mUnderTitleText.getId());
		descParams.addRule(RelativeLayout.ALIGN_LEFT, mUnderTitleText.getId());
		descParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDraweeView.getId());
		addView(mDescText, descParams);

		mDescTextSecondary = new TextView(context);
		mDescTextSecondary.setId(StPillar.generateAndroidViewId());
		mDescTextSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_13);
		mDescTextSecondary.setTextColor(0xFFFFFFFF);
		mDescTextSecondary.setTypeface(StMainStyle.ROBOTO);
		mDescTextSecondary.setPadding(0, 0, 0, 0);
		mDescTextSecondary.setVisibility(GONE);
		mDescTextSecondary.setSingleLine(false);
		mDescTextSecondary.setEllipsize(TruncateAt.END);
		// Used only in two-page mode, where it shows up to three lines under the spread.
		mDescTextSecondary.setLines(3);
		RelativeLayout.LayoutParams descSecondaryParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descSecondaryParams.addRule(RelativeLayout.BELOW, mSpreadView.getId());
		descSecondaryParams.topMargin = StMainStyle.DIP_6;
		addView(mDescTextSecondary, descSecondaryParams);
		
		mButtonImage = new ImageView(context);
		mButtonImage.setId(StPillar.generateAndroidViewId());
		mButtonImage.setVisibility(GONE);
		// Default icon; consume replaces it with the item's buttonImageResourceId when that is
		// set.
		mButtonImage.setImageResource(R.drawable.magazine_read_ico);
		mButtonImage.setPadding(0, StMainStyle.DIP_10, 0, StMainStyle.DIP_10);
		RelativeLayout.LayoutParams buttonImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonImageParams.addRule(RelativeLayout.ALIGN_TOP, mTitleText.getId());
		addView(mButtonImage, buttonImageParams);
		
		// Has no id because nothing is placed against it; it sits left of the button image and
		// lines up with the top of the title.
		mButtonText = new TextView(context);
		mButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_15);
		mButtonText.setTextColor(0xFFB8B8B8);
		mButtonText.setTypeface(StMainStyle.ROBOTO);
		mButtonText.setVisibility(GONE);
		mButtonText.setGravity(Gravity.RIGHT);
		mButtonText.setPadding(0, StMainStyle.DIP_10, 0, StMainStyle.DIP_10);
		RelativeLayout.LayoutParams buttonTextParams = new RelativeLayout.LayoutParams(BUTTON_TEXT_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonTextParams.addRule(RelativeLayout.ALIGN_TOP, mTitleText.getId());
		buttonTextParams.addRule(RelativeLayout.LEFT_OF, mButtonImage.getId());
		buttonTextParams.rightMargin = StMainStyle.DIP_6;
		addView(mButtonText, buttonTextParams);
		
		// Checks in order: an explicit button action wins. Otherwise an issue id above 0 opens the
		// reader, or shows the title info dialog for free users. Otherwise a magazine id above 0
		// shows the dialog. With no action and both ids at 0 or below, a click does nothing.
		setOnClickListener((v) -> {
			if (mData == null) {
				return;
			}
			if (mData.buttonAction != null) {
				mData.buttonAction.run();
			}
			else if (mData.issueId > 0) {
				if (SoldadorSubscription.isFreeUser()) {
					TitleInfoDialog dialog = new TitleInfoDialog();
					dialog.setMagazineId(mData.magazineId);
					dialog.show();
				}
				else {
					// Captured before the launch; if the current activity is the reader, it is
					// finished after the new reader starts, so the new one replaces it rather than
					// sitting on top of it.
					ZreaderActivity zreaderActivity = null;
					if (AppActivity.get() instanceof ZreaderActivity) {
						zreaderActivity = (ZreaderActivity) AppActivity.get();
					}
					
					Happening.sendEvent(AppActivity.getActivityId(), OPEN_READER, mData.issueId);
					
					// The issue id is passed as a string, and the page is -1 unless the item set
					// one.
					ZreaderLaunch.launchReadMagazineIntent(
							AppActivity.get(),
							String.valueOf(mData.issueId),
							mData.title,
							mData.page
							);
					
					if (zreaderActivity != null) {
						zreaderActivity.finish();
					}
				}
			}
			else if (mData.magazineId > 0) {
				TitleInfoDialog dialog = new TitleInfoDialog();
				dialog.setMagazineId(mData.magazineId);
				dialog.show();
			}
		});
	}

	/**
	 * Branches in this order: twoPageMode first, then a non-null descTitle, then a non-empty
	 * imageUrl, and otherwise the text row. Because views are reused, each branch first undoes
	 * what the previous layout changed, using the mode flags, and then sets up its own. The title
	 * text and displayAction are applied for every item after the branch.
	 */
	@Override
	public void consume(RudiPublicationData data) {
		mData = data;
		// Hides the cover and button and shows the spread with the left and right urls plus the
		// secondary description; the title gets params with no rules, so it sits at the top.
		if (mData.twoPageMode) {
			mButtonImage.setVisibility(GONE);
			mButtonText.setVisibility(GONE);
			mDraweeView.setVisibility(GONE);
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_17);
			mTitleText.setText(mData.title);
			mTitleText.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mTitleText.setLayoutParams(titleParams);
			mSpreadView.setVisibility(VISIBLE);
			mSpreadView.setImages(mData.imageAspectRatio, mData.leftImageUrl, mData.rightImageUrl);
			mUnderTitleText.setVisibility(VISIBLE);
			mUnderTitleText.setText(mData.descTitle);
			mUnderTitleText.setPadding(0, 0, 0, 0);
			mDescText.setVisibility(GONE);
			mDescTextSecondary.setVisibility(VISIBLE);
			mDescTextSecondary.setPadding(0, 0, 0, 0);
			// getSpanText may return null, and the plain description string is used in that case;
			// the description branch falls back the same way.
			Spannable spannableInfo = MenuSearchResult.getSpanText(mData.descContent);
			if (spannableInfo != null) {
				mDescTextSecondary.setText(spannableInfo);
			}
			else {
				mDescTextSecondary.setText(mData.descContent);
			}
			twoPageMode = true;
		}
		else if (mData.descTitle != null) {
			// Coming from two-page mode: hide the spread and its description, and restore the
			// paddings and description rules the constructor set; the next two branches repeat
			// this step.
			if (twoPageMode) {
				mSpreadView.setVisibility(GONE);
				mDescTextSecondary.setVisibility(GONE);
				mUnderTitleText.setPadding(StMainStyle.DIP_10, 0, StMainStyle.DIP_10, 0);
				mDescText.setPadding(StMainStyle.DIP_10, StMainStyle.DIP_6, StMainStyle.DIP_10, 0);
				RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				descParams.addRule(RelativeLayout.BELOW, mUnderTitleText.getId());
				descParams.addRule(RelativeLayout.ALIGN_LEFT, mUnderTitleText.getId());
				descParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDraweeView.getId());
				mDescText.setLayoutParams(descParams);
			}
			mButtonImage.setVisibility(GONE);
			mButtonText.setVisibility(GONE);
			mDraweeView.setVisibility(VISIBLE);
			mDraweeView.setAspectRatio(mData.imageAspectRatio);
			mDraweeView.setImageURI(Uri.parse(mData.imageUrl));
			// The cover is fixed at DIP_100 + DIP_40 wide, and the title moves to its right
			// instead of below it.
			RelativeLayout.LayoutParams draweeViewParams = new RelativeLayout.LayoutParams(StMainStyle.DIP_100 + StMainStyle.DIP_40, LayoutParams.WRAP_CONTENT);
			mDraweeView.setLayoutParams(draweeViewParams);
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_17);
			mTitleText.setText(mData.title);
			mTitleText.setPadding(StMainStyle.DIP_10, 0, StMainStyle.DIP_10, 0);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.RIGHT_OF, mDraweeView.getId());
			mTitleText.setLayoutParams(titleParams);
			mUnderTitleText.setVisibility(VISIBLE);
			mUnderTitleText.setText(mData.descTitle);
			mDescText.setVisibility(VISIBLE);
			Spannable spannableInfo = MenuSearchResult.getSpanText(mData.descContent);
			if (spannableInfo != null) {
				mDescText.setText(spannableInfo);
			}
			else {
				mDescText.setText(mData.descContent);
			}
			// Lets a later image or text-row item know it must put back the full-width cover and
			// the title below it.
			descMode = true;
		}
		else if (!TextUtils.isEmpty(mData.imageUrl)) {
			if (twoPageMode) {
				mSpreadView.setVisibility(GONE);
				mDescTextSecondary.setVisibility(GONE);
				mUnderTitleText.setPadding(StMainStyle.DIP_10, 0, StMainStyle.DIP_10, 0);
				mDescText.setPadding(StMainStyle.DIP_10, StMainStyle.DIP_6, StMainStyle.DIP_10, 0);
				RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				descParams.addRule(RelativeLayout.BELOW, mUnderTitleText.getId());
				descParams.addRule(RelativeLayout.ALIGN_LEFT, mUnderTitleText.getId());
				descParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDraweeView.getId());
				mDescText.setLayoutParams(descParams);
			}
			mDraweeView.setAspectRatio(mData.imageAspectRatio);
			mDraweeView.setImageURI(Uri.parse(mData.imageUrl));
			// Undoes the description or two-page layout: the cover goes back to full width, the
			// title goes below it at DIP_14 with DIP_10 vertical padding, and both flags are
			// cleared.
			if (descMode || twoPageMode) {
				mUnderTitleText.setVisibility(GONE);
				mDescText.setVisibility(GONE);
				mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_14);
				mTitleText.setPadding(0, StMainStyle.DIP_10, 0, StMainStyle.DIP_10);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.BELOW, mDraweeView.getId());
				mTitleText.setLayoutParams(titleParams);
				mDraweeView.setVisibility(VISIBLE);
				RelativeLayout.LayoutParams draweeViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mDraweeView.setLayoutParams(draweeViewParams);
				descMode = false;
				twoPageMode = false;
			}
			// mUrlMode false means the last item was a text row, which hid the cover and gave the
			// title a right margin; these new params drop that margin and show the cover again.
			if (!mUrlMode) {
				mButtonImage.setVisibility(GONE);
				mButtonText.setVisibility(GONE);
				mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_14);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.BELOW, mDraweeView.getId());
				mTitleText.setLayoutParams(titleParams);
				mDraweeView.setVisibility(VISIBLE);
				RelativeLayout.LayoutParams draweeViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mDraweeView.setLayoutParams(draweeViewParams);
			}
			mUrlMode = true;
		}
		else {
			if (twoPageMode) {
				mSpreadView.setVisibility(GONE);
				mDescTextSecondary.setVisibility(GONE);
				mUnderTitleText.setPadding(StMainStyle.DIP_10, 0, StMainStyle.DIP_10, 0);
				mDescText.setPadding(StMainStyle.DIP_10, StMainStyle.DIP_6, StMainStyle.DIP_10, 0);
				RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				descParams.addRule(RelativeLayout.BELOW, mUnderTitleText.getId());
				descParams.addRule(RelativeLayout.ALIGN_LEFT, mUnderTitleText.getId());
				descParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDraweeView.getId());
				mDescText.setLayoutParams(descParams);
			}
			// Leaving the description or two-page layout: hide the cover and description texts,
			// and give the title a BUTTON_TEXT_WIDTH right margin to make room for the button.
			if (descMode || twoPageMode) {
				mDraweeView.setVisibility(GONE);
				mUnderTitleText.setVisibility(GONE);
				mDescText.setVisibility(GONE);
				mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_17);
				mTitleText.setPadding(0, StMainStyle.DIP_10, 0, StMainStyle.DIP_10);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.BELOW, mDraweeView.getId());
				titleParams.rightMargin = BUTTON_TEXT_WIDTH;
				titleParams.topMargin = StMainStyle.DIP_4;
				mTitleText.setLayoutParams(titleParams);
				descMode = false;
				twoPageMode = false;
			}
			// The button image and the button text are each shown only when the item supplies
			// them; -1 and null mean none.
			if (mData.buttonImageResourceId > -1) {
				mButtonImage.setVisibility(VISIBLE);
				mButtonImage.setImageResource(mData.buttonImageResourceId);
			}
			else {
				mButtonImage.setVisibility(GONE);
			}
			if (mData.buttonText != null) {
				mButtonText.setVisibility(VISIBLE);
				mButtonText.setText(mData.buttonText);
			}
			else {
				mButtonText.setVisibility(GONE);
			}
			// Coming from an image item, switch the title to the text-row layout and hide the
			// cover; when the previous item was also a text row, this is skipped because the
			// layout already matches.
			if (mUrlMode) {
				mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.DIP_17);
				mTitleText.setPadding(0, StMainStyle.DIP_10, 0, StMainStyle.DIP_10);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.BELOW, mDraweeView.getId());
				titleParams.rightMargin = BUTTON_TEXT_WIDTH;
				titleParams.topMargin = StMainStyle.DIP_4;
				mTitleText.setLayoutParams(titleParams);
				mDraweeView.setVisibility(GONE);
			}
			// Clears the reused cover so it holds no earlier picture; an aspect ratio of 0 turns
			// off ratio-based sizing in SimpleDraweeView.
			mDraweeView.setAspectRatio(0);
			mDraweeView.setImageURI((String) null);
			mUrlMode = false;
		}
		
		mTitleText.setText(mData.title);
		
		// Runs last, after the view has been set up for this item.
		if (mData.displayAction != null) {
			mData.displayAction.run();
		}
	}
}
