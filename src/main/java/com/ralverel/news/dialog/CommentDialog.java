/*
 * Shows a bottom, full-width dialog with a text field and a send button. Pressing send dismisses
 * the dialog and passes the trimmed text to the listener. That text may be empty, so the listener
 * must check it.
 */
package com.ralverel.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.ralverel.news.R;

/**
 * 写评论对话框，显示在屏幕底部；内容是否为空由调用者判断
 */
public class CommentDialog extends Dialog {

	public CommentDialog(Context context, final OnCommentClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_comment);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// 去掉默认背景的边距，铺满屏幕宽度
		window.setBackgroundDrawableResource(R.color.white);
		// Full screen width, and only as tall as its content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// 弹出时显示软键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final EditText et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		findViewById(R.id.btn_comment_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the listener runs, even when the text is empty.
						dismiss();
						listener.OnCommentClick(et_comment_content.getText()
								.toString().trim());
					}
				});
	}

	public interface OnCommentClickListener {
		void OnCommentClick(String content);
	}
}
