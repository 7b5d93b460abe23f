/*
 * Shows short toasts from either a plain string or a string resource id.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context mContext, int msgId) {
		Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
	}
}
