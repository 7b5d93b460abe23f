/*
 * Converts dp to pixels by screen density, rounding half up. For example, 3dp at density 1.5 gives
 * 4.5, which becomes 5.
 */
package com.ralverel.news.utils;

import android.content.Context;

public class DPUtils {

	public static int dip2px(Context mContext, float dpValue) {
		return (int) (dpValue * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
