package com.ralverel.news.utils;

import android.util.Base64;

/**
 * 设备签名的Base64编码
 */
public class Base65 {

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
