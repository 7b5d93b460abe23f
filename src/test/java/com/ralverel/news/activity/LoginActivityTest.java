/*
 * Drives LoginActivity against the stub server: a phone is typed, a code is requested, and the
 * code the server recorded for that phone is typed back before logging in. The static helpers
 * sendCode, login and user are shared with other tests in the package that need a logged-in user.
 * Checks cover the fields filled into the app's UserInfo after login, how the two buttons enable
 * as input changes, the send-code countdown and a wrong code.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.model.UserInfo;
import com.ralverel.stub.NewsServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * A number the screen accepts; the button test shows that one beginning 128 is refused.
	 */
	static final String PHONE = "13812345678";
	LoginActivity a;
	EditText phone, code;
	TextView send, login;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		phone = a.findViewById(R.id.et_input_phone);
		code = a.findViewById(R.id.et_input_vcode);
		send = a.findViewById(R.id.tv_get_vcode);
		login = a.findViewById(R.id.tv_login);
	}

	/** Types the phone and sends a code on the screen; returns the code the server sent. */
	static String sendCode(LoginActivity a, String p) {
		EditText phone = a.findViewById(R.id.et_input_phone);
		phone.setText(p);
		a.findViewById(R.id.tv_get_vcode).performClick();
		// The phone field is disabled once the code request goes through, which is the point at
		// which NewsServer has a code for this phone.
		TestUtil.waitFor(() -> !phone.isEnabled());
		return NewsServer.codeFor(p);
	}

	/** Logs in with this phone through LoginActivity (also used by the other tests of the package). */
	static LoginActivity login(String p) {
		// Each login starts from a new temporary user's sign, as the app has one before anyone
		// logs in.
		TestUtil.newUser();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_input_vcode)).setText(sendCode(a, p));
		a.findViewById(R.id.tv_login).performClick();
		// Finishing marks a successful login; the wrong-code test shows the screen staying open
		// otherwise.
		TestUtil.waitFor(a::isFinishing);
		return a;
	}

	static UserInfo user() {
		return CashApplication.getInstance().getUserInfo();
	}

	@Test
	public void phoneLoginFillsUserInfoAndFinishes() {
		login(PHONE);
		JSONObject q = NewsServer.lastRequest("user/PhoneLogin");
		assertEquals(PHONE, q.optString("phone"));
		UserInfo u = user();
		assertTrue(u.isLogin());
		assertEquals(u.getSign(), NewsServer.lastRequest("user/info").optString("sign"));
		assertEquals(PHONE, u.getPhone());
		assertEquals("用户5678", u.getName());
		assertEquals("男", u.getSex());
		assertEquals("http://news.example/page/infringement", u.getInfringemen());
		assertFalse(u.isBind_sina());

		// After the server binds the account, a second login reports the bind flag as set, so it
		// is read from the login replies and not kept from the first login.
		NewsServer.bindSina(PHONE);
		login(PHONE);
		assertTrue(user().isBind_sina());
		assertFalse(user().isBind_qq());
	}

	@Test
	public void buttonsFollowInputAndCountdownEnds() {
		phone.setText("12812345678");
		code.setText("1234");
		assertFalse(send.isEnabled());
		assertFalse(login.isEnabled());
		phone.setText(PHONE);
		assertTrue(send.isEnabled());
		assertTrue(login.isEnabled());
		code.setText("");
		assertFalse(login.isEnabled());

		sendCode(a, PHONE);
		// Right after sending, the button shows 59s; 30 s of looper time leaves 29 or 30 depending
		// on where a tick falls, and another 30 s ends the countdown, re-enabling the button with
		// the retry text.
		assertEquals("59s", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(send.getText().toString().matches("(29|30)s"));
		assertFalse(send.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取", send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void wrongCodeShowsToastAndEnablesLoginAgain() {
		code.setText(sendCode(a, PHONE) + "0");
		login.performClick();
		// The login button is disabled while the request runs and enabled again when the error
		// returns, so a wrong code can be retried.
		assertFalse(login.isEnabled());
		TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isEnabled());
		assertFalse(user().isLogin());
		assertFalse(a.isFinishing());
	}
}
