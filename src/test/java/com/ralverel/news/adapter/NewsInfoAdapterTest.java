/*
 * Exercises a home list row's like, comment and share controls and each target of the share
 * dialog, using a new user, the stub server and MainActivity. setUp takes the first item straight
 * from the NewsInfoAdapter wrapped in the list's HeaderViewListAdapter, so expected values come
 * from the same object the first row shows. App targets depend on the shadow package manager:
 * missing packages give a "not installed" toast and no intent, and so do intents no activity can
 * take once checkActivities is on. Otherwise an ACTION_SEND intent is started for that package.
 */
package com.ralverel.news.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.MainActivity;
import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.activity.NewsInfoDetailActivity;
import com.ralverel.news.activity.ReportActivity;
import com.ralverel.news.dialog.SharedDialog;
import com.ralverel.news.fragment.HomeFragment;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6 on the home list: the row's like/comment/share and the share dialog's targets. */
@RunWith(RobolectricTestRunner.class)
public class NewsInfoAdapterTest {
	private MainActivity main;
	private ListView list;
	private NewsInfo item;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.news_listview);
		// Rows are reached with getChildAt, so setUp waits until the list has laid out more than
		// one child.
		TestUtil.waitFor(() -> list.getChildCount() > 1);
		item = ((NewsInfoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList().get(0);
	}

	private View row(int id) {
		return list.getChildAt(0).findViewById(id);
	}

	private String likes() {
		return ((TextView) row(R.id.news_like)).getText().toString();
	}

	/**
	 * A target of 0 only opens the dialog; any other id is clicked in it.
	 */
	private Dialog share(int target) {
		row(R.id.news_share_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (target != 0) dialog.findViewById(target).performClick();
		return dialog;
	}

	/**
	 * Registers an empty package under the given name so the app's installed check finds it.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(main.getPackageManager()).installPackage(info);
	}

	@Test
	public void rowLikeCommentShare() {
		long n = item.getLike_num();
		row(R.id.news_like_layout).performClick();
		// The like control is disabled while its request runs, so the test waits until it is
		// enabled again and the count is n + 1.
		TestUtil.waitFor(() -> row(R.id.news_like_layout).isEnabled() && likes().equals(n + 1 + ""));
		assertEquals(item.getId(), NewsServer.lastRequest("like/like").optInt("id"));
		assertEquals(1, NewsServer.lastRequest("like/like").optInt("like"));
		row(R.id.news_like_layout).performClick();
		TestUtil.waitFor(() -> row(R.id.news_like_layout).isEnabled() && likes().equals(n + ""));
		// A second click undoes the like, sending like 0, and the count returns to n.
		assertEquals(0, NewsServer.lastRequest("like/like").optInt("like"));

		row(R.id.news_comment_layout).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewsInfoDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		// The detail screen is started for a result with HomeFragment.requestCode, so HomeFragment
		// can update the row when it returns.
		assertEquals(HomeFragment.requestCode, detail.requestCode);
		assertEquals(0, detail.intent.getIntExtra("index", -1));
		assertEquals(item.getId(), ((NewsInfo) detail.intent.getSerializableExtra("newsInfo")).getId());

		Dialog dialog = share(0);
		assertTrue(dialog instanceof SharedDialog && dialog.isShowing());
		assertEquals("收藏", ((TextView) dialog.findViewById(R.id.share_to_collect)).getText().toString());
		// Opening the dialog shows the item as not yet collected and stores its id under
		// "last_share_id".
		assertEquals(item.getId(), ConfigUtil.getInt(main, "last_share_id"));
	}

	@Test
	public void likeErrorKeepsRowUsable() {
		String n = likes();
		NewsServer.reset(); // the user's sign is unknown now: like/like answers an error
		row(R.id.news_like_layout).performClick();
		// The control is disabled at once and re-enabled after the error answer, with the count
		// unchanged.
		assertFalse(row(R.id.news_like_layout).isEnabled());
		TestUtil.waitFor(() -> row(R.id.news_like_layout).isEnabled());
		assertEquals(n, likes());
	}

	@Test
	public void shareTargets() {
		share(R.id.share_to_link);
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(item.getTitle() + "\n" + item.getShare_link(), clip.getText().toString());
		assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		share(R.id.share_to_weixin);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// Nothing is started when the package is missing.
		assertNull(shadowOf(main).getNextStartedActivity());
		install("com.tencent.mm");
		share(R.id.share_to_weixin);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		// This target sends the title, description and link, one per line.
		assertEquals(item.getTitle() + "\n" + item.getDesc() + "\n" + item.getShare_link(),
				send.getStringExtra(Intent.EXTRA_TEXT));
		share(R.id.share_to_friends); // moments: title and link only
		assertEquals(item.getTitle() + "\n" + item.getShare_link(),
				shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		share(R.id.share_to_report);
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(item.getId(), report.getIntExtra("artcleId", 0));
	}

	@Test
	public void notInstalledAndCollect() {
		share(R.id.share_to_sina);
		assertEquals("未安装新浪微博", ShadowToast.getTextOfLatestToast());
		install("com.sina.weibo");
		share(R.id.share_to_sina);
		assertEquals("com.sina.weibo", shadowOf(main).getNextStartedActivity().getPackage());
		// Intents that resolve to no activity are now refused, so starting the QQ share fails and
		// the not-installed toast shows.
		shadowOf(main.getApplication()).checkActivities(true); // no app takes the QQ intent
		share(R.id.share_to_qq);
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

		share(R.id.share_to_collect);
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Collecting sends collect 1; the reopened dialog then shows the collected label, and
		// clicking it un-collects with collect 0.
		assertEquals(1, NewsServer.lastRequest("collection/collect").optInt("collect"));
		assertEquals("已收藏", ((TextView) share(0).findViewById(R.id.share_to_collect)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_collect).performClick();
		TestUtil.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, NewsServer.lastRequest("collection/collect").optInt("collect"));

		// After the reset the server no longer knows the user's sign, so the collect request fails
		// with a toast.
		NewsServer.reset();
		share(R.id.share_to_collect);
		TestUtil.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
