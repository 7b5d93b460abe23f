/*
 * Tests MainActivity's home news list against the stub server. It covers the first page of ten
 * newest articles, opening a detail and applying its result, pull-to-refresh, loading more on
 * scroll until none remain, network failures, and the cache written on exit. setUp builds the
 * activity with a new user and waits for 10 articles. Some static helpers are also used by other
 * test classes: offline breaks every request by pointing http.proxyPort at a closed port, and
 * returns the old value, which callers must put back in a finally block.
 */
package com.ralverel.news.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.MainActivity;
import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.activity.NewsInfoDetailActivity;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.news_listview);
		TestUtil.waitFor(() -> count(list) == 10);
	}

	/**
	 * Footer views are left out so that only loaded articles are counted.
	 */
	static int count(ListView l) {
		return l.getCount() - l.getFooterViewsCount();
	}

	static NewsInfo item(ListView l, int i) {
		return (NewsInfo) l.getItemAtPosition(i);
	}

	/** Lays the whole list out, so the footer is in view, and ends a scroll as the user would. */
	static void scrollToEnd(ListView l) {
		// The cast on the next line relies on the list itself implementing OnScrollListener; the
		// idle state is what triggers loading the next page.
		l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 1080, 200000);
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Points the app's proxy at a closed port (so every request fails); returns the old port. */
	public static String offline() throws Exception {
		String old = System.getProperty("http.proxyPort");
		// Port 0 asks for any free port; the socket is closed when the block ends, so connections
		// to that port are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		return old;
	}

	/**
	 * Polls through TestUtil.waitFor until the clock passes ms, giving any stray request time to
	 * reach the server.
	 */
	static void pause(long ms) {
		long until = System.currentTimeMillis() + ms;
		TestUtil.waitFor(() -> System.currentTimeMillis() > until);
	}

	static TextView footer(View root) {
		return (TextView) root.findViewById(R.id.footer_textview);
	}

	@Test
	public void showsNewestAndUpdatesRowAfterDetail() {
		// Newest first: the top article has id 30, and the toast reports 10 articles.
		assertEquals(30, item(list, 0).getId());
		assertEquals("为您更新了10条新闻", ShadowToast.getTextOfLatestToast());
		// Position 2 holds id 28 (30, 29, 28), and the same position is passed as the "index"
		// extra.
		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsInfoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("index", -1));
		assertEquals(28, ((NewsInfo) intent.getSerializableExtra("newsInfo")).getId());
		NewsInfo back = new NewsInfo(); // the detail screen's copy (in-process extras are not copied)
		back.setLike_num(999);
		// The result's index picks the row to replace, so row 2 now shows the returned like count
		// of 999.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("index", 2).putExtra("newsInfo", back));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("999", ((TextView) row.findViewById(R.id.news_like)).getText().toString());
	}

	@Test
	public void pullRefreshAddsNewerOnTopAndLoadMoreEndsWithNoMore() {
		HomeFragment home = (HomeFragment) main.getFragmentManager().getFragments().get(0);
		home.onRefresh();
		TestUtil.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject q = NewsServer.lastRequest("article/index");
		// A refresh sends flag 2 with the newest shown id, 30, as start; nothing newer exists yet,
		// so the no-more toast shows.
		assertEquals(2, q.optInt("flag"));
		assertEquals(30, q.optInt("start"));
		NewsServer.addArticle("新文章");
		home.onRefresh();
		// One added article makes 11 items, with the new one on top.
		TestUtil.waitFor(() -> count(list) == 11);
		assertEquals("新文章", item(list, 0).getTitle());
		assertEquals("为您更新了1条新闻", ShadowToast.getTextOfLatestToast());
		// Each scroll to the end loads ten older articles: 11 to 21 to 31.
		for (int n : new int[] { 21, 31 }) {
			scrollToEnd(list);
			TestUtil.waitFor(() -> count(list) == n);
		}
		q = NewsServer.lastRequest("article/index");
		assertEquals(1, q.optInt("flag"));
		// Load more sends flag 1 with the oldest id shown as start: after 21 items (ids 31 down to
		// 11) that is 11.
		assertEquals(11, q.optInt("start"));
		scrollToEnd(list);
		TextView footer = footer(list);
		TestUtil.waitFor(() -> footer.getVisibility() == View.VISIBLE);
		assertEquals("没有更多了", footer.getText().toString());
		// With nothing older left, the footer shows the no-more text and is disabled.
		assertFalse(footer.isEnabled());
		q = NewsServer.lastRequest("article/index");
		scrollToEnd(list);
		pause(500);
		// A further scroll sends no request, so the last recorded request is the same object.
		assertSame(q, NewsServer.lastRequest("article/index"));
	}

	@Test
	public void errorsShowToastFooterOrReloadScreen() throws Exception {
		String port = offline();
		MainActivity second;
		try {
			((HomeFragment) main.getFragmentManager().getFragments().get(0)).onRefresh();
			TestUtil.waitFor(() -> "网络错误，点击重试".equals(ShadowToast.getTextOfLatestToast()));
			// A failed refresh keeps the ten loaded articles.
			assertEquals(10, count(list));
			scrollToEnd(list);
			TestUtil.waitFor(() -> footer(list).getVisibility() == View.VISIBLE);
			assertEquals("网络错误，点击重试", footer(list).getText().toString());
			// A new screen whose first load fails shows the reload view instead of the list.
			second = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestUtil.waitFor(() -> second.findViewById(R.id.tv_reload).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Once the port is restored, clicking the error footer retries load more, bringing the
		// list to 20.
		footer(list).performClick();
		TestUtil.waitFor(() -> count(list) == 20);
		TextView reload = (TextView) second.findViewById(R.id.tv_reload);
		assertEquals("网络错误，点击重试", reload.getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.refresh_layout).getVisibility());
		reload.performClick();
		ListView list2 = (ListView) second.findViewById(R.id.news_listview);
		TestUtil.waitFor(() -> count(list2) == 10);
		// A successful reload fills the new screen's list and hides the loading view.
		assertEquals(View.GONE, second.findViewById(R.id.ll_load).getVisibility());
	}

	@Test
	public void exitCachesTenNewestAndReopenShowsThemWithoutRequest() {
		scrollToEnd(list);
		TestUtil.waitFor(() -> count(list) == 20);
		JSONObject last = NewsServer.lastRequest("article/index");
		String key = "news_cache_json_" + CashApplication.getInstance().getUserInfo().getSign();
		// Destroying the activity writes the cache under "news_cache_json_" plus the sign.
		controller.pause().stop().destroy();
		TestUtil.waitFor(() -> !ConfigUtil.getString(main, key).isEmpty());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.news_listview);
		assertEquals(10, count(list2));
		// The cache holds only the ten newest of the 20 loaded, starting with id 30, and reopening
		// sends no article request.
		assertEquals(30, item(list2, 0).getId());
		assertSame(last, NewsServer.lastRequest("article/index"));
	}
}
