package com.ralverel.news.fragment;

import static com.ralverel.news.fragment.HomeFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.MainActivity;
import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.stub.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rank).performClick();
		// Fragment index 1 is taken to be the rank fragment, so a change in the order fragments
		// are added breaks this lookup.
		list = (ListView) main.getFragmentManager().getFragments().get(1).getView().findViewById(R.id.news_listview);
		// The first page holds 10 items, which is why page() is 1 at the start of each test.
		TestUtil.waitFor(() -> count(list) == 10);
	}

	private int page() {
		return NewsServer.lastRequest("rank/index").optInt("page");
	}

	@Test
	public void pagesUntilHasMoreIsZeroAndOpensDetail() {
		assertEquals(1, page());
		// Each scroll to the end fetches one more page of 10: page 2 brings the count to 20, and
		// page 3 brings it to 30.
		for (int n : new int[] { 20, 30 }) {
			scrollToEnd(list);
			TestUtil.waitFor(() -> count(list) == n);
		}
		assertEquals(3, page());
		// After page 3 the footer shows the no-more text and is disabled, so a further scroll
		// sends no request and the page stays at 3.
		TextView footer = footer(list);
		assertEquals("没有更多了", footer.getText().toString());
		assertFalse(footer.isEnabled());
		scrollToEnd(list);
		pause(500);
		assertEquals(3, page());

		// Clicking position 5 starts the detail screen for a result, with request code 10002 and
		// that item's NewsInfo.
		list.performItemClick(null, 5, 5);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10002, started.requestCode);
		assertEquals(item(list, 5).getId(), ((NewsInfo) started.intent.getSerializableExtra("newsInfo")).getId());
		NewsInfo back = new NewsInfo();
		back.setComment_num(77);
		// The result names index 5 and carries a NewsInfo with a comment count of 77, which the
		// list copies into item 5.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("index", 5).putExtra("newsInfo", back));
		assertEquals(77, item(list, 5).getComment_num());
	}

	@Test
	public void failedRefreshKeepsPageAndRefreshRestartsPaging() throws Exception {
		String port = offline();
		try {
			main.findViewById(R.id.tab_rank).performClick(); // second tap on the active tab refreshes
			TestUtil.waitFor(() -> footer(list).getVisibility() == View.VISIBLE);
		} finally {
			// Restoring the proxy port that offline() returned lets the later requests reach the
			// server again.
			System.setProperty("http.proxyPort", port);
		}
		// On failure the 10 loaded items stay and the footer offers a retry. Tapping it loads page
		// 2, and tapping the tab again goes back to page 1 with 10 items.
		assertEquals("网络错误，点击重试", footer(list).getText().toString());
		assertEquals(10, count(list));
		footer(list).performClick();
		TestUtil.waitFor(() -> count(list) == 20);
		assertEquals(2, page());
		main.findViewById(R.id.tab_rank).performClick();
		TestUtil.waitFor(() -> count(list) == 10);
		assertEquals(1, page());
		scrollToEnd(list);
		TestUtil.waitFor(() -> count(list) == 20);
		assertEquals(2, page());
	}
}
