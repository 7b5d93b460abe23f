/*
 * Holds keys for sharing services and the storage paths the app uses; every path ends with a
 * separator, so a file name can be appended directly.
 */
package com.ralverel.news.utils;

import android.os.Environment;

import java.io.File;


public class Constants {
	public final static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	public final static String WX_APPID = "YOUR_WX_APPID";
	public final static String WX_APPSECRET = "YOUR_WX_APPSECRET";

	public final static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	
	
	public final static String signMd5 = "7429ff05f6fc9f38eecf9644a24508b7";
	
	public final static String FILEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "ralverel" + File.separator;
	public final static String DOWNLOAD_PATH = FILEPATH + "download"
			+ File.separator;
	public final static String IMAGECACHE_PATH = FILEPATH + "imagecache"
			+ File.separator;
	/**
	 * A .nomedia file in a folder tells the media scanner to skip it, keeping cached images out of
	 * galleries.
	 */
	public final static String nomedia = IMAGECACHE_PATH + ".nomedia";
}
