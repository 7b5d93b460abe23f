/*
 * Checks a logged-in user's settings screen against the stub news server. It covers the five list
 * rows (push toggle, store rating, cache size and clearing, the terms page, about) and the logout
 * button. setUp logs in and clears Constants.FILEPATH, then writes a 2048-byte file into the image
 * cache before building the activity, so the cache row has a known size to show. The helpers act
 * on laid-out rows by index and return the next started intent, which the tests feed into the
 * activity it names.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.news.utils.Constants;
import com.ralverel.news.utils.FileUtils;
import com.ralverel.stub.NewsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	SettingsActivity a;
	ListView lv;
	File cached;

	@Before
	public void setUp() throws Exception {
		NewsServer.start();
		NewsServer.reset();
		LoginActivityTest.login(LoginActivityTest.PHONE);
		FileUtils.deleteFileByPath(Constants.FILEPATH);
		// Created after the deletion above so the deletion cannot remove it; it is the only cache
		// content the size assertions count on.
		cached = new File(Constants.IMAGECACHE_PATH, "a.png");
		cached.getParentFile().mkdirs();
		// 2048 zero bytes: the cache row is expected to show 2048 / 1024 = "2.0KB".
		Files.write(cached.toPath(), new byte[2048]);
		a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		lv = a.findViewById(R.id.lv_settings);
	}

	View row(int i, int id) {
		return lv.getChildAt(i).findViewById(id);
	}

	String content(int i) {
		return ((TextView) row(i, R.id.settings_content)).getText().toString();
	}

	/**
	 * Returns null when the click starts nothing. Each returned intent is taken off the shadow's
	 * queue, so a later call sees only later starts.
	 */
	Intent click(int i) {
		lv.performItemClick(lv.getChildAt(i), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void pushRateAndAbout() {
		// Rows are looked up with getChildAt, so every test first waits until all five children
		// exist.
		TestUtil.waitFor(() -> lv.getChildCount() == 5);
		assertTrue(row(0, R.id.settings_checked).isSelected());
		click(0);
		// The default true means this passes only if the click actually stored false under
		// "push_checked".
		assertFalse(ConfigUtil.getBoolean(a, "push_checked", true));
		TestUtil.waitFor(() -> !row(0, R.id.settings_checked).isSelected());

		Intent rate = click(1);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.ralverel.news", rate.getDataString());

		// Row 4's intent is used to build the about screen, so the version text comes from the
		// screen that row opens.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(4)).setup().get();
		assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		// From here the shadow refuses intents that no installed activity resolves, so the market
		// VIEW intent is not started and click(1) yields null.
		shadowOf(a.getApplication()).checkActivities(true); // no app store is installed
		assertNull(click(1));
	}

	@Test
	public void protocolOpensHelpPage() {
		TestUtil.waitFor(() -> lv.getChildCount() == 5);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, click(3)).setup().get();
		assertEquals("法律条款", ((TextView) help.findViewById(R.id.banner_title)).getText().toString());
		WebView web = help.findViewById(R.id.help_webview);
		assertEquals("http://news.example/page/infringement", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void cacheSizeShownAndCleared() {
		// Waits for both the rows and the computed size, since the size can appear after the rows
		// do.
		TestUtil.waitFor(() -> lv.getChildCount() == 5 && "2.0KB".equals(content(2)));
		click(2);
		// Clicking row 2 only opens a confirmation dialog; the cache is cleared when its ok button
		// is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_ok).performClick();
		TestUtil.waitFor(() -> "缓存已清理".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		// The cache file is gone, so the size is recomputed from 0 bytes to "0.0KB".
		TestUtil.waitFor(() -> "0.0KB".equals(content(2)));
	}

	@Test
	public void logoutGivesNotLoggedInTemporaryUser() {
		// Captured before logout so the sign of the new temporary user can be shown to differ.
		String oldSign = LoginActivityTest.user().getSign();
		TextView logout = a.findViewById(R.id.tv_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout_ok).performClick();
		TestUtil.waitFor(() -> a.isFinishing() && "已退出当前帐号".equals(ShadowToast.getTextOfLatestToast()));
		UserInfo u = LoginActivityTest.user();
		assertFalse(u.isLogin());
		assertNull(u.getPhone());
		// Logout replaces the sign with a new non-empty one rather than clearing it, and leaves
		// the user not logged in and without a phone.
		assertNotEquals(oldSign, u.getSign());
		assertFalse(u.getSign().isEmpty());
		// A fresh screen built after logout hides the button, because the user is no longer logged
		// in.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.tv_logout).getVisibility());
	}
}
