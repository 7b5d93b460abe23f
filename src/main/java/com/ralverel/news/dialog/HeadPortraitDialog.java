/*
 * A bottom, full-width sheet with camera, album and cancel rows. Any click dismisses it and passes
 * the clicked view id to the activity, cancel included. The activity given to the constructor must
 * implement OnPortraitClickListener, because onClick casts it.
 */
package com.ralverel.news.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralverel.news.R;

/**
 * 头像选择：拍照、从相册选择、取消，点击结果交给activity
 */
public class HeadPortraitDialog extends Dialog implements View.OnClickListener {

	private Activity activity;

	public HeadPortraitDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_head_portrait);
		// 底部弹出，宽度铺满
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.pop_ll_camera).setOnClickListener(this);
		findViewById(R.id.pop_ll_phone_album).setOnClickListener(this);
		findViewById(R.id.pop_ll_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		((OnPortraitClickListener) activity).OnPortraitClick(v.getId());
	}

	public interface OnPortraitClickListener {
		void OnPortraitClick(int id);
	}
}
