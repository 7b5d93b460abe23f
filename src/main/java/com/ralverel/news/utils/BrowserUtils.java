/*
 * Builds an intent that opens a URL in a browser. getBrowserIntent asks the package manager which
 * activities handle a plain http address, then takes the first one whose package passes
 * inBrowserList, and otherwise the first handler returned; the URL is then aimed at that activity
 * explicitly.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class BrowserUtils {


	/**
	 * Package names treated as known browsers; only exact string matches count.
	 */
	public static String[] browserPackages = { "com.oupeng.browser",
			"com.qihoo.browser",
			"com.qihoo.androidbrowser",
			"com.tencent.mtt",
			"cn.miren.browser",
			"com.UCMobile",
			"com.UCMobile.intl",
			"com.uc.browser",
			"com.android.chrome",
			"com.apc.browser",
			"com.baidu.browser.apps",
			"com.browser2345",
			"com.cplatform.android.cmsurfclient",
			"com.dolphin.browser.xf",
			"com.feisuweb.browser",
			"com.huohoubrowser",
			"com.ijinshan.browser",
			"com.ijinshan.browser_fast",
			"com.iuumobile.browser",
			"com.layar",
			"com.mx.browser",
			"com.mx.browser.free.mx200000006760",
			"com.ninesky.browsercn",
			"com.opera.browser.beta",
			"com.oupeng.mini.android",
			"com.opera.mini.android",
			"com.skyfire.browser",
			"com.solo.browser",
			"com.tiantianmini.android.browser",
			"com.wuzhoubrowser",
			"com.yuedong.browser",
			"mixiaba.com.Browser",
			"org.mozilla.firefox",
			"sogou.mobile.explorer",
			"com.roboo.explorer",
			"com.baidu.browser.apps"
	};

	/**
	 * Returns null for a null or empty URL. Every returned intent carries FLAG_ACTIVITY_NEW_TASK
	 * so it can be started from a non-activity context.
	 */
	public static Intent getBrowserIntent(Context mContext, String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The probe uses a bare http address rather than the target URL, so handler discovery
			// does not depend on the URL's own host.
			Uri uri = Uri.parse("http://");
			intent.setDataAndType(uri, null);
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> infoList = pm.queryIntentActivities(intent,
					PackageManager.GET_INTENT_FILTERS);
			// Example: handlers returned as A then B with only B listed gives an intent for B;
			// with neither listed, A is used.
			if (infoList.size() > 0) {
				for (int i = 0; i < infoList.size(); i++) {
					ActivityInfo app = infoList.get(i).activityInfo;
					String pkg_str = app.packageName;
					if (inBrowserList(pkg_str)) {
						String name_str = app.name;
						intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClassName(pkg_str, name_str);
						return intent;
					}
				}
				// No known browser installed: fall back to the first handler
				ActivityInfo app = infoList.get(0).activityInfo;
				String pkg_str = app.packageName;
				String name_str = app.name;
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName(pkg_str, name_str);
				return intent;
			} else {
				// When nothing answers the probe, the intent stays implicit and the system picks a
				// handler when it is started.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		}
		return null;
	}

	/**
	 * Linear scan over browserPackages that stops at the first equal entry.
	 */
	public static boolean inBrowserList(String package_str) {
		boolean retv = false;
		for (int i = 0; i < browserPackages.length; i++) {
			if (package_str.equals(browserPackages[i])) {
				retv = true;
				break;
			}
		}
		return retv;
	}
}
