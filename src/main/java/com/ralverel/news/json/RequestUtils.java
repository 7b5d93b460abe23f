/*
 * Sends an API call on a new thread: the common fields from BaseJsonUtils plus caller parameters
 * are encrypted with AesUtils, URL-encoded and placed in the info query parameter, then the reply
 * is URL-decoded, decrypted and parsed. A code of 0 means success, and the listener gets the data
 * object when present, otherwise the whole reply. Any other code becomes onError with the server's
 * msg. The shorter overloads default to GET and no parameters, and post adds one file as a
 * multipart field.
 */
package com.ralverel.news.json;

import android.content.Context;
import android.text.TextUtils;

import com.ralverel.news.R;
import com.ralverel.news.http.CustomHttpClient;
import com.ralverel.news.http.FormFile;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.utils.AesUtils;
import com.ralverel.news.utils.DLog;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestUtils {
	public static void request(Context mContext, String url,ResponseListener responseListener) {
		request(mContext, true, url, null, responseListener);
	}

	public static void request(Context mContext, boolean getMethod, String url,ResponseListener responseListener) {
		request(mContext, getMethod, url, null, responseListener);
	}

	public static void request(Context mContext, String url,HashMap<String, Object> params, ResponseListener responseListener) {
		request(mContext, true, url, params, responseListener);
	}

	/**
	 * Returns at once; listener calls happen on the new thread, so they must not touch Android
	 * views directly.
	 */
	public static void request(final Context mContext, final boolean getMethod, final String url,final HashMap<String, Object> params,final ResponseListener responseListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String requestUrl = url + "?info=";
					JSONObject jsonObject = BaseJsonUtils.getBaseJsonObject(mContext);
					if (params != null) {
						// Caller keys are put after the base fields, so one with the same name,
						// such as uid, replaces the base value.
						for (String key : params.keySet()) {
							jsonObject.put(key, params.get(key));
						}
					}
					// the whole parameter set is sent AES-encrypted in the "info" query parameter
					String requestMsg = URLEncoder.encode(AesUtils.Encrypt(jsonObject.toString()), "utf-8");
					requestUrl += requestMsg;
					DLog.i("request requestUrl", requestUrl);
					String responseStr;
					if (getMethod) {
						responseStr = CustomHttpClient.getInstance().get(mContext, requestUrl);
					} else {
						// The second argument is null, and the data still travels in the URL.
						responseStr = CustomHttpClient.getInstance().post(mContext, requestUrl,null);
					}
					if (!TextUtils.isEmpty(responseStr)) {
						responseStr = URLDecoder.decode(responseStr, "utf-8");
						JSONObject responseJsonObject = new JSONObject(AesUtils.Decrypt(responseStr));
						DLog.i("request onResponse", responseJsonObject.toString());
						// A reply without code reads as 0 through optInt and so counts as success.
						int code = responseJsonObject.optInt("code");
						if (code == 0) {
							if (responseListener != null) {
								if(responseJsonObject.has("data")){
									// If data exists but is not a JSON object, optJSONObject
									// yields null and onSucceed receives null.
									JSONObject dataJsonObject = responseJsonObject.optJSONObject("data");
									responseListener.onSucceed(dataJsonObject);
								}else{
									responseListener.onSucceed(responseJsonObject);
								}
							}
						} else {
							if (responseListener != null) {
								responseListener.onError(code,responseJsonObject.optString("msg"));
							}
						}
					} else {
						if (responseListener != null) {
							// An empty reply is reported as code 500 with the local network_error
							// text, not a server code.
							responseListener.onError(500,mContext.getString(R.string.network_error));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether from encryption, the network, decryption, parsing or
					// the listener's own onSucceed, also ends here as code 500.
					if (responseListener != null) {
						responseListener.onError(500,mContext.getString(R.string.network_error));
					}
				}
			}
		}).start();

	}
	
	/**
	 * Same flow as request, but always sent through the CustomHttpClient post that takes a
	 * FormFile.
	 */
	public static void post(final Context mContext, final String url,final HashMap<String, Object> params,final String filePath,final ResponseListener responseListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String requestUrl = url + "?info=";
					JSONObject jsonObject = BaseJsonUtils.getBaseJsonObject(mContext);
					if (params != null) {
						for (String key : params.keySet()) {
							jsonObject.put(key, params.get(key));
						}
					}
					String requestMsg = URLEncoder.encode(AesUtils.Encrypt(jsonObject.toString()), "utf-8");
					requestUrl += requestMsg;
					// filePath is both the form file name and the file to read, sent under the
					// field avatar; a null path makes new File throw, which leads to the 500
					// error.
					FormFile f = new FormFile(filePath, new File(filePath),
							"avatar", null);
					DLog.i("post requestUrl", requestUrl);
					String responseStr = CustomHttpClient.getInstance().post(mContext, requestUrl,null,f);
					if (!TextUtils.isEmpty(responseStr)) {
						responseStr = URLDecoder.decode(responseStr, "utf-8");
						JSONObject responseJsonObject = new JSONObject(AesUtils.Decrypt(responseStr));
						DLog.i("post onResponse", responseJsonObject.toString());
						int code = responseJsonObject.optInt("code");
						if (code == 0) {
							if (responseListener != null) {
								if(responseJsonObject.has("data")){
									JSONObject dataJsonObject = responseJsonObject.optJSONObject("data");
									responseListener.onSucceed(dataJsonObject);
								}else{
									responseListener.onSucceed(responseJsonObject);
								}
							}
						} else {
							if (responseListener != null) {
								responseListener.onError(code,responseJsonObject.optString("msg"));
							}
						}
					} else {
						if (responseListener != null) {
							responseListener.onError(500,mContext.getString(R.string.network_error));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (responseListener != null) {
						responseListener.onError(500,mContext.getString(R.string.network_error));
					}
				}
			}
		}).start();

	}
}
