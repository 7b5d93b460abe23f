/*
 * Tests the message list, which is read from a JSON array cached in the app's settings under a key
 * built from the user's sign. setUp fills the cache the way the splash does and waits for three
 * entries before opening the screen. A tap marks a message read both on screen and in the cache, a
 * long press opens a popup whose delete entry removes the row and rewrites the cache, and an empty
 * or absent cache shows the empty text.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.json.JsonUtils;
import com.ralverel.news.model.MessageInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	private String key;
	private Activity a;
	private ListView lv;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		// The key ends in the new user's sign, so the cache starts empty until updateMessage fills
		// it.
		key = "message_cache_" + TestUtil.newUser();
		JsonUtils.updateMessage(CashApplication.getInstance()); // as the splash does
		// updateMessage writes the cache in the background; opening the activity before all three
		// entries are stored would show a shorter list.
		TestUtil.waitFor(() -> cache().length() == 3);
		a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		lv = a.findViewById(R.id.lv_message);
		shadowOf(lv).populateItems();
	}

	private JSONArray cache() throws Exception {
		String s = ConfigUtil.getString(CashApplication.getInstance(), key);
		// An empty string counts as an empty array, so cache() works before anything is written
		// and after a test stores "".
		return new JSONArray(s.isEmpty() ? "[]" : s);
	}

	private View dot(int row) {
		return lv.getChildAt(row).findViewById(R.id.message_unread);
	}

	private Intent tap(int row) {
		shadowOf(lv).performItemClick(row);
		return shadowOf(a).getNextStartedActivity();
	}

	private void delete(int row) {
		// Calls the long-click listener directly with the row as both position and id, then finds
		// the popup it showed through the application shadow.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView item = (TextView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals(a.getString(R.string.delete), item.getText().toString());
		item.performClick();
		// Clicking delete must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void tapMarksReadOnceAndOpensDetail() throws Exception {
		assertEquals(3, lv.getCount());
		assertEquals("今日热点", ((TextView) lv.getChildAt(0).findViewById(R.id.message_title)).getText().toString());
		assertEquals(View.VISIBLE, dot(0).getVisibility());

		Intent detail = tap(0);
		shadowOf(lv).populateItems();
		// Only the tapped row loses its unread dot; the cache is written in the background, so its
		// read flag is awaited while the second entry stays 0.
		assertEquals(View.GONE, dot(0).getVisibility());
		assertEquals(View.VISIBLE, dot(1).getVisibility());
		TestUtil.waitFor(() -> cache().getJSONObject(0).optInt("read") == 1);
		assertEquals(0, cache().getJSONObject(1).optInt("read"));

		Activity d = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		assertEquals("今日热点", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("今日热点新闻已更新，快去首页看看吧。", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());

		// a second tap keeps it read and opens the detail again
		MessageInfo again = (MessageInfo) tap(0).getSerializableExtra("messageInfo");
		// The item sent to the detail on a second tap still has read set to 1.
		assertEquals(1, again.getRead());
		shadowOf(lv).populateItems();
		assertEquals(View.GONE, dot(0).getVisibility());
	}

	@Test
	public void longPressDeleteRewritesCacheUntilEmpty() throws Exception {
		delete(1);
		assertEquals(2, lv.getCount());
		TestUtil.waitFor(() -> cache().length() == 2);
		// The two remaining entries keep their order, id 3 then id 1, so the cache is the list
		// minus the deleted row.
		assertEquals(3, cache().getJSONObject(0).optInt("id"));
		assertEquals(1, cache().getJSONObject(1).optInt("id"));

		// Rows are laid out again after each delete so getChildAt(0) is a current view for the
		// next long press.
		shadowOf(lv).populateItems();
		delete(0);
		TestUtil.waitFor(() -> cache().length() == 1);
		shadowOf(lv).populateItems();
		delete(0);
		TextView empty = a.findViewById(R.id.tv_reload);
		// Removing the last row switches to the empty text at once, before the cache write is
		// awaited.
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(a.getString(R.string.message_empty), empty.getText().toString());
		TestUtil.waitFor(() -> cache().length() == 0);

		// a fresh open shows no deleted message, but the empty text
		assertShowsEmptyText(Robolectric.buildActivity(MessageActivity.class).setup().get());
	}

	@Test
	public void noCacheOrEmptyListShowsEmptyText() {
		// "" stands for no cache and "[]" for an empty one; each must give the empty text, not an
		// empty list.
		for (String cache : new String[] {"", "[]"}) {
			ConfigUtil.setString(RuntimeEnvironment.getApplication(), key, cache);
			assertShowsEmptyText(Robolectric.buildActivity(MessageActivity.class).setup().get());
		}
	}

	private static void assertShowsEmptyText(Activity b) {
		assertEquals(View.GONE, b.findViewById(R.id.lv_message).getVisibility());
		TextView empty = b.findViewById(R.id.tv_reload);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(b.getString(R.string.message_empty), empty.getText().toString());
	}
}
