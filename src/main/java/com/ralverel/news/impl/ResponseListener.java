/*
 * Callback for a server request: decoded JSON on success, or an error code and message.
 */
package com.ralverel.news.impl;

import org.json.JSONObject;

public interface ResponseListener {

	void onSucceed(JSONObject responseJsonObject);
	
	void onError(int errorCode,String errorMsg);
}
