/*
 * Builds a settings list of five SettingsInfo rows: push toggle, rate the app, cache size, legal
 * terms and about. It shows them through a SettingsAdapter and routes row taps by comparing each
 * row's title with string resources. The cache size is computed on one background thread and
 * cleared on another. Both write into the shared cacheSetttingsInfo row and then refresh the
 * adapter on the UI thread. The volatile cacheCleared flag stops a late size result from
 * overwriting a finished clear. Logout is offered only when the application's UserInfo reports a
 * login. It confirms through LogoutDialog, calls the server, swaps in a fresh UserInfo and closes
 * the screen.
 */
package com.ralverel.news.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.adapter.SettingsAdapter;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.dialog.LogoutDialog;
import com.ralverel.news.dialog.TipsDialog;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.SettingsInfo;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.news.utils.Constants;
import com.ralverel.news.utils.FileUtils;
import com.ralverel.news.utils.ToastUtils;
import com.ralverel.news.view.CustomListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ProgressDialog mProgressDialog;
	private SettingsAdapter settingsAdapter;
	/**
	 * Cache row shared by onCreate, the size thread and the clear thread; both threads change its
	 * content and then ask the adapter to redraw.
	 */
	private SettingsInfo cacheSetttingsInfo;
	/** 已清理缓存，后台算出的旧大小不再显示 */
	private volatile boolean cacheCleared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		BannerUtils.setBannerTitle(this, R.string.activity_banner_settings);
		initViewAndEvent();
	}


	/**
	 * 初始化view
	 */
	private void initViewAndEvent(){
		CustomListView lv_settings = (CustomListView)findViewById(R.id.lv_settings);
		lv_settings.setOnItemClickListener(this);
		
		ArrayList<SettingsInfo> settingsInfos = new ArrayList<SettingsInfo>();
		
		SettingsInfo pushInfo = new SettingsInfo();
		pushInfo.setTitle(getString(R.string.settings_push));
		// With no saved value under "push_checked", push starts as enabled.
		pushInfo.setChecked(ConfigUtil.getBoolean(mContext, "push_checked", true));
		settingsInfos.add(pushInfo);
		
		SettingsInfo supportInfo = new SettingsInfo();
		supportInfo.setTitle(getString(R.string.settings_support));
		supportInfo.setJump(true);
		settingsInfos.add(supportInfo);
		
		cacheSetttingsInfo = new SettingsInfo();
		cacheSetttingsInfo.setTitle(getString(R.string.settings_cache));
		// Placeholder shown until the background size computation finishes, and also the value
		// written back after a clear.
		cacheSetttingsInfo.setContent("0.0KB");
		settingsInfos.add(cacheSetttingsInfo);
		
		//计算文件大小
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The directory size is measured off the UI thread, so the list first appears with
				// the placeholder and updates later.
				long size = FileUtils.getFileSize(new File(Constants.FILEPATH));
				// 计算完成前已清理缓存时，保留清理后的大小
				if (!cacheCleared) {
					cacheSetttingsInfo.setContent(FileUtils.formatBytesInByte(size));
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// This thread starts before settingsAdapter is assigned further down, so
						// the refresh checks for null.
						if(settingsAdapter != null){
							settingsAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
		
		SettingsInfo protocolInfo = new SettingsInfo();
		protocolInfo.setTitle(getString(R.string.settings_protocol));
		protocolInfo.setJump(true);
		settingsInfos.add(protocolInfo);
		
		SettingsInfo aboutInfo = new SettingsInfo();
		aboutInfo.setTitle(getString(R.string.settings_about));
		aboutInfo.setJump(true);
		settingsInfos.add(aboutInfo);
		
		settingsAdapter = new SettingsAdapter(mContext, settingsInfos);
		lv_settings.setAdapter(settingsAdapter);
		
		TextView tv_logout = (TextView)findViewById(R.id.tv_logout);
		// Login state is read once at creation, so the logout button does not react to later login
		// changes while this screen is open.
		if(CashApplication.getInstance().getUserInfo().isLogin()){
			tv_logout.setVisibility(View.VISIBLE);
		}else{
			tv_logout.setVisibility(View.GONE);
		}
		tv_logout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_logout://注销
				LogoutDialog logoutDialog = new LogoutDialog(mContext, new LogoutDialog.OnLogoutListener() {
					@Override
					public void onLogout() {
						// The non-cancelable dialog blocks the screen until one of the callbacks
						// below dismisses it.
						showProgressDialog("正在退出登录...");
						String url = "https://news.example/user/temporary";
		                RequestUtils.request(mContext, url, new ResponseListener() {
		                    @Override
		                    public void onSucceed(JSONObject responseJsonObject) {
		                    	// Dialog and toast work is posted to the UI thread, which keeps it
		                    	// correct whichever thread delivers the callback.
		                    	runOnUiThread(new Runnable() {
		                            @Override
		                            public void run() {
		                            	dismissProgressDialog();
		                            	ToastUtils.show(mContext, "已退出当前帐号");
		                            }
		                        });
		                    	// The logged-in user is replaced by an empty UserInfo, and only
		                    	// the sign from the response is carried over; optString yields an
		                    	// empty string when the key is absent.
		                    	CashApplication.getInstance().setUserInfo(new UserInfo());
		                    	//接口会返回sign,替换掉原来的sign
		                        String tempSign = responseJsonObject.optString("sign");
		                        CashApplication.getInstance().getUserInfo().setSign(tempSign);
		                        // Closing the screen drops the now stale logout button.
		                        finish();
		                    }
		                    @Override
		                    public void onError(int errorCode, final String errorMsg) {
		                    	runOnUiThread(new Runnable() {
		                            @Override
		                            public void run() {
		                            	dismissProgressDialog();
		                            	ToastUtils.show(mContext, "退出当前帐号失败");
		                            }
		                        });
		                    }
		                });
					}
				});
				logoutDialog.show();
				break;
	
			default:
				break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are matched by title text, so each title must be unique, and changing a string
		// resource changes which branch a row takes.
		SettingsInfo settingsInfo = (SettingsInfo)parent.getItemAtPosition(position);
		String title = settingsInfo.getTitle();
		if(title.equals(getString(R.string.settings_push))){//推送信息
			// Flips the flag, then saves it under the same key read when the list was built, so
			// the choice survives restarts.
			settingsInfo.setChecked(!settingsInfo.isChecked());
			ConfigUtil.setBoolean(mContext, "push_checked", settingsInfo.isChecked());
			settingsAdapter.notifyDataSetChanged();
		}else if(title.equals(getString(R.string.settings_feedback))){//意见反馈
		}else if(title.equals(getString(R.string.settings_support))){//给个好评
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens this app's own store page by package name; with no store app installed, the
			// exception is caught and the tap does nothing visible.
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有安装应用市场
				e.printStackTrace();
			}
		}else if(title.equals(getString(R.string.settings_cache))){//清理缓存
			TipsDialog tipsDialog = new TipsDialog(mContext);
			tipsDialog.setMessage(R.string.cache_tips);
			tipsDialog.setOkClickListener(new TipsDialog.OnOkClickListener() {
				@Override
				public void okClick() {
					// Set on the UI thread before the delete thread starts, so a size computation
					// still running will skip its write.
					cacheCleared = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.deleteFileByPath(Constants.FILEPATH);
							// Resets the row to the same placeholder used before any size was
							// known.
							cacheSetttingsInfo.setContent("0.0KB");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(settingsAdapter != null){
										settingsAdapter.notifyDataSetChanged();
									}
									ToastUtils.show(mContext, R.string.cache_clear_succeed);
								}
							});
						}
					}).start();
				}
			});
			tipsDialog.show();
		}else if(title.equals(getString(R.string.settings_protocol))){//法律条款
			Intent intent = new Intent(mContext, HelpActivity.class);
			intent.putExtra("title", title);
			// The legal page URL comes from the current UserInfo, not from a constant.
			intent.putExtra("url", CashApplication.getInstance().getUserInfo().getInfringemen());
			startActivity(intent);
		}else if(title.equals(getString(R.string.settings_about))){//关于我们
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
		}
	}

	
	private void showProgressDialog(String hintStr) {
		// Each call builds a new dialog and overwrites the reference, so only the latest one can
		// be dismissed.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(hintStr);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	// 取消等待框
	private void dismissProgressDialog() {
		// The null check lets dismiss run safely before any dialog has been shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
