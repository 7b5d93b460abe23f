/*
 * Converts millisecond durations into hour, minute and second counts, formats timestamps, and
 * fetches the current time from a remote time service. getDifference chains the unit helpers, and
 * getBjTime falls back to the device clock when the request fails.
 */
package com.ralverel.news.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DateUtils {

	/**
	 * These are millisecond units. The helpers below divide millisecond arguments by them.
	 */
	private static final long hourLevelValue = 1 * 60 * 60 * 1000;
	private static final long minuteLevelValue = 60 * 1000;
	private static final long secondLevelValue = 1 * 1000;

	/**
	 * Integer division truncates: 5,400,000 ms gives 1 hour, not 1.5.
	 */
	public static int getHour(long millis) {
		return (int) (millis / hourLevelValue);
	}

	public static int getMinute(long millis) {
		return (int) (millis / minuteLevelValue);
	}

	public static int getSecond(long millis) {
		return (int) (millis / secondLevelValue);
	}

	/**
	 * Each call builds a new SimpleDateFormat; the class is not thread-safe, so callers get
	 * unshared instances.
	 */
	public static SimpleDateFormat getDefaultDateFormatInstance() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static SimpleDateFormat getDayFormatInstance() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public static SimpleDateFormat getHourMinuteFormatInstance() {
		return new SimpleDateFormat("HH:mm");
	}

	public static String parseLongTime(long date) {
		return getDayFormatInstance().format(new Date(date));
	}

	public static String parseLongHourMinute(long date) {
		return getHourMinuteFormatInstance().format(new Date(date));
	}

	/**
	 * Peels off whole hours, then whole minutes from the remainder, then seconds: 3,725,000 ms
	 * gives 1 hour, 2 minutes and 5 seconds, joined with the hour, minute and second markers.
	 * Leftover milliseconds are dropped.
	 */
	public static String getDifference(long millis) {
		String difference = "";
		if (millis == 0) {
			difference = "0时0分0秒";
		} else {
			int hour = getHour(millis);
			int minute = getMinute(millis - hourLevelValue * hour);
			int second = getSecond(millis - hourLevelValue * hour
					- minuteLevelValue * minute);
			difference = hour + "时" + minute + "分" + second + "秒";
		}
		return difference;
	}

	public static long getBjTime() {
		StringBuffer sbf = new StringBuffer();
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://apis.baidu.com/3023/time/time");
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("apikey",
					"YOUR_API_KEY");
			connection.connect();
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String strRead = null;
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
			}
			reader.close();

			JSONObject jsonObject = new JSONObject(sbf.toString());
			// The service reports seconds, so stime is multiplied by 1000 to match
			// System.currentTimeMillis.
			if (jsonObject != null && jsonObject.has("stime")) {
				return jsonObject.optLong("stime") * 1000L;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached on any exception or when the response lacks stime, returning the device clock
		// instead.
		return System.currentTimeMillis();
	}

}
