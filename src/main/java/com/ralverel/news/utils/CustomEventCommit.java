/*
 * Reports custom analytics events through MobclickAgent; the EVENT_ values name the event and the
 * KEY_ values name the single attribute sent with it.
 */
package com.ralverel.news.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CustomEventCommit {
	public static String EVENT_PAGE = "EVENT_PAGE";

	public static String EVENT_DOWNLOAD = "EVENT_DOWNLOAD";

	public static String KEY_CLICK = "click";

	public static String KEY_SHARE_APP = "share_app";

	public static String KEY_SHARE = "share";
	public static String KEY_COMMENT = "comment";
	public static String KEY_LIKE = "like";
	public static String KEY_UNLIKE = "unlike";
	public static String KEY_COLLECT = "collect";
	public static String KEY_UNCOLLECT = "uncollect";

	public static String KEY_DOWNLOAD_ERROR = "download_error";
	public static String KEY_DOWNLOAD_SUCCEED = "download_succeed";
	public static String KEY_DOWNLOAD_START = "download_start";

	/**
	 * Wraps key and value in a one-entry map, the attribute form onEvent takes; with isFlush true
	 * the agent is asked to send pending data right away.
	 */
	public static void commitEvent(Context context, String eventId, String key,
			String value, boolean isFlush) {
		HashMap<String, String> map_value = new HashMap<String, String>();
		map_value.put(key, value);
		MobclickAgent.onEvent(context, eventId, map_value);
		if (isFlush) {
			MobclickAgent.flush(context);
		}
	}

	/**
	 * Always flushes after recording the event.
	 */
	public static void commitEvent(Context context, String eventId, String key,
			String value) {
		commitEvent(context, eventId, key, value, true);
	}

}
