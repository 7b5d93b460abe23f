/*
 * Computes MD5 digests, either as 16 raw bytes of a string's UTF-8 form or as 32 lowercase hex
 * characters for a byte array. Checked errors are turned into IllegalStateException.
 */
package com.ralverel.news.utils;

import java.security.MessageDigest;

public class HASH {

	/**
	 * 字符串的MD5摘要
	 */
	public static byte[] md5sum(String str) {
		try {
			return MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 数据MD5的十六进制小写串
	 */
	public static String md5sum(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Masking gives a value from 0 to 255, so each byte becomes exactly two digits.
				// For example, -1 gives ff and 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
