/*
 * Shows a long, vertically centred toast whose view is inflated from toast_layout with the message
 * placed in its text view; the int overload resolves a string resource id and delegates to the
 * String version.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.news.R;

public class CustomToast {

	public static void showToast(Context mContext, String info) {

		// Inflated with no parent because the Toast takes ownership of the view.
		View toastView = LayoutInflater.from(mContext).inflate(
				R.layout.toast_layout, null);
		TextView textView = (TextView) toastView
				.findViewById(R.id.toast_message_textview);
		textView.setText(info);

		Toast toastStart = new Toast(mContext);
		toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastView);
		toastStart.show();

	}
	
	
	public static void showToast(Context mContext, int info) {
		showToast(mContext, mContext.getString(info));
	}
}
