/*
 * Shares a title, an optional summary and a link as plain text to WeChat, QQ or Sina Weibo. Each
 * public method picks the target package and decides whether the summary is included, then calls
 * sendText. sendText sends an ACTION_SEND intent limited to that package.
 */
package com.ralverel.news.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.ralverel.news.R;

/**
 * 分享到微信、QQ、新浪微博：没有可用的SDK，把标题和链接交给已安装的应用自己的分享界面
 */
public class ShareUtils {

	private Activity mActivity;

	public ShareUtils(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param toFriend true: 微信好友（带摘要）, false: 朋友圈（只带标题和链接）
	 */
	public void sendURLToweixin(String title, String content, String imageUrl,
			String url, boolean toFriend) {
		// Friends receive "Title\nSummary\nlink", while Moments receives only "Title\nlink".
		sendText("com.tencent.mm", title, toFriend ? content : null, url,
				R.string.wx_not_install);
	}

	public void shareUrlToQQ(String title, String content, String url,
			String imageUrl) {
		sendText("com.tencent.mobileqq", title, content, url,
				R.string.share_qq_not_install);
	}

	public void shareUrlToQzone(String title, String content, String url,
			String imageUrl) {
		// Qzone goes through the QQ package with no summary, in the same way as Weibo.
		sendText("com.tencent.mobileqq", title, null, url,
				R.string.share_qq_not_install);
	}

	public void sendWeiBoMessage(String imageUrl, String url, String title,
			String content) {
		sendText("com.sina.weibo", title, null, url,
				R.string.weibo_not_install);
	}

	/**
	 * 文本为 标题\n(摘要\n)链接；没有应用能接收时提示未安装
	 */
	private void sendText(String packageName, String title, String content,
			String url, int notInstallId) {
		String text = title + "\n";
		// The summary is skipped when it is empty or equal to the title, so the same line never
		// appears twice.
		if (!TextUtils.isEmpty(content) && !content.equals(title)) {
			text += content + "\n";
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The intent is limited to the target app. If that app cannot take it, startActivity
		// throws ActivityNotFoundException and the not-installed message is shown instead.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, text + url);
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(mActivity, notInstallId);
		}
	}
}
