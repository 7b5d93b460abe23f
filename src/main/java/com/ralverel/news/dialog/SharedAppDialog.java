/*
 * Reuses SharedDialog's layout and click handling but hides the collect and report entries, so
 * they cannot be clicked and their ids do not reach the listener.
 */
package com.ralverel.news.dialog;

import android.content.Context;
import android.view.View;

import com.ralverel.news.R;

/**
 * 分享应用对话框：新闻分享对话框去掉收藏和举报
 */
public class SharedAppDialog extends SharedDialog {

	public SharedAppDialog(Context context, OnSharedClickListener listener) {
		super(context, listener);
		findViewById(R.id.share_to_collect).setVisibility(View.GONE);
		findViewById(R.id.share_to_report).setVisibility(View.GONE);
	}

	public interface OnSharedClickListener extends SharedDialog.OnSharedClickListener {
	}
}
