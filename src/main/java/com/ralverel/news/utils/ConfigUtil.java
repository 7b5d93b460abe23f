/*
 * Reads and writes single string, int and boolean values in the private preferences file named
 * config. It always goes through the application context, so any Context can be passed. The
 * getters fall back to a default, which is an empty string or 0 when none is given. Each setter
 * writes with commit, which blocks until the value is stored, so calling a setter on the main
 * thread waits on storage.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class ConfigUtil {
	private static final String NAME = "config";

	private static SharedPreferences getPreferences(Context mContext) {
		return mContext.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context mContext, String key) {
		return getString(mContext, key, "");
	}

	public static String getString(Context mContext, String key, String defValue) {
		return getPreferences(mContext).getString(key, defValue);
	}

	public static void setString(Context mContext, String key, String value) {
		getPreferences(mContext).edit().putString(key, value).commit();
	}

	public static int getInt(Context mContext, String key) {
		return getInt(mContext, key, 0);
	}

	public static int getInt(Context mContext, String key, int defValue) {
		return getPreferences(mContext).getInt(key, defValue);
	}

	public static void setInt(Context mContext, String key, int value) {
		getPreferences(mContext).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context mContext, String key, boolean defValue) {
		return getPreferences(mContext).getBoolean(key, defValue);
	}

	public static void setBoolean(Context mContext, String key, boolean value) {
		getPreferences(mContext).edit().putBoolean(key, value).commit();
	}
}
