/*
 * One entry of the QuickAction2 menu: the title that is shown, and the click listener that
 * QuickAction2 attaches to the entry's view.
 */
package com.ralverel.news.quickaction2;

import android.view.View;

/**
 * QuickAction2 的一个菜单项
 */
public class ActionItem2 {
	private String title;
	private View.OnClickListener listener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View.OnClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
