/*
 * Tests the report screen, opened with an article id in "artcleId": a row of the reason list must
 * be chosen before commit sends article/impeach with id, type and the typed text as describe.
 * Success shows a toast and finishes; no type shows a prompt and sends nothing; an error reply
 * keeps the screen open. A counter shows how many of 200 characters remain.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.stub.NewsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
	}

	private Activity open(int artcleId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("artcleId", artcleId);
		return Robolectric.buildActivity(ReportActivity.class, i).setup().get();
	}

	private void choose(Activity a, int row) {
		ListView lv = a.findViewById(R.id.lv_report);
		// Rows must be laid out before performItemClick can select one.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(row);
	}

	@Test
	public void reportWithTypeAndTextIsSentAndFinishes() throws Exception {
		Activity a = open(5);
		choose(a, 0); // 广告, type 1
		((EditText) a.findViewById(R.id.et_report)).setText("标题党");
		a.findViewById(R.id.banner_commit).performClick();
		TestUtil.waitFor(() -> a.isFinishing());
		JSONObject q = NewsServer.lastRequest("article/impeach");
		assertEquals(5, q.getInt("id"));
		assertEquals(1, q.getInt("type"));
		assertEquals("标题党", q.getString("describe"));
		assertEquals(a.getString(R.string.report_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noTypeSendsNothing() {
		Activity a = open(5);
		a.findViewById(R.id.banner_commit).performClick();
		TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.select_report_type), ShadowToast.getTextOfLatestToast());
		// No request was recorded, so commit without a type stopped before sending.
		assertNull(NewsServer.lastRequest("article/impeach"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void typeOtherIsSentAndAnErrorKeepsTheScreen() throws Exception {
		Activity a = open(999); // unknown article
		choose(a, 10); // 其他, type 0
		a.findViewById(R.id.banner_commit).performClick();
		TestUtil.waitFor(() -> "文章不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		// The error toast comes from the reply, and the request still carried type 0.
		assertEquals(0, NewsServer.lastRequest("article/impeach").getInt("type"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void remainingCharactersCounter() {
		Activity a = open(5);
		TextView size = a.findViewById(R.id.tv_size);
		EditText et = a.findViewById(R.id.et_report);
		assertEquals("200", size.getText().toString());
		et.setText("12345");
		// 200 - 5 = 195.
		assertEquals("195", size.getText().toString());
		// 215 characters pass the 200 limit, and the counter shows 0, not -15.
		et.setText(new String(new char[215]).replace('\0', 'x'));
		assertEquals("0", size.getText().toString());
	}
}
