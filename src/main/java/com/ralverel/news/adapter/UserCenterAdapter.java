/*
 * Adapts a list of title strings to rows that show one text each.
 */
package com.ralverel.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralverel.news.R;

import java.util.List;

/**
 * 个人中心的入口列表，每行一个标题和箭头
 */
public class UserCenterAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> titles;

	public UserCenterAdapter(Context context, List<String> titles) {
		this.mContext = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView usercenter_title;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_usercenter_item, parent, false);
			usercenter_title = (TextView) convertView.findViewById(R.id.usercenter_title);
			// The TextView itself is stored as the tag, so recycled rows skip the lookup without a
			// separate holder class.
			convertView.setTag(usercenter_title);
		} else {
			usercenter_title = (TextView) convertView.getTag();
		}
		usercenter_title.setText(titles.get(position));
		return convertView;
	}
}
