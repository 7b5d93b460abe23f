/*
 * A bottom, full-width share sheet. Every entry dismisses the dialog and reports the clicked view
 * id to the listener, except cancel, which only dismisses. setCollect switches the collect entry's
 * selected state and label. setShareId stores a news id in ConfigUtil under "last_share_id".
 */
package com.ralverel.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.utils.ConfigUtil;

/**
 * 新闻分享对话框，显示在屏幕底部
 */
public class SharedDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private OnSharedClickListener listener;
	private TextView share_to_collect;

	public SharedDialog(Context context, OnSharedClickListener listener) {
		super(context);
		mContext = context;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// 去掉默认背景的边距，铺满屏幕宽度
		window.setBackgroundDrawableResource(R.color.white);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// Only the ids in this array get this dialog as their click listener, so a new entry added
		// to the layout must also be added here.
		int[] ids = { R.id.share_to_weixin, R.id.share_to_friends,
				R.id.share_to_qq, R.id.share_to_qzone, R.id.share_to_sina,
				R.id.share_to_link, R.id.share_to_collect,
				R.id.share_to_report, R.id.share_cancel };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		share_to_collect = (TextView) findViewById(R.id.share_to_collect);
	}

	/**
	 * 记下分享的新闻id，分享成功后转发上报用
	 */
	public void setShareId(int id) {
		ConfigUtil.setInt(mContext, "last_share_id", id);
	}

	public void setCollect(boolean isCollect) {
		share_to_collect.setSelected(isCollect);
		share_to_collect.setText(isCollect ? R.string.share_collected
				: R.string.share_collect);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The listener must not be null, since every entry except cancel calls it.
		if (v.getId() != R.id.share_cancel) {
			listener.OnSharedClick(v.getId());
		}
	}

	public interface OnSharedClickListener {
		void OnSharedClick(int id);
	}
}
