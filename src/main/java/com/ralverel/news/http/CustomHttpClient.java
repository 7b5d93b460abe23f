/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as UTF-8 text, using
 * a plain GET, a URL-encoded form POST or a multipart POST carrying one file. Every public method
 * builds its connection through open, which sets the method and both timeouts. It then writes any
 * body and passes the connection to read. read returns null for any status other than 200 and
 * always disconnects. getInstance hands out one shared instance, created lazily under a lock.
 */
package com.ralverel.news.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HttpURLConnection请求，返回响应文本
 */
public class CustomHttpClient {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static CustomHttpClient instance;

	public static synchronized CustomHttpClient getInstance() {
		if (instance == null) {
			instance = new CustomHttpClient();
		}
		return instance;
	}

	public String get(Context mContext, String url) throws IOException {
		return read(open(url, "GET"));
	}

	/**
	 * 表单POST
	 */
	public String post(Context mContext, String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		StringBuilder body = new StringBuilder();
		// With null or empty params the body is empty but is still written, so the request goes
		// out with zero length.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair except the first. For a map iterating a=1
				// then b=x y, the body is a=1&b=x+y.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "utf-8"));
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("utf-8"));
		out.close();
		return read(conn);
	}

	/**
	 * multipart/form-data上传文件
	 */
	public String post(Context mContext, String url, Map<String, String> params, FormFile formFile) throws IOException {
		// The boundary carries the current time, so it differs between requests. It must not occur
		// inside any field value or file byte, or the parts would be split wrongly.
		String boundary = "----NewsFormBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each text field is its own part: the boundary line, a Content-Disposition header
				// with the field name, a blank line, then the value and a CRLF.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes("utf-8"));
			}
		}
		File file = formFile.getFile();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + formFile.getParameterName()
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + formFile.getContentType() + "\r\n\r\n").getBytes("utf-8"));
		// The file is streamed in 8 KB chunks straight into the request, so it is never held in
		// memory whole.
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The closing boundary follows the file bytes after a CRLF and ends with two extra dashes,
		// which marks the end of the multipart body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("utf-8"));
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private String read(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200, including other 2xx codes, yields null rather than an
			// exception, so callers must check for null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("utf-8");
		} finally {
			// Runs on the null return and when reading throws, so the connection is released in
			// every case.
			conn.disconnect();
		}
	}
}
