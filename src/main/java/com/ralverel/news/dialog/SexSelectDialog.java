/*
 * Offers two choices and hands the clicked TextView's displayed text to the listener, so the
 * callback receives the label as shown in the layout, not a code. Each click dismisses the dialog
 * first; with a null listener it only closes.
 */
package com.ralverel.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralverel.news.R;

/**
 * 性别选择：男/女
 */
public class SexSelectDialog extends Dialog implements View.OnClickListener {

	private OnSelectListener onSelectListener;

	public SexSelectDialog(Context context, OnSelectListener onSelectListener) {
		super(context);
		this.onSelectListener = onSelectListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sex_select);
		findViewById(R.id.tv_sex_man).setOnClickListener(this);
		findViewById(R.id.tv_sex_woman).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (onSelectListener != null) {
			onSelectListener.OnSexSelect(((TextView) v).getText().toString());
		}
	}

	public interface OnSelectListener {
		void OnSexSelect(String text);
	}
}
