/*
 * Gathers device, SIM and network details through Android system services and turns some of them
 * into identifiers. Screen size, IMEI, MAC and build fields feed three MD5-based device signs.
 * checkDevice stores those signs in system settings on first run and compares against them later.
 * A second system setting holds a comma-separated list of user ids, kept by setBadIds and read by
 * getBadIds. log writes the gathered values to the debug log.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DeviceUtils {

	/**
	 * 获取屏幕宽
	 */
	public static int getDeviceWidth(Context context) {
		// Width comes from the default display's metrics in pixels, so it follows the current
		// orientation of that display.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高
	 */
	public static int getDeviceHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获取IMEI号,IMEI是移动设备国际标识码,一个序列号,用于在GSM移动电话网络中，唯一标识一个移动电话。
	 */
	public static String getImei(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * 获取IMSI号,IMSI是国际移动用户识别码,（IMSI，international mobilesubscriber
	 * identity）是区别移动用户的标志，储存在SIM卡中，可用于区别移动用户的有效信息。
	 */
	public static String getImsi(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSubscriberId();
	}

	/**
	 * 获取mac地址
	 */
	public static String getMac(Context mContext) {
		// When the connection info is null, an empty string is returned instead of null, so
		// callers that concatenate the MAC still get a usable string.
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return (info != null) ? info.getMacAddress() : "";
	}

	/**
	 * 返回网络类型
	 */
	public static int getNetType(Context mContext) {
		// Maps the name from NetworkUtil to a code: wifi 1, gprs 2, 3G 3, 4G 4, anything else 5.
		// Matching ignores case, so "3g" gives 3. A null or unrecognised name falls through to 5
		// because equalsIgnoreCase(null) is false.
		String type = NetworkUtil.NetType(mContext);
		DLog.i("getNetType", type);
		int intType = 1;
		if ("wifi".equalsIgnoreCase(type)) {
			intType = 1;
		} else if ("gprs".equalsIgnoreCase(type)) {
			intType = 2;
		} else if ("3G".equalsIgnoreCase(type)) {
			intType = 3;
		} else if ("4G".equalsIgnoreCase(type)) {
			intType = 4;
		} else {
			intType = 5;
		}
		return intType;
	}

	/**
	 * 返回Android id
	 */
	public static String getAndroidId(Context mContext) {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 打印设备参数
	 */
	public static void log(Context mContext) {
		// Each value is fetched and logged on its own line under the "debug" tag. The resolution
		// is written as width_height, for example 1080_1920.
		String imei = getImei(mContext);
		String imsi = getImsi(mContext);
		String os_version = android.os.Build.VERSION.SDK_INT + "";
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String resolution = getDeviceWidth(mContext) + "_" + getDeviceHeight(mContext);
		String mac = getMac(mContext);
		Log.i("debug", "imei: " + imei);
		Log.i("debug", "imsi: " + imsi);
		Log.i("debug", "os_version: " + os_version);
		Log.i("debug", "brand: " + brand);
		Log.i("debug", "model: " + model);
		Log.i("debug", "resolution: " + resolution);
		Log.i("debug", "mac: " + mac);
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Log.i("debug", "getSimCountryIso: " + mTelephonyMgr.getSimCountryIso());
		Log.i("debug", "getSimOperator: " + mTelephonyMgr.getSimOperator());
		Log.i("debug", "getSimOperatorName: " + mTelephonyMgr.getSimOperatorName());
		Log.i("debug", "getSimSerialNumber: " + mTelephonyMgr.getSimSerialNumber());
		Log.i("debug", "getSimState: " + mTelephonyMgr.getSimState());
		Log.i("debug", "getNetworkCountryIso: " + mTelephonyMgr.getNetworkCountryIso());
		Log.i("debug", "getNetworkOperator: " + mTelephonyMgr.getNetworkOperator());
		Log.i("debug", "getNetworkOperatorName: " + mTelephonyMgr.getNetworkOperatorName());
		Log.i("debug", "getNetworkType: " + mTelephonyMgr.getNetworkType());
	}

	/**
	 * 根据sim卡运营商标识码获取运营商名称
	 */
	public static String getSimOperatorName(Context mContext) {
		String simOperator = getSimOperator(mContext);
		String simOperatorName = "";
		// 46000, 46002 and 46007 share one name. 46001 and 46003 each map to their own name. Any
		// other code, including null or empty, falls back to the operator name reported by
		// TelephonyManager.
		if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator)) {
			simOperatorName = "中国移动";
		} else if ("46001".equals(simOperator)) {
			simOperatorName = "中国联通";
		} else if ("46003".equals(simOperator)) {
			simOperatorName = "中国电信";
		} else {
			TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			simOperatorName = mTelephonyMgr.getSimOperatorName();
		}
		return simOperatorName;
	}

	/**
	 * 返回sim卡运营商标识码
	 * <p>
	 * <strong>46000</strong>--中国移动<br/>
	 * <strong>46001</strong>--中国联通<br/>
	 * <strong>46002 46007</strong>--中国移动<br/>
	 * <strong>46003</strong>--中国电信<br/>
	 * </p>
	 */
	public static String getSimOperator(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSimOperator();
	}

	/**
	 * 生成设备签名1
	 */
	public static String getDeviceSign1(Context mContext) {
		// Joins IMEI, brand, board, model, screen width and MAC with no separators, then hashes
		// the result. Sign2 drops the model and uses width_height. Sign3 drops the MAC and uses
		// only the height. A change in any of these inputs changes the matching sign.
		String imei = getImei(mContext);
		String brand = Build.BRAND;
		String board = Build.BOARD;
		String model = Build.MODEL;
		String resolution = getDeviceWidth(mContext) + "";
		String mac = getMac(mContext);
		String sign = imei + brand + board + model + resolution + mac;
		// The MD5 digest is encoded with Base64.DEFAULT. The same encoding must be kept in all three
		// signs so that stored values still compare equal.
		return Base64.encodeToString(HASH.md5sum(sign), Base64.DEFAULT);
	}

	/**
	 * 生成设备签名2(不含Model)
	 */
	public static String getDeviceSign2(Context mContext) {
		String imei = getImei(mContext);
		String brand = Build.BRAND;
		String board = Build.BOARD;
		String resolution = getDeviceWidth(mContext) + "_" + getDeviceHeight(mContext);
		String mac = getMac(mContext);
		String sign = imei + brand + board + resolution + mac;
		return Base64.encodeToString(HASH.md5sum(sign), Base64.DEFAULT);
	}

	/**
	 * 生成设备签名3(不含mac)
	 */
	public static String getDeviceSign3(Context mContext) {
		String imei = getImei(mContext);
		String brand = Build.BRAND;
		String board = Build.BOARD;
		String model = Build.MODEL;
		String resolution = getDeviceHeight(mContext) + "";
		String sign = imei + brand + board + model + resolution;
		return Base64.encodeToString(HASH.md5sum(sign), Base64.DEFAULT);
	}

	/**
	 * 检查设备签名与已保存签名的一致性
	 * 
	 * @return true表示一致，false表示不一致
	 */
	public static boolean checkDevice(Context mContext) {
		// Stays true on first run, when nothing is stored yet, and whenever all three stored signs
		// match.
		boolean result = true;
		String sign1 = getDeviceSign1(mContext);
		String sign2 = getDeviceSign2(mContext);
		String sign3 = getDeviceSign3(mContext);

		// Stored values are read from Settings.System under three fixed keys. Those same keys are
		// written below, so a change to one key name must be made in both places.
		String s1 = Settings.System.getString(mContext.getContentResolver(), "build_s1");
		String i2 = Settings.System.getString(mContext.getContentResolver(), "build_i2");
		String g3 = Settings.System.getString(mContext.getContentResolver(), "build_g3");

		// Signs are saved only when all three stored values are empty. If only some are present,
		// the missing ones are null, the comparison below fails, and the method returns false
		// without writing anything.
		if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(i2) && TextUtils.isEmpty(g3)) { // 保存起来
			Settings.System.putString(mContext.getContentResolver(), "build_s1", sign1);
			Settings.System.putString(mContext.getContentResolver(), "build_i2", sign2);
			Settings.System.putString(mContext.getContentResolver(), "build_g3", sign3);
		} else if (!sign1.equalsIgnoreCase(s1) || !sign2.equalsIgnoreCase(i2) || !sign3.equalsIgnoreCase(g3)) {
			result = false;
		}

		return result;
	}

	/**
	 * 获取可疑用户的userid
	 */
	public static String getBadIds(Context mContext) {
		String badids = Settings.System.getString(mContext.getContentResolver(), "build_user_ids");
		DLog.i("getBadIds", badids);
		return badids;
	}

	/**
	 * 保存可疑用户的userid
	 */
	public static void setBadIds(Context mContext, String userId) {
		// The stored list is a comma-separated string. With "7,9" stored, adding "9" returns
		// without writing, while adding "12" stores "7,9,12". With nothing stored, the new id
		// alone is written.
		String badids = Settings.System.getString(mContext.getContentResolver(), "build_user_ids");
		if (TextUtils.isEmpty(badids)) {
			badids = userId;
		} else {
			String[] ids = badids.split(",");
			if (ids != null) {
				for (String s : ids) {
					// Matching is exact, so an id that is already listed is never appended twice.
					if (s.equals(userId)) return;
				}
			}
			badids += "," + userId;
		}
		DLog.i("setBadIds", badids);
		Settings.System.putString(mContext.getContentResolver(), "build_user_ids", badids);
	}

}
