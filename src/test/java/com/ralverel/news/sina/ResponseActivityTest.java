/*
 * Tests how ResponseActivity handles the Weibo result code passed in the _weibo_resp_errcode
 * extra. Code 0 shows a success toast and reports the stored last_share_id to forward/report.
 * Codes 1 and 2 show a cancel or failure toast and send no report. CustomEventCommitTest also uses
 * respond.
 */
package com.ralverel.news.sina;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the Weibo share result handed back in the intent. */
@RunWith(RobolectricTestRunner.class)
public class ResponseActivityTest {

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
	}

	/** The activity as Weibo starts it with the result; it must have finished. */
	public static void respond(int errCode) {
		Intent intent = new Intent(CashApplication.getInstance(), ResponseActivity.class).putExtra("_weibo_resp_errcode", errCode);
		assertTrue(Robolectric.buildActivity(ResponseActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void successToastsAndReportsLastShare() {
		// The stored id 7 has to arrive as the id of the forward/report request.
		ConfigUtil.setInt(CashApplication.getInstance(), "last_share_id", 7);
		respond(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		TestUtil.waitFor(() -> NewsServer.lastRequest("forward/report") != null);
		assertEquals(7, NewsServer.lastRequest("forward/report").optInt("id"));
	}

	@Test
	public void cancelAndFailOnlyToast() {
		respond(1);
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		respond(2);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		TestUtil.waitFor(() -> true);
		// The cancel and failure codes must not send a report, so forward/report has no last
		// request.
		assertNull(NewsServer.lastRequest("forward/report"));
	}
}
