/*
 * Sends a successful Weibo share through ResponseActivityTest.respond, then reads the
 * MobclickAgent tag from ShadowLog. The agent writes its calls as log messages there, so the test
 * can check the analytics event and the flush that follows it.
 */
package com.ralverel.news.utils;

import static org.junit.Assert.*;

import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.sina.ResponseActivityTest;
import com.ralverel.stub.NewsServer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 21: a share reported by Weibo reaches the analytics agent as a page event, flushed at once. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventCommitTest {

	@Test
	public void shareEventReachesAgent() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		ConfigUtil.setInt(CashApplication.getInstance(), "last_share_id", 12);
		ResponseActivityTest.respond(0);
		// Only the message text of each log entry is kept, so the entries can be compared as plain
		// strings.
		List<String> agent = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
		// The event map carries share=12, taken from last_share_id. The flush has to be logged
		// after the event, so that the event is included in what is flushed.
		assertTrue(agent.toString(), agent.containsAll(Arrays.asList("onEvent EVENT_PAGE {share=12}", "flush")));
		assertTrue(agent.indexOf("flush") > agent.indexOf("onEvent EVENT_PAGE {share=12}"));
	}
}
