/*
 * Tests changing the logged-in user's phone: setUp logs in with LoginActivityTest's phone, then
 * opens PhoneEditActivity. The first press of the next button checks the old and new numbers and
 * requests a code for the new one, which shows the code row and relabels the button; the next
 * press sends the code. Success finishes with RESULT_OK and updates UserInfo, while refused checks
 * and a wrong code keep the screen and the old phone.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneEditActivityTest {
	static final String OLD = LoginActivityTest.PHONE, NEW = "13912345678";
	PhoneEditActivity a;
	EditText old, neu, code;
	TextView next;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		LoginActivityTest.login(OLD);
		a = Robolectric.buildActivity(PhoneEditActivity.class).setup().get();
		old = a.findViewById(R.id.et_phone);
		neu = a.findViewById(R.id.et_new_phone);
		code = a.findViewById(R.id.et_vcode);
		next = a.findViewById(R.id.tv_setting_next);
	}

	void next(String oldPhone, String newPhone) {
		old.setText(oldPhone);
		neu.setText(newPhone);
		next.performClick();
	}

	void sendCode() {
		next(OLD, NEW);
		TestUtil.waitFor(() -> a.findViewById(R.id.ll_vcode).getVisibility() == View.VISIBLE);
	}

	@Test
	public void changePhoneWithCode() {
		sendCode();
		assertEquals("确定", next.getText().toString());
		code.setText(NewsServer.codeFor(NEW));
		next.performClick();
		TestUtil.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(NEW, LoginActivityTest.user().getPhone());
		JSONObject q = NewsServer.lastRequest("user/changePhone");
		assertEquals(OLD, q.optString("old_phone"));
		assertEquals(NEW, q.optString("new_phone"));
	}

	@Test
	public void checksBeforeAndAfterTheCode() {
		old.setText(OLD);
		neu.setText("1391234");
		// A seven-digit new number keeps the button disabled.
		assertFalse(next.isEnabled());
		next("13700000000", NEW);
		assertEquals("原手机号不正确", ShadowToast.getTextOfLatestToast());
		next(OLD, OLD);
		assertEquals("新手机号与原手机号相同", ShadowToast.getTextOfLatestToast());
		assertTrue(next.isEnabled());
		// Neither refused case reached the server, so no code exists yet for the new phone.
		assertNull(NewsServer.codeFor(NEW));

		sendCode();
		next.performClick();
		// An empty code is caught with a toast before any request.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		code.setText(NewsServer.codeFor(NEW) + "0");
		next.performClick();
		TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(next.isEnabled());
		assertFalse(a.isFinishing());
		// The failed change leaves the user logged in with the old phone.
		assertEquals(OLD, LoginActivityTest.user().getPhone());
		assertTrue(LoginActivityTest.user().isLogin());
	}
}
