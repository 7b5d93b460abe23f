/*
 * Adapts a list of MessageInfo to list rows that show title, content, formatted time, an unread
 * dot and a highlighted background for selected items. The adapter holds the caller's list object
 * itself, so getList returns that same list and removeItem changes it for the caller too. Rows are
 * recycled with a ViewHolder stored in the view's tag.
 */
package com.ralverel.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.model.MessageInfo;
import com.ralverel.news.utils.DateUtils;

import java.util.ArrayList;

/**
 * 我的消息列表
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MessageInfo> messageInfos;

	public MessageAdapter(Context mContext, ArrayList<MessageInfo> messageInfos) {
		this.mContext = mContext;
		this.messageInfos = messageInfos;
	}

	/** 返回数据集合 */
	public ArrayList<MessageInfo> getList() {
		return messageInfos;
	}

	/** 删除具体数据项信息 */
	public void removeItem(int position) {
		// Removes by index and redraws; position must be from 0 to size - 1.
		messageInfos.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift after removeItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up the child views only for new rows; recycled rows reuse the holder
		// taken from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_message_item, parent, false);
			viewHolder.message_bg = (LinearLayout) convertView.findViewById(R.id.message_bg);
			viewHolder.message_title = (TextView) convertView.findViewById(R.id.message_title);
			viewHolder.message_content = (TextView) convertView.findViewById(R.id.message_content);
			viewHolder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			viewHolder.message_unread = (ImageView) convertView.findViewById(R.id.message_unread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageInfo messageInfo = messageInfos.get(position);
		viewHolder.message_title.setText(messageInfo.getTitle());
		viewHolder.message_content.setText(messageInfo.getContent());
		viewHolder.message_time.setText(DateUtils.parseLongTime(messageInfo.getTime()));
		// 未读显示红点
		if (messageInfo.getRead() == 0) {
			// A read value of 0 shows the dot and any other value hides it. Both branches set
			// visibility because a recycled row may still show the previous item's state.
			viewHolder.message_unread.setVisibility(View.VISIBLE);
		} else {
			viewHolder.message_unread.setVisibility(View.GONE);
		}
		// The background is set in both branches for the same reason: otherwise a recycled row
		// keeps the previous item's colour.
		if (messageInfo.isSelected()) {
			viewHolder.message_bg.setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_background_press));
		} else {
			viewHolder.message_bg.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		LinearLayout message_bg;
		TextView message_title;
		TextView message_content;
		TextView message_time;
		ImageView message_unread;
	}
}
