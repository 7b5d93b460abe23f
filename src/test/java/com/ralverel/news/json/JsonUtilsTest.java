/*
 * Tests JsonUtils.updateMessage, which keeps one message cache and one max id per user sign in
 * ConfigUtil. It sends the stored max id to myMessage/list and puts the newer messages in front of
 * the cached ones. The max id is raised to the newest id received. A second user starts from 0 and
 * has its own keys.
 */
package com.ralverel.news.json;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
	private Context ctx;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		ctx = CashApplication.getInstance();
	}

	@Test
	public void onlyMessagesAboveTheUsersMaxIdAreFetchedAndPutInFront() throws Exception {
		String sign = TestUtil.newUser();
		// the cache already holds message 1, read
		ConfigUtil.setInt(ctx, "message_max_id_" + sign, 1);
		ConfigUtil.setString(ctx, "message_cache_" + sign, "[{\"id\":1,\"title\":\"t\",\"content\":\"c\",\"time\":1,\"read\":1}]");
		JsonUtils.updateMessage(ctx);
		TestUtil.waitFor(() -> ConfigUtil.getString(ctx, "message_cache_" + sign).contains("\"id\":3"));
		assertEquals(3, ConfigUtil.getInt(ctx, "message_max_id_" + sign));
		// The request sends the stored max id, here 1.
		assertEquals(1, NewsServer.lastRequest("myMessage/list").getInt("id"));
		JSONArray cache = new JSONArray(ConfigUtil.getString(ctx, "message_cache_" + sign));
		assertEquals(3, cache.length());
		// The new messages come newest first (3, then 2), ahead of the old message 1, which keeps
		// its read flag. New entries have no read field, so optInt gives 0.
		assertEquals(3, cache.getJSONObject(0).getInt("id"));
		assertEquals(2, cache.getJSONObject(1).getInt("id"));
		assertEquals(1, cache.getJSONObject(2).getInt("read"));
		assertEquals(0, cache.getJSONObject(0).optInt("read"));

		// nothing newer: the max id is sent and the cache stays as it was
		String before = ConfigUtil.getString(ctx, "message_cache_" + sign);
		JsonUtils.updateMessage(ctx);
		TestUtil.waitFor(() -> NewsServer.lastRequest("myMessage/list").getInt("id") == 3);
		// The wait above only proves that the request was sent, so the pause gives any cache write
		// time to happen before the comparison.
		Thread.sleep(300);
		assertEquals(before, ConfigUtil.getString(ctx, "message_cache_" + sign));

		// another user's max id is its own: it starts from 0
		String other = TestUtil.newUser();
		JsonUtils.updateMessage(ctx);
		TestUtil.waitFor(() -> !ConfigUtil.getString(ctx, "message_cache_" + other).isEmpty());
		assertEquals(3, ConfigUtil.getInt(ctx, "message_max_id_" + other));
		assertEquals(0, NewsServer.lastRequest("myMessage/list").getInt("id"));
		assertEquals(3, new JSONArray(ConfigUtil.getString(ctx, "message_cache_" + other)).length());
		assertEquals(before, ConfigUtil.getString(ctx, "message_cache_" + sign));
	}
}
