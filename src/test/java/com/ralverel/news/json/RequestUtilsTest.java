/*
 * Tests RequestUtils.request against NewsServer. The listener stores its outcome in result: on
 * success, slot 0 holds the response object; on error, slot 0 holds the code and slot 1 the
 * message. Each test waits until slot 0 is set.
 */
package com.ralverel.news.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.utils.AesUtils;
import com.ralverel.stub.NewsServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty array.
	 */
	private final Object[] result = new Object[2];

	private ResponseListener listener() {
		return new ResponseListener() {
			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				result[0] = responseJsonObject;
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				result[0] = errorCode;
				result[1] = errorMsg;
			}
		};
	}

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
	}

	@Test
	public void encryptedRequestCarriesBaseAndOwnParameters() throws Exception {
		String text = "{\"title\":\"新闻 +/=\"}";
		// The text mixes non-ASCII characters with +, / and =, to check that an encrypt and
		// decrypt round trip gives back the same string.
		assertEquals(text, AesUtils.Decrypt(AesUtils.Encrypt(text)));

		String sign = TestUtil.newUser();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign", sign);
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.url_user_info, params, listener());
		TestUtil.waitFor(() -> result[0] != null);
		assertTrue(result[0] instanceof JSONObject);
		JSONObject sent = NewsServer.lastRequest("user/info");
		assertEquals(sign, sent.getString("sign"));
		// client_id 1001 and pl Android are added to the request next to the caller's own sign.
		assertEquals(1001, sent.getInt("client_id"));
		assertEquals("Android", sent.getString("pl"));
	}

	@Test
	public void errorCodeAndMessageReachOnError() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign", "no-such-sign");
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.url_user_info, params, listener());
		TestUtil.waitFor(() -> result[0] != null);
		// An unknown sign makes the server answer with code 1001, and both that code and a
		// non-empty message reach onError.
		assertEquals(1001, result[0]);
		assertTrue(((String) result[1]).length() > 0);
	}

	@Test
	public void failedHttpAnswerIsNetworkError() {
		// An unknown endpoint fails at the HTTP level, which is reported as code 500 with the
		// network_error string.
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.host + "/no/such/endpoint", listener());
		TestUtil.waitFor(() -> result[0] != null);
		assertEquals(500, result[0]);
		assertEquals(CashApplication.getInstance().getString(R.string.network_error), result[1]);
	}
}
