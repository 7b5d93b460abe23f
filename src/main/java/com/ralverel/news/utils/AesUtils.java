/*
 * Encrypts and decrypts text with AES using a fixed key and the AES/ECB/PKCS5Padding
 * transformation. Encrypt turns UTF-8 plaintext into Base64 ciphertext, and Decrypt reverses it.
 */
package com.ralverel.news.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口参数与返回数据的AES加解密（AES/ECB/PKCS5Padding，Base64文本）
 */
public class AesUtils {
	private static final String KEY = "rlv.news.key2016";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String Encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key string's UTF-8 bytes are used directly as the AES key, so their length must be
		// 16, 24 or 32.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("utf-8"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes("utf-8")));
	}

	public static String Decrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("utf-8"), "AES"));
		// trim removes surrounding whitespace, such as a trailing newline, before Base64 decoding.
		// Malformed Base64 or ciphertext from another key makes the call throw.
		return new String(cipher.doFinal(Base64.getDecoder().decode(content.trim())), "utf-8");
	}
}
