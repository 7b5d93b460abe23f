/*
 * Shows a horizontal row of text actions in a popup below an anchor view. Each item becomes a
 * TextView in a LinearLayout that the PopupWindow wraps, so addActionItem calls belong before
 * show. The popup closes on an outside touch or through dismiss. Clicking an item runs only that
 * item's listener, and nothing here closes the popup on such a click.
 */
package com.ralverel.news.quickaction2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.utils.DPUtils;

/**
 * 弹出在 anchor 下方的横向操作菜单
 */
public class QuickAction2 {
	private View anchor;
	private Context mContext;
	private LinearLayout ll_actions;
	private PopupWindow popupWindow;

	public QuickAction2(View anchor) {
		this.anchor = anchor;
		this.mContext = anchor.getContext();
		ll_actions = new LinearLayout(mContext);
		ll_actions.setOrientation(LinearLayout.HORIZONTAL);
		// The final true makes the popup focusable, so it takes key events such as back while it
		// is shown.
		popupWindow = new PopupWindow(ll_actions, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点外面才会消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(
				R.color.quickaction_background)));
		popupWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem2 actionItem) {
		TextView tv_action = new TextView(mContext);
		// 12dp of vertical padding and 24dp of horizontal padding. At density 3 that is 36px and
		// 72px.
		int padding = DPUtils.dip2px(mContext, 12);
		tv_action.setPadding(padding * 2, padding, padding * 2, padding);
		tv_action.setGravity(Gravity.CENTER);
		tv_action.setTextSize(15);
		tv_action.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_action.setText(actionItem.getTitle());
		// A null listener leaves the entry with no click action.
		tv_action.setOnClickListener(actionItem.getOnClickListener());
		ll_actions.addView(tv_action);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public void show() {
		// Places the popup's top-left corner at the anchor's bottom-left corner.
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
