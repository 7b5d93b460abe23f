/*
 * Robolectric tests of MainActivity's bottom tabs and back-key exit. setUp starts and resets
 * NewsServer, creates a user, builds the activity and waits for the first home request. The tests
 * then read the server's last request per path to see what each tap sent.
 */
package com.ralverel.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import com.ralverel.stub.NewsServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting here means every test begins after the home tab has sent its first article/index
		// request.
		TestUtil.waitFor(() -> NewsServer.lastRequest("article/index") != null);
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void tabsSwitchAndTappingTheActiveTabRefreshesIt() {
		List<Fragment> f = main.getFragmentManager().getFragments();
		// Only the home fragment is expected at start. The rank and me fragments appear after
		// their tabs are first tapped.
		assertEquals(1, f.size());
		tap(R.id.tab_rank);
		f = main.getFragmentManager().getFragments();
		assertTrue(f.get(0).isHidden());
		assertFalse(f.get(1).isHidden());
		int selected = main.getColor(R.color.banner_background);
		assertEquals(selected, ((TextView) main.findViewById(R.id.tab_rank)).getCurrentTextColor());
		assertNotEquals(selected, ((TextView) main.findViewById(R.id.tab_home)).getCurrentTextColor());
		TestUtil.waitFor(() -> NewsServer.lastRequest("rank/index") != null);
		JSONObject rank = NewsServer.lastRequest("rank/index");
		Fragment rankTab = f.get(1);
		// The second tap on the rank tab comes only after its refresh layout is shown.
		TestUtil.waitFor(() -> rankTab.getView().findViewById(R.id.refresh_layout).isShown());
		tap(R.id.tab_rank);
		// The check is by object identity, so any new request counts. Tapping the rank tab again
		// must reload from page 1.
		TestUtil.waitFor(() -> NewsServer.lastRequest("rank/index") != rank);
		assertEquals(1, NewsServer.lastRequest("rank/index").optInt("page"));

		tap(R.id.tab_home);
		assertFalse(f.get(0).isHidden());
		assertTrue(f.get(1).isHidden());
		JSONObject home = NewsServer.lastRequest("article/index");
		tap(R.id.tab_home);
		TestUtil.waitFor(() -> NewsServer.lastRequest("article/index") != home);
		// Tapping home again must send flag 2 and start 30.
		assertEquals(2, NewsServer.lastRequest("article/index").optInt("flag"));
		assertEquals(30, NewsServer.lastRequest("article/index").optInt("start"));

		tap(R.id.tab_me);
		f = main.getFragmentManager().getFragments();
		assertFalse(f.get(2).isHidden());
		assertTrue(f.get(0).isHidden());
	}

	@Test
	public void backKeyExitsOnlyOnSecondPressWithinTwoSeconds() {
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Three idle seconds pass the two-second window. The next press therefore only shows the
		// prompt again, and a third press right after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
