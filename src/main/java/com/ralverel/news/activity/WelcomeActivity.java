/*
 * Shows a splash screen that makes sure the shared user record in CashApplication has a sign,
 * loads the user's profile with that sign, and then opens MainActivity. When no sign is stored, it
 * first requests a temporary user and saves the returned sign. Either path then posts message 0,
 * which starts the profile request. The profile callbacks, on success and on error alike, post
 * message 2, which opens the main screen no sooner than 2000 ms after onCreate. A failed
 * temporary-user request instead posts message 1, which shows the error text and closes the
 * screen.
 */
package com.ralverel.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralverel.news.MainActivity;
import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.JsonUtils;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.PhoneUtils;
import com.ralverel.news.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private Context mContext;
	private long startTime;

	/**
	 * The handler is created on the main thread without an explicit Looper, so its messages are
	 * handled on the main thread. This lets network callbacks hand off UI work such as toasts and
	 * starting activities.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 创建完用户后，获取用户数据
				getUserInfo();
				break;
			case 1:// 用户创建失败
				// msg.obj holds the error message string set in the temporary-user onError
				// callback.
				ToastUtils.show(mContext, (String) msg.obj);
				finish();
				break;
			case 2:
				// 更新消息
				JsonUtils.updateMessage(mContext);
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext = this;
		// getUserInfo uses this start time to work out how much longer the splash must stay
		// visible.
		startTime = System.currentTimeMillis();

		// 创建临时用户并获取用户数据
		final String tempSign = CashApplication.getInstance().getUserInfo().getSign();
		// A non-empty sign means a user already exists, so the temporary-user request is skipped.
		if (!TextUtils.isEmpty(tempSign)) {
			// 已经创建完用户后，获取用户数据
			mHandler.sendEmptyMessage(0);
		} else {
			RequestUtils.request(mContext, "https://news-api.example/user/temporary", new ResponseListener() {

				@Override
				public void onSucceed(JSONObject responseJsonObject) {
					final String tempSign = responseJsonObject.optString("sign");
					// The sign is stored before message 0 is posted because getUserInfo reads it
					// back from the shared UserInfo. If the response has no "sign", optString
					// yields an empty string, and that is what gets stored.
					CashApplication.getInstance().getUserInfo().setSign(tempSign);
					// 创建完用户后，获取用户数据
					mHandler.sendEmptyMessage(0);

				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					// 用户创建失败
					Message message = new Message();
					message.what = 1;
					message.obj = errorMsg;
					mHandler.sendMessage(message);
				}
			});
		}

	}

	/**
	 * Requests the profile for the stored sign and copies each field into the shared UserInfo.
	 * Missing fields become empty strings or 0 through optString and optInt.
	 */
	private void getUserInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign", CashApplication.getInstance().getUserInfo().getSign());
		RequestUtils.request(mContext, "https://news-api.example/user/info", params, new ResponseListener() {
			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				UserInfo userInfo = CashApplication.getInstance().getUserInfo();

				userInfo.setName(responseJsonObject.optString("name"));
				userInfo.setAvatar(responseJsonObject.optString("avatar"));
				// A missing "sex" field, or any value other than 1, gives the sex_woman string.
				userInfo.setSex(
						responseJsonObject.optInt("sex") == 1 ? getString(R.string.sex_man) : getString(R.string.sex_woman));
				userInfo.setPhone(responseJsonObject.optString("phone"));
				userInfo.setUid(responseJsonObject.optString("uid"));

				// The login flag is only ever set to true here, never cleared, and only when the
				// phone string passes PhoneUtils.isMobileNumber.
				if (PhoneUtils.isMobileNumber(userInfo.getPhone())) {
					userInfo.setLogin(true);
				}
				userInfo.setBind_qq(responseJsonObject.optInt("is_qq") == 1);
				userInfo.setBind_wechat(responseJsonObject.optInt("is_wechat") == 1);
				userInfo.setBind_sina(responseJsonObject.optInt("is_sina") == 1);

				userInfo.setPoint(responseJsonObject.optString("point"));
				userInfo.setInfringemen(responseJsonObject.optString("infringement"));
				userInfo.setReg(responseJsonObject.optString("reg"));
				userInfo.setRule(responseJsonObject.optString("rule"));

				// 分享默认文案
				userInfo.setShareContent(responseJsonObject.optString("shareDescribe"));
				userInfo.setShareTitle(responseJsonObject.optString("shareTitle"));
				userInfo.setShareImageUrl(responseJsonObject.optString("shareIcon"));
				userInfo.setShareUrl(responseJsonObject.optString("shareurl"));

				Message msg = new Message();
				msg.what = 2;
				long endTime = System.currentTimeMillis();
				// Delay example: if the response arrives 500 ms after onCreate, the message is
				// delayed by 1500 ms; if it arrives after 2500 ms, the message is sent at once.
				if (endTime - startTime > 2000) {
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendMessageDelayed(msg, 2000 - (endTime - startTime));
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// An error still moves on to the main screen with whatever UserInfo already holds,
				// using the same 2000 ms minimum.
				Message msg = new Message();
				msg.what = 2;
				long endTime = System.currentTimeMillis();
				if (endTime - startTime > 2000) {
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendMessageDelayed(msg, 2000 - (endTime - startTime));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so that analytics page timing for this screen starts and ends with
		// its visibility.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
}
