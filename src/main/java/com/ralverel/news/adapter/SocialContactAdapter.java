/*
 * Adapts an array of social account names to rows that show each name and whether the current user
 * has bound it. The bound state is read from CashApplication's current user each time a row is
 * drawn, so notifyDataSetChanged after the user changes redraws the states.
 */
package com.ralverel.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.model.UserInfo;

/**
 * 社交帐号列表：微信、QQ、新浪微博，显示是否已绑定
 */
public class SocialContactAdapter extends BaseAdapter {

	private Context mContext;
	private String[] socials;

	public SocialContactAdapter(Context context, String[] socials) {
		this.mContext = context;
		this.socials = socials;
	}

	@Override
	public int getCount() {
		return socials.length;
	}

	@Override
	public Object getItem(int position) {
		return socials[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_social_item, parent, false);
			mHolder.social_name = (TextView) convertView.findViewById(R.id.social_name);
			mHolder.social_state = (TextView) convertView.findViewById(R.id.social_state);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.social_name.setText(socials[position]);
		// 顺序与social_contact数组一致：0微信 1QQ 2新浪微博
		UserInfo userInfo = CashApplication.getInstance().getUserInfo();
		// Positions 0, 1 and 2 read the user's three bind flags in turn, and any other position
		// shows unbound. The names array must therefore follow the same order as the cases.
		boolean bind = false;
		switch (position) {
		case 0:
			bind = userInfo.isBind_wechat();
			break;
		case 1:
			bind = userInfo.isBind_qq();
			break;
		case 2:
			bind = userInfo.isBind_sina();
			break;
		}
		mHolder.social_state.setText(bind ? R.string.social_bind : R.string.social_unbind);

		return convertView;
	}

	private class ViewHolder {
		private TextView social_name;
		private TextView social_state;
	}
}
