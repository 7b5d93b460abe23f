/*
 * Orders TimeInfo items by time, newest first.
 */
package com.ralverel.news.utils;

import com.ralverel.news.model.TimeInfo;

import java.util.Comparator;

/**
 * 列表时间排序类(按时间倒序)
 *
 */
public class TimeComparator implements Comparator<TimeInfo> {

	@Override
	public int compare(TimeInfo o1, TimeInfo o2) {
		int result = 0;
		// Returning 1 when o1 is earlier puts later times first; for times 5 and 9, the item with
		// 9 sorts ahead.
		if (o1.time < o2.time) {
			result = 1;
		} else if (o1.time == o2.time) {
			return result;
		} else if (o1.time > o2.time) {
			result = -1;
		}
		return result;
	}
}
