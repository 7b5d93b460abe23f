/*
 * Fills in the shared title bar of an activity layout: each method finds the title view by id,
 * shows it and sets its text from a string or a string resource id. The setMainBannerTitle
 * variants hide the left banner view, while the setBannerTitle variants attach a click listener to
 * it that finishes the activity, so it acts as a back control.
 */
package com.ralverel.news.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralverel.news.R;

public class BannerUtils {
	/**
	 * Requires the activity's current layout to contain both the banner title view and the left
	 * banner view.
	 */
	public static void setMainBannerTitle(Activity mActivity, String title) {
		TextView banner_title = (TextView) mActivity
				.findViewById(R.id.banner_title);
		banner_title.setVisibility(View.VISIBLE);
		banner_title.setText(title);
		mActivity.findViewById(R.id.banner_left).setVisibility(View.GONE);
	}

	public static void setMainBannerTitle(Activity mActivity, int titleId) {
		TextView banner_title = (TextView) mActivity
				.findViewById(R.id.banner_title);
		banner_title.setVisibility(View.VISIBLE);
		banner_title.setText(titleId);
		mActivity.findViewById(R.id.banner_left).setVisibility(View.GONE);
	}

	/**
	 * The left view is looked up on each call; a layout without it still gets the title but no
	 * back action.
	 */
	public static void setBannerTitle(final Activity mActivity, String title) {
		TextView banner_title = (TextView) mActivity
				.findViewById(R.id.banner_title);
		banner_title.setVisibility(View.VISIBLE);
		banner_title.setText(title);
		TextView left = (TextView) mActivity.findViewById(R.id.banner_left);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
	}

	public static void setBannerTitle(final Activity mActivity, int titleId) {
		TextView banner_title = (TextView) mActivity
				.findViewById(R.id.banner_title);
		banner_title.setVisibility(View.VISIBLE);
		banner_title.setText(titleId);

		TextView left = (TextView) mActivity.findViewById(R.id.banner_left);
		left.setVisibility(View.VISIBLE);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
	}

}
