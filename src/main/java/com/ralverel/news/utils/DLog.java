/*
 * Gates logcat output behind the EnableLog switch, off by default, and writes text files. Every
 * log call goes out under the fixed tag "debug", with the caller's tag folded into the message as
 * "tag: obj".
 */
package com.ralverel.news.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class DLog {
	public static final long releaseVersionCode = 1000000l;
	public static boolean EnableLog = false;

	public static void d(String tag, Object obj) {
		if (EnableLog) {
			Log.d("debug", tag + ": " + obj);
		}
	}

	public static void v(String tag, Object obj) {
		if (EnableLog) {
			Log.v("debug", tag + ": " + obj);
		}
	}

	public static void i(Object tag, Object obj) {
		if (EnableLog) {
			Log.i("debug", tag + ": " + obj);
		}
	}

	public static void w(String tag, Object obj) {
		if (EnableLog) {
			Log.w("debug", tag + ": " + obj);
		}
	}

	public static void e(String tag, Object obj) {
		if (EnableLog) {
			Log.e("debug", tag + ": " + obj);
		}
	}

	/**
	 * Creates only the immediate parent directory; FileWriter without the append flag replaces any
	 * earlier content, so the file holds just the last message. Errors are printed, not thrown.
	 */
	public static void write(String PATH, String msg) {
		File logFile = new File(PATH);
		File logParentFile = logFile.getParentFile();
		if (!logParentFile.exists()) {
			logParentFile.mkdir();
		}
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter bufWriter = null;
		try {
			bufWriter = new BufferedWriter(new FileWriter(PATH));
			bufWriter.write(msg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufWriter != null) {
				try {
					bufWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
