package com.ralverel.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralverel.news.application.CashApplication;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.JsonConstants;
import com.ralverel.news.json.RequestUtils;

import org.json.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared test helper. Requests run on background threads and post their results to the main looper, which
 * Robolectric's paused looper only runs when it is idled.
 */
public class TestUtil {

	/** Idles the main looper in 100 ms steps until cond is true; fails after about 10 s. */
	public static void waitFor(Callable<Boolean> cond) {
		// Ten-second deadline overall, counted from the first idle.
		long end = System.currentTimeMillis() + 10000;
		try {
			do {
				// Posted results only run when the paused main looper is idled; the short sleep
				// gives the request threads time between idles.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				// A null result from cond counts as not met.
				if (Boolean.TRUE.equals(cond.call())) return;
			} while (System.currentTimeMillis() < end);
		} catch (RuntimeException | Error e) {
			// Assertion errors thrown by cond or by callbacks run during idling pass through
			// unchanged, so the failing check is what gets reported.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("waitFor: condition not met within 10 s");
	}

	/** Gets a temporary user through the app's RequestUtils, as the splash does, and makes it the current user. */
	public static String newUser() {
		final String[] sign = new String[1];
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.url_user_temporary, new ResponseListener() {
			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				sign[0] = responseJsonObject.optString("sign");
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// Any non-null value ends the wait, so an error stops it at once instead of
				// running into the timeout.
				sign[0] = "";
			}
		});
		waitFor(() -> sign[0] != null);
		CashApplication.getInstance().getUserInfo().setSign(sign[0]);
		return sign[0];
	}
}
