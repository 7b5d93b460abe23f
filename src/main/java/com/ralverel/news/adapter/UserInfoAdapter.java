/*
 * Builds one profile row per title and fills it from datas. The row whose title equals the
 * person_info_head string shows an image instead of text: it uses a local file path from datas
 * when one is present, otherwise the current user's avatar held by the application. All other rows
 * show their mapped value as text. updatePersonInfoAdapter swaps in a new map and redraws, while
 * the titles array stays fixed.
 */
package com.ralverel.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.utils.ImageDownLoader;
import com.ralverel.news.view.PhoneTextView;

import java.util.HashMap;

/**
 * Profile list with one row per title; values come from datas, keyed by the same title
 * text.
 */
public class UserInfoAdapter extends BaseAdapter{
	
	/**
	 * Sets the row count and order; datas keys that are not in this array are never shown.
	 */
	private String[] titles;
	private Context mContext;
	private HashMap<String, String> datas;

	public UserInfoAdapter(Context context, String[] titles, HashMap<String, String> datas) {
		this.mContext = context;
		this.titles = titles;
		this.datas = datas;
	}
	
	/**
	 * Replaces the map rather than merging into it, so a text row whose key is missing gets null
	 * text and the head row falls back to the downloaded avatar.
	 */
	public void updatePersonInfoAdapter(HashMap<String, String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title string, not its value in datas.
		return titles[position];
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_person_info_item, parent, false);
			mHolder.person_info_item_name = (TextView) convertView.findViewById(R.id.person_info_item_name);
			mHolder.person_info_item_tv_data = (PhoneTextView) convertView.findViewById(R.id.person_info_item_tv_data);
			mHolder.person_info_item_iv_head = (ImageView) convertView.findViewById(R.id.person_info_item_iv_head);
			mHolder.person_info_item_arrow = (ImageView) convertView.findViewById(R.id.person_info_item_arrow);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		String title = titles[position];
		mHolder.person_info_item_name.setText(title);
		// Compares against the string resource, so titles must be built from that same resource
		// for the head row to be detected.
		if(title.equals(mContext.getString(R.string.person_info_head))){
			mHolder.person_info_item_iv_head.setVisibility(View.VISIBLE);
			mHolder.person_info_item_tv_data.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(datas.get(title))){
				// A non-empty value is treated as a file path and decoded; if decoding yields
				// null, the image view is not changed.
				Bitmap bitmap = BitmapFactory.decodeFile(datas.get(title));
				if(bitmap != null){
					mHolder.person_info_item_iv_head.setImageBitmap(bitmap);
				}
			} else{
				ImageDownLoader.downloadImage(mContext, mHolder.person_info_item_iv_head, CashApplication.getInstance().getUserInfo().getAvatar(), R.drawable.default_round_head);
			} 
		}else {
			mHolder.person_info_item_tv_data.setVisibility(View.VISIBLE);
			mHolder.person_info_item_iv_head.setVisibility(View.GONE);
			mHolder.person_info_item_tv_data.setText(datas.get(title));
		}
		// The arrow is shown on every row, whatever its type.
		mHolder.person_info_item_arrow.setVisibility(View.VISIBLE);

		return convertView;
	}

	private class ViewHolder {
		private TextView person_info_item_name;
		private PhoneTextView person_info_item_tv_data;
		private ImageView person_info_item_iv_head;
		private ImageView person_info_item_arrow;
	}
}
