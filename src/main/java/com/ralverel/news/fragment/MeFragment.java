/*
 * Shows the user center: the avatar, name and points when the app-wide UserInfo reports a login,
 * otherwise a login prompt, above a list whose entries open collections, messages, points help or
 * a share dialog. onCreateView inflates the view once and runs initView then initData only on the
 * first call. onResume re-reads UserInfo each time the screen returns and refreshes the header.
 * The notLogin/isLogin pair records the login state last seen, so mainActivity.refreshHomeData
 * runs only when that state flips, which requires setMainActivity first. Choices in the share
 * dialog come back through OnSharedClick, which uses the share fields captured in initView.
 */
package com.ralverel.news.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.MainActivity;
import com.ralverel.news.R;
import com.ralverel.news.activity.CollectActivity;
import com.ralverel.news.activity.HelpActivity;
import com.ralverel.news.activity.LoginActivity;
import com.ralverel.news.activity.MessageActivity;
import com.ralverel.news.activity.SettingsActivity;
import com.ralverel.news.activity.UserInfoEditActivity;
import com.ralverel.news.adapter.UserCenterAdapter;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseFragment;
import com.ralverel.news.dialog.SharedAppDialog;
import com.ralverel.news.image.CircularImage;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.ImageDownLoader;
import com.ralverel.news.utils.PackageUtils;
import com.ralverel.news.utils.ShareUtils;
import com.ralverel.news.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Description: 我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener,
		SharedAppDialog.OnSharedClickListener {

	/**
	 * Kept across onCreateView calls so the same inflated tree is reused.
	 */
	private View view;
	/**
	 * Set by initView so that initView and initData are not run again when the view is recreated.
	 */
	private boolean init;
	private CircularImage iv_header_icon;
	private TextView tv_login, tv_username, tv_points;
	private LinearLayout ll_userinfo;
	private ListView me_listview;
	/**
	 * Titles shown in the list; item clicks map back to actions by comparing these strings, so
	 * each title must be distinct.
	 */
	private ArrayList<String> settings;
	private UserCenterAdapter settingAdapter;
	/**
	 * Assigned in onResume; the avatar click in onClick reads this value.
	 */
	private UserInfo userInfo;
	/**
	 * The four share fields are copied from UserInfo once in initView and are not re-read on
	 * resume.
	 */
	private String shareImageUrl;
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	/**
	 * Exactly one of notLogin and isLogin is set by initView, and onResume swaps the two together
	 * when the login state changes.
	 */
	private boolean notLogin;
	private boolean isLogin;
	private MainActivity mainActivity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_me, container, false);
		}
		// A reused view may still be attached to the container from an earlier call; clearing that
		// parent lets it be returned again, since a view can have only one parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		if (!init) {
			initView();
			initData();
		}
		return view;
	}

	private void initView() {
		init = true;

		UserInfo userInfo = CashApplication.getInstance().getUserInfo();
		shareImageUrl = userInfo.getShareImageUrl();
		shareUrl = userInfo.getShareUrl();
		shareTitle = userInfo.getShareTitle();
		shareContent = userInfo.getShareContent();

		me_listview = (ListView) view.findViewById(R.id.me_listview);
		// OVER_SCROLL_NEVER exists only above FROYO, so older devices skip the call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			me_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		iv_header_icon = (CircularImage) view.findViewById(R.id.iv_header_icon);
		iv_header_icon.setOnClickListener(this);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		ll_userinfo = (LinearLayout) view.findViewById(R.id.ll_userinfo);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_points = (TextView) view.findViewById(R.id.tv_points);
		// Only visibility is set here; the name, points and avatar are filled in by onResume.
		if (CashApplication.getInstance().getUserInfo().isLogin()) {
			isLogin = true;
			ll_userinfo.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
		} else {
			notLogin = true;
			ll_userinfo.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
		}

		ImageView iv_settings = (ImageView) view.findViewById(R.id.iv_settings);
		iv_settings.setOnClickListener(this);
	}

	private void initData() {
		settings = new ArrayList<String>();
		settings.add(getString(R.string.usercenter_collect));
		settings.add(getString(R.string.usercenter_message));
		settings.add(getString(R.string.usercenter_points_help));
		// The share entry is added only when a share URL exists, so the list holds three or four
		// rows.
		if (!TextUtils.isEmpty(shareUrl)) {
			settings.add(getString(R.string.usercenter_share));
		}

		settingAdapter = new UserCenterAdapter(mContext, settings);
		me_listview.setAdapter(settingAdapter);
		me_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes settings directly, so the order of the adds above is the order
				// of the rows.
				String title = settings.get(position);
				if (title.equals(mContext
						.getString(R.string.usercenter_collect))) {
					startActivity(new Intent(mContext, CollectActivity.class));
				} else if (title.equals(mContext
						.getString(R.string.usercenter_message))) {
					startActivity(new Intent(mContext, MessageActivity.class));
				} else if (title.equals(mContext
						.getString(R.string.usercenter_points_help))) {
					Intent intent = new Intent(mContext, HelpActivity.class);
					// The help screen receives the row title and the rule URL held in UserInfo.
					intent.putExtra("title", title);
					intent.putExtra("url", CashApplication.getInstance()
							.getUserInfo().getRule());
					startActivity(intent);
				} else if (title.equals(mContext
						.getString(R.string.usercenter_share))) {
					// This fragment is passed as the listener, so the option chosen in the dialog
					// arrives at OnSharedClick.
					SharedAppDialog sharedDialog = new SharedAppDialog(mContext,
							MeFragment.this);
					sharedDialog.show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		case R.id.iv_settings:
			startActivity(new Intent(mContext, SettingsActivity.class));
			break;

		case R.id.iv_header_icon:
			// A logged-in user goes to profile editing; anyone else goes to login.
			if (userInfo.isLogin())
				startActivity(new Intent(mContext, UserInfoEditActivity.class));
			else
				startActivity(new Intent(mContext, LoginActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		userInfo = CashApplication.getInstance().getUserInfo();
		// Example: logged out at init (notLogin true), the user logs in and returns; this branch
		// calls refreshHomeData once and swaps the flags, so later resumes while still logged in
		// do not refresh again.
		if (userInfo.isLogin()) {
			ll_userinfo.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			tv_username.setText(userInfo.getName());
			tv_points.setText(getString(R.string.usercenter_points,
					userInfo.getPoint()));
			// A saved local avatar path is decoded from the file; without one the avatar URL is
			// downloaded, with the default round head as placeholder.
			if (!TextUtils.isEmpty(userInfo.getLocalAvatar()))
				iv_header_icon.setImageBitmap(BitmapFactory
						.decodeFile(userInfo.getLocalAvatar()));
			else
				ImageDownLoader.downloadImage(mContext, iv_header_icon,
						userInfo.getAvatar(), R.drawable.default_round_head);
			// 登录状态发生变化时，刷新首页数据
			if (notLogin) {
				mainActivity.refreshHomeData();
				notLogin = false;
				isLogin = true;
			}
		} else {
			ll_userinfo.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			if (isLogin) {
				mainActivity.refreshHomeData();
				notLogin = true;
				isLogin = false;
			}
		}
	}

	@Override
	public void OnSharedClick(int id) {
		switch (id) {
		// share_to_weixin and share_to_friends differ only in the final boolean passed to
		// sendURLToweixin; both first check that the package is installed and otherwise show a
		// toast.
		case R.id.share_to_weixin:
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
		// The QQ and Qzone options share without an install check.
		case R.id.share_to_qq:
			new ShareUtils((Activity) mContext)
					.shareUrlToQQ(shareTitle, shareContent, shareUrl,
							shareImageUrl);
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
		case R.id.share_to_link:
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The copied text is the share title and URL separated by a newline.
			cmb.setText(shareTitle + "\n" + shareUrl);
			ToastUtils.show(mContext, mContext.getResources().getString(
					R.string.copy_to_clipboard));
			break;

		default:
			break;
		}
	}

	/**
	 * Must be called before a resume that sees a changed login state, because onResume calls
	 * refreshHomeData on this reference.
	 */
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
