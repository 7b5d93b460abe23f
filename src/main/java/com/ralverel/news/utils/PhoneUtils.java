/*
 * Checks whether a string looks like an 11-digit mobile number.
 */
package com.ralverel.news.utils;

import android.text.TextUtils;

public class PhoneUtils {

	/**
	 * 判断手机号
	 * 
	 * @param mobiles
	 */
	public static boolean isMobileNumber(String mobiles) {
		boolean flag = false;
		// matches() must cover the whole string: a 1, then 3, 4, 5, 7 or 8, then nine digits. For
		// example, "13800000000" passes, while "12800000000" or a 12-digit string fails.
		String telRegex = "[1][34578]\\d{9}";

		if (TextUtils.isEmpty(mobiles)) {
			flag = false;
		} else {// android中字符串的判断
			if (mobiles.matches(telRegex)) {
				flag = true;
			}
		}
		return flag;
	}
}
