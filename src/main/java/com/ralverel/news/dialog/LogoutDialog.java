/*
 * Asks the user to confirm logout. Either button dismisses the dialog, and only the confirm button
 * calls onLogout, and only when a listener was given.
 */
package com.ralverel.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ralverel.news.R;

/**
 * 退出登录确认
 */
public class LogoutDialog extends Dialog implements View.OnClickListener {

	private OnLogoutListener onLogoutListener;

	public LogoutDialog(Context context, OnLogoutListener onLogoutListener) {
		super(context);
		this.onLogoutListener = onLogoutListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_logout);
		findViewById(R.id.tv_logout_ok).setOnClickListener(this);
		findViewById(R.id.tv_logout_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.tv_logout_ok && onLogoutListener != null) {
			onLogoutListener.onLogout();
		}
	}

	public interface OnLogoutListener {
		void onLogout();
	}
}
