/*
 * Tests MainActivity's Me tab for a new, not logged-in user. It covers the header and list entries
 * and the screens they open, reloading the home and rank lists when login state changes across
 * pause and resume, and the share-app row's dialog. setUp sets the share URL, share title and rule
 * on the shared UserInfo before building the activity, so the tab renders from them, then opens
 * the tab and keeps its ListView. share opens the dialog from position 3, checks it is showing,
 * clicks a target and checks that the dialog closed.
 */
package com.ralverel.news.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.MainActivity;
import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.activity.*;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.dialog.SharedAppDialog;
import com.ralverel.news.model.UserInfo;
import com.ralverel.stub.NewsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
	private static final String URL = "http://news.example/page/app?uid=1";
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private UserInfo user;
	private ListView rows;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		user = CashApplication.getInstance().getUserInfo();
		user.setShareUrl(URL);
		user.setShareTitle("看新闻");
		user.setRule("http://news.example/page/rule");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		rows = open(main);
	}

	/**
	 * Opens the Me tab with a click and returns its list of entries.
	 */
	private static ListView open(MainActivity main) {
		main.findViewById(R.id.tab_me).performClick();
		return (ListView) main.findViewById(R.id.me_listview);
	}

	private String clickStarts(View v) {
		v.performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Clicks the list position without a view and returns the intent started, or null.
	 */
	private Intent row(int i) {
		rows.performItemClick(null, i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void showsEntriesAndOpensThem() {
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_userinfo).getVisibility());
		// Four rows while a share URL is set; the share row is at position 3.
		assertEquals(4, rows.getCount());
		assertEquals(LoginActivity.class.getName(), clickStarts(main.findViewById(R.id.tv_login)));
		assertEquals(LoginActivity.class.getName(), clickStarts(main.findViewById(R.id.iv_header_icon)));
		assertEquals(SettingsActivity.class.getName(), clickStarts(main.findViewById(R.id.iv_settings)));
		assertEquals(CollectActivity.class.getName(), row(0).getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), row(1).getComponent().getClassName());
		Intent help = row(2);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("积分说明", help.getStringExtra("title"));
		// The help row passes its title and the user's rule URL as extras.
		assertEquals("http://news.example/page/rule", help.getStringExtra("url"));
	}

	@Test
	public void loginChangeShowsProfileAndReloadsHomeAndRank() {
		// The rank tab is opened first so its fragment exists and has loaded before login changes.
		main.findViewById(R.id.tab_rank).performClick();
		ListView home = (ListView) main.findViewById(R.id.news_listview);
		View rank = main.getFragmentManager().getFragments().get(2).getView(); // added after the Me tab
		TestUtil.waitFor(() -> HomeFragmentTest.count(home) == 10 && rank.findViewById(R.id.refresh_layout).isShown());
		open(main);
		user.setName("小王");
		user.setPoint("120");
		user.setLogin(true);
		// The header reads the user again on resume, so the changed fields appear only after pause
		// and resume.
		controller.pause().resume();
		assertEquals("小王", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("积分：120", ((TextView) main.findViewById(R.id.tv_points)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
		TestUtil.waitFor(() -> NewsServer.lastRequest("article/index").optInt("isLogin") == 1
				&& NewsServer.lastRequest("rank/index").optInt("isLogin") == 1);
		// Once logged in, the header icon opens the profile editor instead of the login screen.
		assertEquals(UserInfoEditActivity.class.getName(), clickStarts(main.findViewById(R.id.iv_header_icon)));
		JSONObject last = NewsServer.lastRequest("article/index");
		controller.pause().resume(); // no change, no reload
		user.setLogin(false);
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
		TestUtil.waitFor(() -> NewsServer.lastRequest("article/index").optInt("isLogin") == 0);
		// Logging out triggers a fresh home request with isLogin 0, a different object from the
		// one kept before.
		assertNotSame(last, NewsServer.lastRequest("article/index"));
	}

	private Dialog share(int target) {
		rows.performItemClick(null, 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SharedAppDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(target).performClick();
		assertFalse(dialog.isShowing());
		return dialog;
	}

	@Test
	public void shareAppRowSharesOrCopiesLink() {
		share(R.id.share_to_link);
		ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the share title, a newline and the URL.
		assertEquals("看新闻\n" + URL, cb.getText().toString());
		assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		share(R.id.share_to_weixin);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// The shadow starts this intent without checking that its package is installed, so it is
		// recorded; the shared text ends with the URL.
		share(R.id.share_to_qq);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL));
		share(R.id.share_cancel);
		// Cancel only closes the dialog and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// without a share URL there is no share row
		user.setShareUrl("");
		// A new MainActivity built with an empty share URL shows three rows.
		assertEquals(3, open(Robolectric.buildActivity(MainActivity.class).setup().get()).getCount());
	}
}
