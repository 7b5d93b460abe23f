/*
 * Shows a web page in a WebView, with the banner title and the address taken from the intent
 * extras "title" and "url". JavaScript is enabled, and a plain WebViewClient keeps link navigation
 * inside this view instead of passing it to another app.
 */
package com.ralverel.news.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.utils.BannerUtils;

/**
 * 帮助/条款页面，标题和地址由intent传入
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		BannerUtils.setBannerTitle(this, getIntent().getStringExtra("title"));

		WebView help_webview = (WebView) findViewById(R.id.help_webview);
		help_webview.getSettings().setJavaScriptEnabled(true);
		// 链接在当前WebView中打开
		help_webview.setWebViewClient(new WebViewClient());
		help_webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
