/*
 * Runs unit checks with the Robolectric application context on small helpers and models. The
 * checks cover phone number checks and masking, int-backed like and collect flags, ordering times
 * and splitting durations, choosing a browser intent for a download, storing bad ids, and null
 * input to the bitmap serializer. Each test is independent, apart from the stored state that
 * DeviceUtils keeps in the shared context.
 */
package com.ralverel.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.model.TimeInfo;
import com.ralverel.news.view.PhoneTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void phoneNumbersAreCheckedAndMasked() {
		assertTrue(PhoneUtils.isMobileNumber("13812345678"));
		// A number starting with 12 is rejected, and so is one with only 10 digits.
		assertFalse(PhoneUtils.isMobileNumber("12812345678"));
		assertFalse(PhoneUtils.isMobileNumber("1381234567"));
		assertFalse(PhoneUtils.isMobileNumber(null));
		PhoneTextView view = new PhoneTextView(context);
		view.setText("13812345678");
		// The middle four digits are masked: 138 + **** + 5678. Text that is not a phone number is
		// shown unchanged.
		assertEquals("138****5678", view.getText().toString());
		view.setText("未绑定");
		assertEquals("未绑定", view.getText().toString());
	}

	@Test
	public void likeAndCollectFollowTheirIntFields() {
		NewsInfo newsInfo = new NewsInfo();
		// Only the value 1 counts as liked, so 2 reads as false. setLike(true) writes 1, and
		// setCollect(false) writes 0.
		newsInfo.setIs_like(2);
		assertFalse(newsInfo.isLike());
		newsInfo.setLike(true);
		assertEquals(1, newsInfo.getIs_like());
		newsInfo.setIs_collect(1);
		assertTrue(newsInfo.isCollect());
		newsInfo.setCollect(false);
		assertEquals(0, newsInfo.getIs_collect());
	}

	@Test
	public void timesSortNewestFirstAndDurationsSplit() {
		List<TimeInfo> list = new ArrayList<TimeInfo>();
		for (long t : new long[] { 5, 9, 1 }) {
			TimeInfo info = new TimeInfo();
			info.time = t;
			list.add(info);
		}
		// The comparator sorts newest first, so 5, 9, 1 becomes 9, 5, 1.
		Collections.sort(list, new TimeComparator());
		assertEquals(9, list.get(0).time);
		assertEquals(1, list.get(2).time);
		// 3723000 ms is 3723 s, which splits into 1 h (3600 s) + 2 min (120 s) + 3 s.
		assertEquals("1时2分3秒", DateUtils.getDifference(3723000));
		assertEquals("0时0分0秒", DateUtils.getDifference(0));
	}

	@Test
	public void downloadsGoToAKnownBrowserFirst() {
		// An empty URL gives null. When no browser resolves, the intent only carries the URL and
		// has no component.
		assertEquals(null, BrowserUtils.getBrowserIntent(context, ""));
		Intent plain = BrowserUtils.getBrowserIntent(context, "http://news.example/download/news.apk");
		assertEquals(Uri.parse("http://news.example/download/news.apk"), plain.getData());
		assertEquals(null, plain.getComponent());

		// The resolve infos are registered for this intent shape (VIEW, BROWSABLE and DEFAULT, an
		// http data URI). BrowserUtils has to query the package manager with a matching intent to
		// find them.
		Intent probe = new Intent(Intent.ACTION_VIEW);
		probe.addCategory("android.intent.category.BROWSABLE");
		probe.addCategory(Intent.CATEGORY_DEFAULT);
		probe.setDataAndType(Uri.parse("http://"), null);
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(probe, browser("com.other.viewer"));
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(probe, browser("org.mozilla.firefox"));
		Intent intent = BrowserUtils.getBrowserIntent(context, "http://news.example/download/news.apk");
		// Firefox is chosen even though it was registered second, so the pick does not simply take
		// the first result of the query.
		assertEquals("org.mozilla.firefox", intent.getComponent().getPackageName());
	}

	private ResolveInfo browser(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}

	@Test
	public void deviceSignsAreKeptAndBadIdsNotRepeated() {
		// Both calls return true, including the second call on the same context.
		assertTrue(DeviceUtils.checkDevice(context));
		assertTrue(DeviceUtils.checkDevice(context));
		DeviceUtils.setBadIds(context, "7");
		DeviceUtils.setBadIds(context, "8");
		DeviceUtils.setBadIds(context, "7");
		// Adding 7 a second time does not add it again, and the ids are joined with commas in the
		// order they were first added.
		assertEquals("7,8", DeviceUtils.getBadIds(context));
	}

	@Test
	public void missingIconBytesGiveTheDefaultIcon() {
		// Null bytes still give a non-null bitmap, while a null bitmap gives null bytes.
		assertNotNull(BitmapSerializableUitl.getBitmap(context, null));
		assertEquals(null, BitmapSerializableUitl.getBytes(null));
	}
}
