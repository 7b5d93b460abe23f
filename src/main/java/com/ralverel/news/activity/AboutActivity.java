/*
 * Shows the about screen with a banner title and the version name from CashApplication.getVersion.
 * When the package lookup fails that name is an empty string, and the label shows only its prefix.
 */
package com.ralverel.news.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.utils.BannerUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		BannerUtils.setBannerTitle(this, R.string.settings_about);

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("版本 " + CashApplication.getInstance().getVersion());
	}
}
