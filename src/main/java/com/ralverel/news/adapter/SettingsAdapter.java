/*
 * Backs a settings list with one row per SettingsInfo, choosing one of three row styles from the
 * item. A jump item shows only the arrow. Otherwise, a non-empty content string is shown as text,
 * and empty or null content shows the check image, whose selected state follows isChecked. Each
 * branch sets the visibility of all three views, because a recycled row may still carry the
 * previous style.
 */
package com.ralverel.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.model.SettingsInfo;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; changes to the list or its items show up only after notifyDataSetChanged.
	 */
	private ArrayList<SettingsInfo> settings;

	public SettingsAdapter(Context context, ArrayList<SettingsInfo> settings) {
		this.mContext = context;
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return settings.size();
	}

	@Override
	public Object getItem(int position) {
		return settings.get(position);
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
			// Inflating against the parent without attaching it lets the row use the layout's
			// parameters while the list attaches the view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_settings_item, parent, false);
			mHolder.settings_title = (TextView) convertView.findViewById(R.id.settings_title);
			mHolder.settings_content = (TextView) convertView.findViewById(R.id.settings_content);
			mHolder.settings_arrow = (ImageView) convertView.findViewById(R.id.settings_arrow);
			mHolder.settings_checked = (ImageView) convertView.findViewById(R.id.settings_checked);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		SettingsInfo settingsInfo = settings.get(position);
		mHolder.settings_title.setText(settingsInfo.getTitle());
		if (settingsInfo.isJump()) {
			mHolder.settings_arrow.setVisibility(View.VISIBLE);
			mHolder.settings_checked.setVisibility(View.GONE);
			mHolder.settings_content.setVisibility(View.GONE);
		} else {
			if(!TextUtils.isEmpty(settingsInfo.getContent())){
				mHolder.settings_arrow.setVisibility(View.GONE);
				mHolder.settings_checked.setVisibility(View.GONE);
				mHolder.settings_content.setVisibility(View.VISIBLE);
				mHolder.settings_content.setText(settingsInfo.getContent());
			}else {
				mHolder.settings_arrow.setVisibility(View.GONE);
				mHolder.settings_checked.setVisibility(View.VISIBLE);
				mHolder.settings_content.setVisibility(View.GONE);
				// Checked or unchecked is carried by the image's selected state rather than by a
				// separate image per state.
				mHolder.settings_checked.setSelected(settingsInfo.isChecked());
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView settings_title;
		private TextView settings_content;
		private ImageView settings_arrow;
		private ImageView settings_checked;

	}

}
