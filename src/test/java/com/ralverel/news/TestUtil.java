package com.ralverel.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared test helper. Requests run on background threads and post their results to the main looper, which
 * Robolectric's paused looper only runs when it is idled.
 */
public class TestUtil {

	/** Idles the main looper in 100 ms steps until cond is true; fails after about 10 s. */
	public static void waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 10000;
		try {
			do {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				if (Boolean.TRUE.equals(cond.call())) return;
			} while (System.currentTimeMillis() < end);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("waitFor: condition not met within 10 s");
	}
}
