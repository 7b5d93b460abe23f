/*
 * Exercises the collection screen against the stub news server: each test starts the server,
 * clears it and gets a fresh temporary user, then collects articles through the same request the
 * app uses before building CollectActivity. Replies arrive through the main looper, so every check
 * that depends on one goes through TestUtil.waitFor, which idles the looper until the condition
 * holds. One test follows the list, a row tap into the detail screen and the result coming back
 * for that row; the other follows the empty text, a server error and a reload.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.JsonConstants;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.stub.NewsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
	/**
	 * Sign of the user made in setUp, kept so the second test can restore it after switching the
	 * current user to an unknown sign.
	 */
	private String sign;

	@Before
	public void setUp() {
		NewsServer.start();
		// reset comes before newUser because after a reset the server no longer knows earlier
		// users, so a user made first would be unknown.
		NewsServer.reset();
		sign = TestUtil.newUser();
	}

	/** Collects an article through RequestUtils, as NewsInfoAdapter does. */
	private void collect(int id) {
		// A one-element array lets the anonymous listener set a flag that the waiting lambda
		// reads, since captured locals must be effectively final.
		final boolean[] done = new boolean[1];
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", 1);
		params.put("collect", 1);
		// collect 1 adds the article; the detail test shows 0 for taking it back out.
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.url_collection_collect, params, new ResponseListener() {
			public void onSucceed(JSONObject o) { done[0] = true; }
			// The listener runs while waitFor idles the main looper, so the AssertionError from
			// fail comes out through waitFor at once instead of after a 10 s timeout.
			public void onError(int code, String msg) { fail(msg); }
		});
		TestUtil.waitFor(() -> done[0]);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void collectedNewsShownOpenedAndRowUpdatedOnReturn() {
		collect(3);
		collect(7);
		// The list stays hidden until the reply to the list request arrives, so the test waits for
		// it to become visible before counting rows.
		Activity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_collect);
		TestUtil.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(2, lv.getCount());
		// populateItems lays out the adapter's rows so getChildAt returns real row views.
		shadowOf(lv).populateItems();
		NewsInfo first = (NewsInfo) lv.getItemAtPosition(0);
		assertEquals(7, first.getId()); // newest collect first
		assertEquals(first.getTitle(), text(lv.getChildAt(0), R.id.news_title));

		// Row 1 is article 3, the earlier collect; the intent carries the row position as "index"
		// so the detail can hand the item back for that row.
		shadowOf(lv).performItemClick(1);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsInfoDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index", -1));
		NewsInfo opened = (NewsInfo) started.getSerializableExtra("newsInfo");
		assertEquals(3, opened.getId());

		// the detail hands back the changed item (as after a comment) under the same index
		opened.setComment_num(42);
		// The returned item replaces the one at index 1; the rows are laid out again so the
		// comment text shows 42.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("index", 1).putExtra("newsInfo", opened));
		shadowOf(lv).populateItems();
		assertEquals("42评论", text(lv.getChildAt(1), R.id.news_comment));
	}

	@Test
	public void emptyListAndErrorWithReload() {
		// With no collects the screen shows the empty message in the reload view and keeps the
		// list gone.
		Activity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		TextView reload = a.findViewById(R.id.tv_reload);
		ListView lv = a.findViewById(R.id.lv_collect);
		TestUtil.waitFor(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.collect_empty), reload.getText().toString());
		assertEquals(View.GONE, lv.getVisibility());

		// An unknown sign makes the reload fail; its error text goes into the same reload view and
		// the progress bar is hidden again.
		CashApplication.getInstance().getUserInfo().setSign("unknown");
		reload.performClick();
		TestUtil.waitFor(() -> reload.getText().toString().contains("用户不存在"));
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.load_progressbar).getVisibility());

		// With the real sign back and one article collected, the next reload succeeds: one row,
		// and the loading layout hidden.
		CashApplication.getInstance().getUserInfo().setSign(sign);
		collect(5);
		reload.performClick();
		TestUtil.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(1, lv.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.ll_load).getVisibility());
	}
}
