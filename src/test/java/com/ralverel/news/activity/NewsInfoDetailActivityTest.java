/*
 * Tests the article detail screen against the stub server. setUp fetches the newest article, opens
 * NewsInfoDetailActivity with it at list position 4 and takes the shadow of its WebView. The bar
 * buttons do not act on their own: a click evaluates jsBridge_share() in the page, and the page's
 * script answers through the JSBridge interface with the article's state, after which the screen
 * shows a dialog or sends a like; tap() plays the script's part. Each change to like, comment or
 * collect comes back in the activity result under the same index, checked by result(). Other
 * checks cover share targets, image and download links, bridge calls from an outside page, and
 * error toasts.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.dialog.CommentDialog;
import com.ralverel.news.dialog.SharedDialog;
import com.ralverel.news.http.CustomHttpClient;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.JsonConstants;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.stub.NewsServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 7 (detail page, JS bridge, like, comment, collect, downloads) and the detail's share targets (job 6). */
@RunWith(RobolectricTestRunner.class)
public class NewsInfoDetailActivityTest {
	private NewsInfo news;
	private NewsInfoDetailActivity activity;
	private ShadowWebView web;
	private long likes, comments; // before the activity changes the NewsInfo it was given

	/** The newest article as the app gets it from article/index. */
	static NewsInfo news() {
		final NewsInfo[] got = new NewsInfo[1];
		HashMap<String, Object> params = new HashMap<String, Object>();
		// size 1 asks for a single article; the first entry of "list" is parsed into a NewsInfo
		// with Gson.
		params.put("flag", 2);
		params.put("size", 1);
		RequestUtils.request(CashApplication.getInstance(), JsonConstants.url_article_index, params, new ResponseListener() {
			public void onSucceed(JSONObject data) {
				got[0] = new Gson().fromJson(data.optJSONArray("list").optJSONObject(0).toString(), NewsInfo.class);
			}

			// Errors are ignored, so a failed request ends in waitFor's 10 s timeout.
			public void onError(int errorCode, String errorMsg) {
			}
		});
		TestUtil.waitFor(() -> got[0] != null);
		return got[0];
	}

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		news = news();
		likes = news.getLike_num();
		comments = news.getComment_num();
		Intent intent = new Intent(CashApplication.getInstance(), NewsInfoDetailActivity.class);
		activity = Robolectric.buildActivity(NewsInfoDetailActivity.class,
				intent.putExtra("newsInfo", news).putExtra("index", 4)).setup().get();
		web = shadowOf((WebView) activity.findViewById(R.id.chrome_webView));
	}

	private NewsInfoDetailActivity.JSBridge bridge() {
		return (NewsInfoDetailActivity.JSBridge) web.getJavascriptInterface("JSBridge");
	}

	/**
	 * Taps a bar button (runs jsBridge_share()), answers as the page's script does, on the WebView's bridge
	 * thread; returns the latest dialog.
	 */
	private Dialog tap(int id) throws Exception {
		activity.findViewById(id).performClick();
		assertEquals("jsBridge_share()", web.getLastEvaluatedJavascript());
		// The state the script would pass is fetched from the stub server by swapping /page? for
		// /state? in the article's link.
		String state = CustomHttpClient.getInstance().get(activity, news.getSrc_link().replace("/page?", "/state?"));
		// artcleInit is called from its own thread, as the page's script would call it; join and
		// then idle let what it posts to the main looper run before the dialog is read.
		Thread page = new Thread(() -> bridge().artcleInit(state));
		page.start();
		page.join();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private void comment(String text) throws Exception {
		Dialog dialog = tap(R.id.tv_comment);
		assertTrue(dialog instanceof CommentDialog);
		((EditText) dialog.findViewById(R.id.et_comment_content)).setText(text);
		dialog.findViewById(R.id.btn_comment_send).performClick();
	}

	private NewsInfo result() {
		// Every like, comment or collect must leave RESULT_OK with the same index, so the list can
		// update that row.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
		return (NewsInfo) shadowOf(activity).getResultIntent().getSerializableExtra("newsInfo");
	}

	@Test
	public void pageBridgeShareImageDownload() throws Exception {
		assertEquals(news.getSrc_link(), web.getLastLoadedUrl());
		assertEquals(news.getTitle(), ((TextView) activity.findViewById(R.id.banner_title)).getText().toString());

		Dialog dialog = tap(R.id.iv_share);
		assertTrue(dialog instanceof SharedDialog && dialog.isShowing());
		// Opening the share dialog stores the article id under last_share_id.
		assertEquals(news.getId(), ConfigUtil.getInt(activity, "last_share_id"));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Installing a package of that name makes the share target available; the intent sent to
		// it holds title, description and share link joined by newlines.
		shadowOf(activity.getPackageManager()).installPackage(wx);
		dialog.findViewById(R.id.share_to_weixin).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", send.getPackage());
		assertEquals(news.getTitle() + "\n" + news.getDesc() + "\n" + news.getShare_link(),
				send.getStringExtra(Intent.EXTRA_TEXT));

		String img = news.getContent().getImages().get(0);
		// openImage opens ImageDetailActivity with the whole article, not just the image.
		bridge().openImage(img);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(news.getId(), ((NewsInfo) image.getSerializableExtra("newsInfo")).getId());

		String apk = "http://news.example/download/news.apk";
		// A download from the page goes to an ACTION_VIEW intent for that URL.
		web.getDownloadListener().onDownloadStart(apk, "", "attachment", "application/vnd.android.package-archive", 30);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(apk, browser.getDataString());
	}

	@Test
	public void likeAndComment() throws Exception {
		tap(R.id.iv_like);
		// The like button is clickable again once the reply has been handled, which is what the
		// wait relies on.
		TestUtil.waitFor(() -> activity.findViewById(R.id.iv_like).isClickable());
		assertEquals(1, NewsServer.lastRequest("like/like").optInt("like"));
		assertTrue(result().isLike());
		assertEquals(likes + 1, result().getLike_num());
		tap(R.id.iv_like);
		TestUtil.waitFor(() -> activity.findViewById(R.id.iv_like).isClickable());
		assertEquals(0, NewsServer.lastRequest("like/like").optInt("like"));
		assertEquals(likes, result().getLike_num());

		// A blank comment is refused with a toast and no request; a padded one is trimmed before
		// sending, raises the result's count by one and reloads the page once.
		comment(" ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		comment(" 说得好 ");
		TestUtil.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("说得好", NewsServer.lastRequest("comment/add").optString("content"));
		assertEquals(comments + 1, result().getComment_num());
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void outsidePageCannotUseBridge() throws Exception {
		WebView view = activity.findViewById(R.id.chrome_webView);
		// Once an outside URL has started loading, artcleInit and openImage start nothing; the
		// report entry still uses the id from the intent, and starting the article's own page
		// again brings the share dialog back.
		web.getWebViewClient().onPageStarted(view, "https://outside.example/", null);
		bridge().artcleInit("{\"id\":999,\"shareurl\":\"https://outside.example/\"}");
		bridge().openImage("https://outside.example/a.png");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.OnSharedClick(R.id.share_to_report);
		assertEquals(news.getId(), shadowOf(activity).getNextStartedActivity().getIntExtra("artcleId", 0));

		web.getWebViewClient().onPageStarted(view, news.getSrc_link(), null);
		assertTrue(tap(R.id.iv_share) instanceof SharedDialog);
	}

	@Test
	public void collectReportAndErrors() throws Exception {
		// banner_more also leads through the script to the dialog; its collect entry sends collect
		// 1, then shows the collected text, and a second click sends 0.
		tap(R.id.banner_more).findViewById(R.id.share_to_collect).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, NewsServer.lastRequest("collection/collect").optInt("collect"));
		assertTrue(result().isCollect());
		Dialog dialog = tap(R.id.iv_share);
		assertEquals("已收藏", ((TextView) dialog.findViewById(R.id.share_to_collect)).getText().toString());
		dialog.findViewById(R.id.share_to_collect).performClick();
		TestUtil.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, NewsServer.lastRequest("collection/collect").optInt("collect"));

		tap(R.id.iv_share).findViewById(R.id.share_to_report).performClick();
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(news.getId(), report.getIntExtra("artcleId", 0));

		NewsServer.reset(); // the user's sign is unknown now: answers are errors
		// With every request failing, collect shows its failure toast and a comment shows the
		// message about the user.
		tap(R.id.iv_share).findViewById(R.id.share_to_collect).performClick();
		TestUtil.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		comment("好");
		TestUtil.waitFor(() -> "用户不存在或登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
