/*
 * A title-less confirm/cancel dialog. The caller sets the message from a string resource and may
 * set an OK callback, and both buttons close the dialog.
 */
package com.ralverel.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralverel.news.R;

/**
 * 提示框：确定/取消
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

	private TextView tv_tips_message;
	private OnOkClickListener onOkClickListener;

	public TipsDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tips);
		tv_tips_message = (TextView) findViewById(R.id.tv_tips_message);
		findViewById(R.id.tv_tips_ok).setOnClickListener(this);
		findViewById(R.id.tv_tips_cancel).setOnClickListener(this);
	}

	public void setMessage(int resId) {
		tv_tips_message.setText(resId);
	}

	public void setOkClickListener(OnOkClickListener onOkClickListener) {
		this.onOkClickListener = onOkClickListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means either button closes the dialog. The callback runs afterwards,
		// only for OK, and is skipped when none was set.
		dismiss();
		if (v.getId() == R.id.tv_tips_ok && onOkClickListener != null) {
			onOkClickListener.okClick();
		}
	}

	public interface OnOkClickListener {
		void okClick();
	}
}
