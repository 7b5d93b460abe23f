/*
 * Shows one news article in a WebView and lets the user comment on it, like it, collect it, share
 * it or report it. A button click records the wanted action in method and runs a page script. The
 * page answers through JSBridge.artcleInit with JSON that refreshes the article id, the share
 * fields and the like and collect flags, and then the recorded action runs on the UI thread.
 * Server results change the passed-in NewsInfo only while artcleId equals selfId. The NewsInfo
 * goes back to the caller with its list index through setResult. JSBridge calls are honoured only
 * while the loaded page has the same host as the article's source link.
 */
package com.ralverel.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.dialog.CommentDialog;
import com.ralverel.news.dialog.SharedDialog;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.BrowserUtils;
import com.ralverel.news.utils.CustomEventCommit;
import com.ralverel.news.utils.DLog;
import com.ralverel.news.utils.PackageUtils;
import com.ralverel.news.utils.ShareUtils;
import com.ralverel.news.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoDetailActivity extends BaseActivity implements
		View.OnClickListener, SharedDialog.OnSharedClickListener {

	private WebView webview;
	/**
	 * Starts as the id of the passed-in NewsInfo and is replaced by the "id" sent to artcleInit.
	 * The comment, like, collect and report requests all use it.
	 */
	private int artcleId;
	private String shareImageUrl;// 分享图标
	private String shareUrl;// 分享链接
	private String shareTitle;// 分享标题
	private String shareContent;// 分享内容
	/**
	 * The caller's list position, returned unchanged in every result intent so the caller can find
	 * the item to update.
	 */
	private int index;
	private NewsInfo newsInfo;
	private ImageView iv_like;
	/**
	 * The like flag for the page now shown. Clicks toggle it and artcleInit overwrites it, so it
	 * can differ from newsInfo.isLike().
	 */
	private boolean isLike;
	private boolean isCollect;
	/**
	 * Shared by showProgressDialog and dismissProgressDialog; only the most recent dialog is kept
	 * here.
	 */
	private ProgressDialog mProgressDialog;
	// 文章ID,当前文章，可能是子文章，如果是子文章则用正文ID，主文章则和id=id相等
	private int selfId;
	/** Whether the page now shown comes from the article's host; only such a page may use JSBridge. */
	private volatile boolean bridgeAllowed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsinfo_detail);
		// The caller must pass a NewsInfo under "newsInfo", because it is used right away on the
		// following lines.
		newsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		index = getIntent().getIntExtra("index", 0);
		BannerUtils.setBannerTitle(NewsInfoDetailActivity.this,
				newsInfo.getTitle());
		artcleId = newsInfo.getId();
		DLog.d("artcleId", artcleId);
		// Fixed to the id that was passed in. Comparing it with artcleId tells whether the page's
		// current article is the one held in newsInfo.
		selfId = newsInfo.getId();
		shareImageUrl = newsInfo.getImg_src();
		shareUrl = newsInfo.getShare_link();
		shareTitle = newsInfo.getTitle();
		shareContent = newsInfo.getTitle();
		isLike = newsInfo.isLike();
		isCollect = newsInfo.isCollect();
		// Must run after isLike is set, because it picks the like icon from that flag.
		initViewAndEvent();
		webview = (WebView) findViewById(R.id.chrome_webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		// These two file-URL settings exist only from API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Page scripts reach JSBridge under this name. The platform runs its methods on a WebView
		// thread, not the UI thread, which is why they post UI work with runOnUiThread.
		webview.addJavascriptInterface(new JSBridge(), "JSBridge");
		webview.setWebViewClient(new HelloWebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		DLog.d("url", newsInfo.getSrc_link());
		webview.loadUrl(newsInfo.getSrc_link());
		webview.setWebViewClient(new HelloWebViewClient());
		// While the WebView has history, Back steps back one page. Returning false otherwise lets
		// the activity handle Back as usual.
		webview.setOnKeyListener(new View.OnKeyListener() {// webview可以后退

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& webview.canGoBack()) {
								webview.goBack(); // goBack()表示返回WebView的上一页面
								return true;
							}
						}
						return false;
					}
				});

		// 设置下载监听器
		webview.setDownloadListener(new MyWebViewDownLoadListener());

	}

	private void initViewAndEvent() {
		findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
		findViewById(R.id.banner_more).setOnClickListener(this);
		TextView tv_comment = (TextView) findViewById(R.id.tv_comment);
		ImageView iv_comment = (ImageView) findViewById(R.id.iv_comment);
		ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		if (isLike) {
			iv_like.setImageResource(R.drawable.icon_like);
		} else {
			iv_like.setImageResource(R.drawable.icon_unlike);
		}
		tv_comment.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_like.setOnClickListener(this);
	}

	/**
	 * Empty text only shows a toast and sends nothing. After a successful post, a "num" in the
	 * response sets the count, or else the count goes up by one (5 becomes 6), but only for the
	 * article in newsInfo. The page then reloads so it shows the new comment.
	 */
	private void clickComment(String content) {
		if (TextUtils.isEmpty(content)) {
			ToastUtils.show(mContext, R.string.comment_empty);
		} else {
			// The dialog cannot be cancelled, so it stays up until one of the two callbacks
			// dismisses it.
			showProgressDialog(getString(R.string.loading));
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", artcleId);
			params.put("type", 1);
			params.put("content", content);
			RequestUtils.request(mContext,
					"https://api.news.example/comment/add", params,
					new ResponseListener() {

						@Override
						public void onSucceed(JSONObject responseJsonObject) {
							CustomEventCommit
									.commitEvent(
											mContext,
											CustomEventCommit.EVENT_PAGE,
											CustomEventCommit.KEY_COMMENT,
											artcleId + "");
							if (responseJsonObject.has("num")
									&& artcleId == selfId) {
								int num = responseJsonObject.optInt("num");
								newsInfo.setComment_num(num);
							} else if (artcleId == selfId) {
								long commentNum = newsInfo.getComment_num();
								commentNum++;
								newsInfo.setComment_num(commentNum);
							}
							// The launching intent is reused as the result data, carrying the
							// updated NewsInfo back to the caller.
							Intent data = getIntent();
							data.putExtra("index", index);
							data.putExtra("newsInfo", newsInfo);
							setResult(RESULT_OK, data);
							runOnUiThread(new Runnable() {
								public void run() {
									dismissProgressDialog();
									ToastUtils.show(mContext,
											R.string.comment_succeed);
									webview.reload();
								}
							});
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							runOnUiThread(new Runnable() {
								public void run() {
									dismissProgressDialog();
									ToastUtils.show(mContext, errorMsg);
								}
							});
						}
					});
		}
	}

	/**
	 * Updates the screen before the request is sent. For example, with like_num 10 and not liked,
	 * a click gives liked and 11. If the server's reply has "num", that value replaces the local
	 * count. The caller disables the button, and both callbacks turn it back on through
	 * enableLike.
	 */
	private void clickLike() {
		isLike = !isLike;
		if (selfId == artcleId) {
			newsInfo.setLike(isLike);
		}
		if (isLike) {
			if (selfId == artcleId) {
				newsInfo.setLike_num(newsInfo.getLike_num() + 1);
			}
			iv_like.setImageResource(R.drawable.icon_like);
		} else {
			if (selfId == artcleId) {
				newsInfo.setLike_num(newsInfo.getLike_num() - 1);
			}
			iv_like.setImageResource(R.drawable.icon_unlike);
		}
		Intent data = getIntent();
		data.putExtra("index", index);
		data.putExtra("newsInfo", newsInfo);
		setResult(RESULT_OK, data);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", artcleId);
		params.put("type", 1);
		// The server gets 1 for like and 0 for unlike, following the flag just toggled.
		params.put("like", isLike ? 1 : 0);
		RequestUtils.request(mContext, "https://api.news.example/like/like", params,
				new ResponseListener() {

					@Override
					public void onSucceed(JSONObject responseJsonObject) {
						if (isLike) {
							CustomEventCommit
									.commitEvent(
											mContext,
											CustomEventCommit.EVENT_PAGE,
											CustomEventCommit.KEY_LIKE,
											artcleId + "");
						} else {
							CustomEventCommit.commitEvent(mContext,
									CustomEventCommit.EVENT_PAGE,
									CustomEventCommit.KEY_UNLIKE, artcleId
											+ "");
						}
						// The result is set again here only when the server count was applied; the
						// earlier setResult already holds the local guess.
						if (responseJsonObject.has("num")
								&& artcleId == selfId) {
							int num = responseJsonObject.optInt("num");
							newsInfo.setLike_num(num);
							Intent data = getIntent();
							data.putExtra("index", index);
							data.putExtra("newsInfo", newsInfo);
							setResult(RESULT_OK, data);
						}
						enableLike();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						enableLike();
					}
				});
	}

	// 回调在请求线程，控件只能在UI线程修改
	private void enableLike() {
		runOnUiThread(new Runnable() {
			public void run() {
				iv_like.setClickable(true);
			}
		});
	}

	/**
	 * Flips isCollect and, for the article in newsInfo, flips newsInfo's own flag. The two flips
	 * are separate, so the flags match only if they matched before. The request sends 1 to collect
	 * and 0 to uncollect.
	 */
	private void clickCollect() {
		isCollect = !isCollect;
		if (artcleId == selfId) {
			newsInfo.setCollect(!newsInfo.isCollect());
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", artcleId);
		params.put("type", 1);
		params.put("collect", isCollect ? 1 : 0);
		RequestUtils.request(mContext, "https://api.news.example/collection/collect", params,
				new ResponseListener() {

					@Override
					public void onSucceed(JSONObject responseJsonObject) {
						// The result goes back to the caller only on success. On error the flipped
						// flags stay as they are, and the toast text is chosen by the new state.
						Intent data = getIntent();
						data.putExtra("index", index);
						data.putExtra("newsInfo", newsInfo);
						setResult(RESULT_OK, data);
						runOnUiThread(new Runnable() {
							public void run() {
								if (isCollect) {
									CustomEventCommit
											.commitEvent(mContext,
													CustomEventCommit.EVENT_PAGE,
													CustomEventCommit.KEY_COLLECT,
													artcleId + "");
									ToastUtils.show(mContext,
											R.string.collect_succeed);
								} else {
									CustomEventCommit
											.commitEvent(
													mContext,
													CustomEventCommit.EVENT_PAGE,
													CustomEventCommit.KEY_UNCOLLECT,
													artcleId + "");
									ToastUtils.show(mContext,
											R.string.collect_cancel_succeed);
								}
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (isCollect) {
									ToastUtils.show(mContext,
											R.string.collect_error);
								} else {
									ToastUtils.show(mContext,
											R.string.collect_cancel_error);
								}
							}
						});
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment:
			method = method_comment;
			runJs("jsBridge_share()");
			break;
		case R.id.iv_comment:
			method = method_default;
			runJs("toComment()");
			break;
		case R.id.iv_like:
			method = method_like;
			runJs("jsBridge_share()");
			break;
		case R.id.iv_share:
			method = method_share;
			runJs("jsBridge_share()");
			break;
		case R.id.banner_more:
			method = method_share;
			runJs("jsBridge_share()");
			break;
		default:
			break;
		}
	}

	/**
	 * Uses evaluateJavascript from API 19 and a javascript: URL before that; the script's result
	 * is not used in either case.
	 */
	private void runJs(String js) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.evaluateJavascript(js, null);
		} else {
			webview.loadUrl("javascript:" + js);
		}
	}

	private static final int method_default = 0; // 跳转评论页面
	private static final int method_comment = 1; // 评论对话框
	private static final int method_share = 2; // 分享对话框
	private static final int method_like = 3; // 点赞
	/**
	 * Written on the UI thread and read on the bridge thread. It is never reset, so any later
	 * artcleInit call repeats the last recorded action.
	 */
	private int method = method_default;

	class JSBridge {// js接口

		@JavascriptInterface
		public void artcleInit(String initData) {
			if (!bridgeAllowed)
				return;
			DLog.d("artcleInit", initData);
			try {
				JSONObject jsonObject = new JSONObject(initData);
				artcleId = jsonObject.optInt("id");
				shareImageUrl = jsonObject.optString("shareIcon");
				shareUrl = jsonObject.optString("shareurl");
				shareTitle = jsonObject.optString("shareTitle");
				shareContent = jsonObject.optString("shareDescribe");
				isCollect = jsonObject.optInt("is_collect") == 1;
				isLike = jsonObject.optInt("is_like") == 1;
				runOnUiThread(new Runnable() {
					public void run() {
						// Runs on the UI thread, because this bridge method is not called on it.
						if (isLike) {
							iv_like.setImageResource(R.drawable.icon_like);
						} else {
							iv_like.setImageResource(R.drawable.icon_unlike);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (method) {
			case method_comment:
				runOnUiThread(new Runnable() {
					public void run() {
				CommentDialog dialog = new CommentDialog(mContext,
						new CommentDialog.OnCommentClickListener() {

							@Override
							public void OnCommentClick(String content) {
								clickComment(content);
							}
						});
				dialog.show();
					}
				});
				break;
			case method_share:
				runOnUiThread(new Runnable() {
					public void run() {
				SharedDialog sharedDialog = new SharedDialog(mContext,
						NewsInfoDetailActivity.this);
				sharedDialog.setShareId(artcleId);
				sharedDialog.setCollect(isCollect);
				sharedDialog.show();
					}
				});
				break;
			case method_like:
				runOnUiThread(new Runnable() {
					public void run() {
						// Blocks further taps until the like request finishes, so two toggles
						// cannot overlap.
						iv_like.setClickable(false);
						clickLike();
					}
				});
				break;
			default:
				break;
			}
		}

		@JavascriptInterface
		public void openImage(String imgUrl) {
			if (!bridgeAllowed)
				return;
			Intent intent = new Intent(mContext, ImageDetailActivity.class);
			intent.putExtra("newsInfo", newsInfo);
			startActivity(intent);
		}
	}

	@Override
	public void OnSharedClick(int rid) {
		switch (rid) {
		case R.id.share_to_weixin:
			// Checks that the target app's package is installed; if not, a toast is shown and
			// nothing is sent.
			if (PackageUtils.isInstall(mContext, "com.tencent.mm")) {
				new ShareUtils((Activity) mContext).sendURLToweixin(shareTitle,
						shareContent, shareImageUrl, shareUrl, true);
			} else {
				ToastUtils.show(mContext, R.string.wx_not_install);
			}
			break;
		case R.id.share_to_friends:
			if (PackageUtils.isInstall(mContext, "com.tencent.mm")) {
				new ShareUtils((Activity) mContext).sendURLToweixin(shareTitle,
						shareContent, shareImageUrl, shareUrl, false);
			} else {
				ToastUtils.show(mContext, R.string.wx_not_install);
			}
			break;
		case R.id.share_to_qq:
			new ShareUtils((Activity) mContext).shareUrlToQQ(shareTitle,
					shareContent, shareUrl, shareImageUrl);
			break;
		case R.id.share_to_qzone:
			new ShareUtils((Activity) mContext).shareUrlToQzone(shareTitle,
					shareContent, shareUrl, shareImageUrl);
			break;
		case R.id.share_to_sina:
			if (PackageUtils.isInstall(mContext, "com.sina.weibo")) {
				new ShareUtils((Activity) mContext).sendWeiBoMessage(
						shareImageUrl, shareUrl, shareTitle, shareContent);
			} else {
				ToastUtils.show(mContext, R.string.weibo_not_install);
			}
			break;
		case R.id.share_to_collect:
			clickCollect();
			break;
		case R.id.share_to_link:
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The copied text is the title, then a newline, then the share URL.
			cmb.setText(shareTitle + "\n" + shareUrl);
			ToastUtils.show(mContext, mContext.getResources().getString(
					R.string.copy_to_clipboard));
			break;
		case R.id.share_to_report:
			Intent intent = new Intent(mContext, ReportActivity.class);
			// Reports the article the page last named, which may differ from selfId.
			intent.putExtra("artcleId", artcleId);
			startActivity(intent);
			break;
		}

	}

	/*
	 * 显示进度框
	 */
	private void showProgressDialog(String message) {
		// A new dialog is built on each call and the field points to the newest one.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/*
	 * 隐藏进度框
	 */
	private void dismissProgressDialog() {
		// Does nothing if no dialog was ever shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the WebView; the URL goes to a browser intent. A null
			// intent does nothing, and an exception from a missing handler is only printed.
			Intent intent = BrowserUtils.getBrowserIntent(mContext, url);
			if (intent != null) {
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					// 防止没有安装的情况
					e.printStackTrace();
				}
			}
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				view.loadUrl(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Recomputed at every page start. If the article's host is a.com and a link leads to
			// b.com, the flag becomes false and bridge calls are ignored until a page from a.com
			// loads again. TextUtils.equals counts two null hosts as equal.
			bridgeAllowed = TextUtils.equals(Uri.parse(url).getHost(),
					Uri.parse(newsInfo.getSrc_link()).getHost());
		}
	}
}
