/*
 * Runs the splash screen against the stub server and checks what it leaves behind: profile fields
 * on the application's UserInfo, and in config storage a message list under "message_cache_" plus
 * the sign and the highest message id under "message_max_id_" plus the sign. setUp holds the same
 * UserInfo object the splash fills in place, so the tests read it after the splash closes. The
 * splash helper waits until the screen finishes and returns the intent it started, or null.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralverel.news.MainActivity;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.fragment.HomeFragmentTest;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private UserInfo user;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		user = CashApplication.getInstance().getUserInfo();
	}

	/** Runs the splash until it closes; returns the activity it started, or null. */
	private Intent splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestUtil.waitFor(welcome::isFinishing);
		return shadowOf(welcome).getNextStartedActivity();
	}

	/**
	 * Parses the cache stored for the current sign, so it must run after the splash has set that
	 * sign.
	 */
	private JSONArray messages() throws Exception {
		return new JSONArray(ConfigUtil.getString(CashApplication.getInstance(), "message_cache_" + user.getSign()));
	}

	@Test
	public void makesUserLoadsInfoAndMessagesThenOpensMain() throws Exception {
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The profile request carried this object's sign, so the splash worked on the shared user
		// object.
		assertEquals(user.getSign(), NewsServer.lastRequest("user/info").getString("sign"));
		assertEquals("游客" + user.getUid(), user.getName());
		assertEquals("100", user.getPoint());
		assertEquals("http://news.example/page/rule", user.getRule());
		assertTrue(user.getShareUrl().endsWith("uid=" + user.getUid()));
		assertFalse(user.isLogin());
		// Messages are stored asynchronously and may arrive after the splash has closed, so the
		// test waits for a non-empty cache before counting.
		TestUtil.waitFor(() -> ConfigUtil.getString(CashApplication.getInstance(), "message_cache_" + user.getSign()).length() > 0);
		assertEquals(3, messages().length());
		// The stub returns three messages, and the highest id among them, 3, is stored.
		assertEquals(3, ConfigUtil.getInt(CashApplication.getInstance(), "message_max_id_" + user.getSign()));
	}

	@Test
	public void storedSignSkipsTemporaryUserAndNewMessagesGoBeforeCached() throws Exception {
		// A sign that is already stored makes the splash reuse it instead of creating a temporary
		// user.
		String sign = TestUtil.newUser();
		ConfigUtil.setString(CashApplication.getInstance(), "message_cache_" + sign, "[{\"id\":0,\"title\":\"旧消息\"}]");
		splash();
		assertEquals(sign, user.getSign());
		TestUtil.waitFor(() -> messages().length() == 4);
		// The three new messages come first with the newest, id 3, on top, and the cached one with
		// id 0 moves to index 3, for 4 in total.
		assertEquals(3, messages().getJSONObject(0).getInt("id"));
		assertEquals("旧消息", messages().getJSONObject(3).getString("title"));
	}

	@Test
	public void failures() throws Exception {
		// The old port is put back in the finally block so the second half of this test can reach
		// the stub again.
		String port = HomeFragmentTest.offline();
		try {
			// With no network the splash shows the retry toast and finishes without opening the
			// main screen.
			assertNull(splash());
			assertEquals("网络错误，点击重试", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// an unknown sign makes user/info fail: the splash still goes on, the profile stays empty
		user.setSign("unknown");
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
		// The failed profile request leaves fields such as the name null.
		assertNull(user.getName());
	}
}
