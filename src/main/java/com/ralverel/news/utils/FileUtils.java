/*
 * Measures and empties directory trees and formats byte counts for display, walking sub-folders
 * recursively.
 */
package com.ralverel.news.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * 文件或文件夹(含子文件夹)的大小
	 */
	public static long getFileSize(File file) {
		// A null or missing path counts as 0 bytes. An unreadable folder, where listFiles returns
		// null, adds nothing.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 格式化大小，如 0.0KB、1.5MB
	 */
	public static String formatBytesInByte(long size) {
		// Below 1 MB the size is shown in KB, so 500 bytes gives 0.5KB. 1,572,864 bytes gives
		// 1.5MB.
		if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
	}

	/**
	 * 删除路径下的所有文件和子文件夹
	 */
	public static void deleteFileByPath(String path) {
		// The folder at path is kept and only its contents go. Sub-folders are emptied first so
		// that their own delete can succeed.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFileByPath(f.getAbsolutePath());
				}
				f.delete();
			}
		}
	}
}
