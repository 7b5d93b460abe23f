package com.ralverel.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralverel.news.R;

/**
 * 分享应用对话框，显示在屏幕底部
 */
public class SharedAppDialog extends Dialog implements View.OnClickListener {

	private OnSharedClickListener listener;

	public SharedAppDialog(Context context, OnSharedClickListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share_app);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// 去掉默认背景的边距，铺满屏幕宽度
		window.setBackgroundDrawableResource(R.color.white);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		int[] ids = { R.id.share_to_weixin, R.id.share_to_friends,
				R.id.share_to_qq, R.id.share_to_qzone, R.id.share_to_sina,
				R.id.share_to_link, R.id.share_cancel };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() != R.id.share_cancel) {
			listener.OnSharedClick(v.getId());
		}
	}

	public interface OnSharedClickListener {
		void OnSharedClick(int id);
	}
}
