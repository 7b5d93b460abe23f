/*
 * Wraps PackageManager and activity starts for three tasks: checking whether a package is
 * installed, opening an APK file with the package-archive MIME type to install it, and launching
 * an app by package name. Exceptions from starting activities are printed and swallowed.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用包工具类
 *
 */
public class PackageUtils {
	
	/**
	 * 判断这个包名的应用是否已安装
	 * @param pn（包名）
	 */
	public static boolean isInstall(Context mContext, String pn) { 
		PackageInfo packageInfo = null; 
		try{ 
			// A missing package throws NameNotFoundException, which leaves packageInfo null and
			// makes the method return false.
			packageInfo = mContext.getPackageManager().getPackageInfo(pn, 0); 
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装
		}
		if (packageInfo == null) { 
			return false;
		} else { 
			return true; 
		}
	}
    

	/**
	 * 安装应用
	 */
	public static void installApp(Context mContext, String apkPath) {
		if (!TextUtils.isEmpty(apkPath)) { 
			try {
				Intent it = new Intent(Intent.ACTION_VIEW);
				// The new-task flag lets the activity start from a context that is not an
				// Activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive"); 
				mContext.startActivity(it); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 启动应用
	 */
	public static void openApp(Context mContext, String packagename) { 

		// Packages with no launchable activity return null here, and then nothing is started.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packagename); 
		if (intent != null) { 

			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

}
