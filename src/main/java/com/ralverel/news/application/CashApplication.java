/*
 * Holds the process-wide application instance and the current user. The user is loaded lazily from
 * a JSON string kept by ConfigUtil under "user_info" and written back as JSON on change. The class
 * also reports the version name, a channel string from manifest meta-data and the device width.
 */
package com.ralverel.news.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.news.utils.DeviceUtils;
import com.google.gson.Gson;

public class CashApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static CashApplication instance;
	private UserInfo userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CashApplication getInstance() {
		return instance;
	}

	/**
	 * 当前用户，首次读取时从本地恢复
	 */
	public synchronized UserInfo getUserInfo() {
		if (userInfo == null) {
			String json = ConfigUtil.getString(this, "user_info");
			// An empty stored value gives a new blank UserInfo; otherwise Gson rebuilds the saved
			// one.
			userInfo = TextUtils.isEmpty(json) ? new UserInfo() : new Gson().fromJson(json, UserInfo.class);
		}
		return userInfo;
	}

	public synchronized void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		saveUserInfo(userInfo);
	}

	/**
	 * 保存当前用户，UserInfo的每个setter都会调用
	 */
	public synchronized void saveUserInfo(UserInfo info) {
		// Only the object currently held is saved; any other instance passed in is ignored.
		if (info == userInfo) {
			ConfigUtil.setString(this, "user_info", new Gson().toJson(info));
		}
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getChannel() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Missing meta-data or a missing key gives an empty string.
			return info.metaData == null ? "" : info.metaData.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public int getFullImageWidth() {
		return DeviceUtils.getDeviceWidth(this);
	}
}
