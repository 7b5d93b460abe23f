/*
 * Runs the app under Robolectric on a 360x640dp screen at xxhdpi, which is 1080x1920 pixels. It
 * starts NewsServer, sets up WelcomeActivity, waits for it to start MainActivity, and then builds
 * MainActivity from that same intent. Once the home list's adapter has rows, it prints their
 * titles and lays out the window. It then waits about 1.5 s for cover images, lays out again, and
 * draws the window into a PNG under target.
 */
package com.ralverel.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralverel.news.activity.WelcomeActivity;
import com.ralverel.news.adapter.NewsInfoAdapter;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.stub.NewsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program (mvn -B -q test -Dtest=AppLauncher): runs the stand-in news server, launches the splash
 * screen, follows it to MainActivity, prints the home list and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		NewsServer.start();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A one-element array lets the lambda keep the intent it finds.
		final Intent[] next = new Intent[1];
		// temporary user, user info, then MainActivity after the 2 s splash
		TestUtil.waitFor(() -> {
			// Each call takes the next recorded intent off the queue, so intents for other
			// activities are passed over on later polls.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
				next[0] = intent;
			}
			return next[0] != null;
		});
		// The start is only recorded, not carried out, so MainActivity is built here with the
		// intent that was recorded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.news_listview);
		// adapter returns null until the list has an adapter, so this waits for an adapter with at
		// least one row.
		TestUtil.waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0);

		System.out.println("首页新闻:");
		for (NewsInfo newsInfo : adapter(list).getList()) {
			System.out.println(newsInfo.getTitle());
		}

		View decor = main.getWindow().getDecorView();
		// Measuring and laying out at exactly 1080x1920 makes the window match the bitmap it is
		// drawn into.
		layout(decor);
		// let the cover images arrive
		final long until = System.currentTimeMillis() + 1500;
		TestUtil.waitFor(() -> System.currentTimeMillis() > until);
		// Laying out again gives views that changed when the images arrived their final sizes
		// before drawing.
		layout(decor);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/screenshot.png");
	}

	private static NewsInfoAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// When the list has header or footer views it wraps the adapter, so the wrapper is removed
		// to reach NewsInfoAdapter.
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return (NewsInfoAdapter) adapter;
	}

	private static void layout(View decor) {
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
	}
}
