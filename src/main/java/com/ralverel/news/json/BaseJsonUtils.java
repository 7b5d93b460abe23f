/*
 * Collects the common request fields: an id from DeviceUtils, client constants, app version, OS
 * release, locale country and language, platform, the current user's sign, uid and login flag,
 * channel, and a timestamp in seconds. getBaseJsonObject feeds RequestUtils, which adds caller
 * parameters and encrypts the result. getBaseParams gives the same keys as a HashMap. Values are
 * read from CashApplication on each call, so they follow the current user.
 */
package com.ralverel.news.json;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralverel.news.application.CashApplication;
import com.ralverel.news.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonUtils {

	public static JSONObject getBaseJsonObject(Context mContext) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("aid", DeviceUtils.getImei(mContext));
			jsonObject.put("client_id", 1001);
			jsonObject.put("client_type", 1);
			jsonObject.put("v", CashApplication.getInstance().getVersion());
			jsonObject.put("sysversion", Build.VERSION.RELEASE);
			jsonObject.put("version", 1000000L);
			jsonObject.put("locale", Locale.getDefault().getCountry());
			jsonObject.put("lang", Locale.getDefault().getLanguage());
			jsonObject.put("pl", "Android");
			// sign is written only when non-empty, so such requests carry no sign key at all,
			// while uid and isLogin are always written.
			if (!TextUtils.isEmpty(CashApplication.getInstance().getUserInfo().getSign())) jsonObject.put("sign", CashApplication.getInstance().getUserInfo().getSign());
			jsonObject.put("uid", CashApplication.getInstance().getUserInfo().getUid());
			jsonObject.put("channel", CashApplication.getInstance().getChannel());
			// Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345 s, stored as
			// a long.
			jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
			jsonObject.put("isLogin",CashApplication.getInstance().getUserInfo().isLogin()?1:0);
		} catch (JSONException e) {
			// A failed put leaves only the keys written before it in the returned object.
			e.printStackTrace();
		}
		return jsonObject;
	}
	public static HashMap<String, Object> getBaseParams(Context mContext) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aid", DeviceUtils.getImei(mContext));
		params.put("client_id", 1001);
		params.put("client_type", 1);
		params.put("v",  CashApplication.getInstance().getVersion());
		params.put("sysversion", Build.VERSION.RELEASE);
		params.put("version", 1000000L);
		params.put("locale", Locale.getDefault().getCountry());
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("pl", "Android");
		if (!TextUtils.isEmpty(CashApplication.getInstance().getUserInfo().getSign())) params.put("sign", CashApplication.getInstance().getUserInfo().getSign());
		params.put("uid", CashApplication.getInstance().getUserInfo().getUid());
		params.put("channel", CashApplication.getInstance().getChannel());
		// Here the timestamp becomes a String, unlike the long in the JSON form.
		params.put("timestamp", System.currentTimeMillis() / 1000 + "");
		params.put("isLogin",CashApplication.getInstance().getUserInfo().isLogin()?1:0);
		return params;
	}
}
