/*
 * Builds a string from the current app's signing certificates by appending HASH.md5sum of each
 * certificate's bytes in the order returned. An empty string is returned when no signatures can be
 * read.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignUtils {
    
    /**
     * 获取app签名md5
     */
    public static String getSign(Context mContext) {
    	Signature[] signs = getRawSignature(mContext, mContext.getPackageName());
	    	if (signs == null || signs.length == 0) {
	    		DLog.i("getSign", "signs is null");
	    		return "";
	    	} else {
	    		StringBuffer sb = new StringBuffer();
	    		for (Signature sign : signs) {
	    			sb.append(HASH.md5sum(sign.toByteArray())); 
	    		}
	    		DLog.i("getSign", "sign: " + sb);
	    		return sb.toString();
	    	}
    }
    
    /**
	 * 获取签名
	 */
	private static Signature[] getRawSignature(Context context, String packageName) {
		// A null result from this method makes getSign return an empty string.
		if (packageName == null || packageName.length() == 0) {
			DLog.i("getRawSignature", "getSignature, packageName is null");
			return null;
		}
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info == null) {
				DLog.i("getRawSignature", "info is null, packageName = " + packageName);
				return null;
			}
			return info.signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return null;
	}   
}
