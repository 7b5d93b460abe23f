/*
 * Collects article 5 for a new user by sending a collection/collect request directly. It then
 * opens the collect list and drives the share dialog of its single row: the collect label, link
 * copying, the report screen and un-collecting. The test waits for the stub server to record the
 * collect request before building the activity, so the list loads with the item already collected.
 */
package com.ralverel.news.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.activity.CollectActivity;
import com.ralverel.news.activity.ReportActivity;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.json.JsonConstants;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6 from the collect list: the share dialog's link, report and un-collect. */
@RunWith(RobolectricTestRunner.class)
public class CollectAdapterTest {

	/**
	 * Opens the share dialog from the first row and returns the newest dialog; the test opens it
	 * again before each action.
	 */
	private static Dialog share(ListView list) {
		list.getChildAt(0).findViewById(R.id.news_share).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shareFromCollectList() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", 5);
		params.put("type", 1);
		params.put("collect", 1);
		// No callback is given; completion is detected through the server's recorded request
		// instead.
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.url_collection_collect, params, null);
		TestUtil.waitFor(() -> NewsServer.lastRequest("collection/collect") != null);
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_collect);
		TestUtil.waitFor(() -> list.getChildCount() == 1);
		NewsInfo item = (NewsInfo) list.getAdapter().getItem(0);

		Dialog dialog = share(list);
		// Opening the dialog stores the row's article id, 5, under "last_share_id".
		assertEquals(5, ConfigUtil.getInt(activity, "last_share_id"));
		assertEquals("已收藏", ((TextView) dialog.findViewById(R.id.share_to_collect)).getText().toString());
		dialog.findViewById(R.id.share_to_link).performClick();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the title, a newline, then the share link.
		assertEquals(item.getTitle() + "\n" + item.getShare_link(), clip.getText().toString());
		share(list).findViewById(R.id.share_to_report).performClick();
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The extra key is "artcleId", spelled exactly as the report screen reads it.
		assertEquals(5, report.getIntExtra("artcleId", 0));

		share(list).findViewById(R.id.share_to_collect).performClick();
		TestUtil.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Un-collecting sends collect 0, and the row is removed from the list, leaving the adapter
		// empty.
		assertEquals(0, NewsServer.lastRequest("collection/collect").optInt("collect"));
		assertEquals(0, list.getAdapter().getCount());
	}
}
