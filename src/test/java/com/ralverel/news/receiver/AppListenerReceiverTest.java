/*
 * Checks that AppListenerReceiver.onReceive accepts a null intent and intents for an added or
 * removed package without throwing. It also checks that the manifest declares this receiver, and
 * no other receiver, for both actions.
 */
package com.ralverel.news.receiver;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListenerReceiverTest {

	@Test
	public void packageIntentsAreHandledAndTheReceiverIsDeclaredForThem() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppListenerReceiver r = new AppListenerReceiver();
		// A null intent must not throw.
		r.onReceive(ctx, null);
		for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED }) {
			Intent i = new Intent(action, Uri.parse("package:com.example.game"));
			r.onReceive(ctx, i);
			List<ResolveInfo> found = ctx.getPackageManager().queryBroadcastReceivers(i, 0);
			// Exactly one receiver must resolve, so a second receiver declared for these actions
			// would fail the test.
			assertEquals(1, found.size());
			assertEquals(AppListenerReceiver.class.getName(), found.get(0).activityInfo.name);
		}
	}
}
