/*
 * Handles incoming broadcasts, ignores a null intent, and logs the action under the
 * AppListenerReceiver tag when the intent has one.
 */
package com.ralverel.news.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralverel.news.utils.DLog;

import java.net.URI;

/**
 * 监听客户端安装和卸载
 */
public class AppListenerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning early keeps getAction and getDataString from being called on a null intent.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // An intent without an action is not logged, and the equals checks below are then false as
        // well.
        if (action != null) {
            DLog.i("AppListenerReceiver", "action: " + action);
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        }
    }
}
