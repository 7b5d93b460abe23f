/*
 * Backs a list of collected news items, where each row shows a title, a cover image, a type label,
 * comment and read counts, and a share button. Tapping share stores the row's NewsInfo in
 * clickNewsInfo and opens a SharedDialog. The dialog reports the chosen action back through
 * OnSharedClick, which shares, copies, reports or toggles collection for that same item. Toggling
 * collection updates the list first, removing an item that becomes uncollected, and then sends the
 * new state to the server. The response toast is shown on the UI thread. The list passed in is
 * held by reference, so the adapter's edit methods and the caller's list change together.
 */
package com.ralverel.news.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.activity.ReportActivity;
import com.ralverel.news.dialog.SharedDialog;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.CustomEventCommit;
import com.ralverel.news.utils.ImageDownLoader;
import com.ralverel.news.utils.PackageUtils;
import com.ralverel.news.utils.ShareUtils;
import com.ralverel.news.utils.ToastUtils;
import com.ralverel.news.view.AdjustImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CollectAdapter extends BaseAdapter implements View.OnClickListener, SharedDialog.OnSharedClickListener {
	private Context mContext;
	private ArrayList<NewsInfo> newsInfos;
	/**
	 * Holds the item whose share button was tapped last. It is set in onClick and read by every
	 * branch of OnSharedClick, so the dialog must be opened through onClick before any of its
	 * actions run.
	 */
	private NewsInfo clickNewsInfo = null;

	/**
	 * The list is kept as the same object, not copied, and getList hands it back. Every mutator
	 * calls notifyDataSetChanged so the ListView redraws.
	 */
	public CollectAdapter(Context mContext, ArrayList<NewsInfo> newsInfos) {
		this.mContext = mContext;
		this.newsInfos = newsInfos;
	}

	/** 增加数据到集合 -- 增加 */
	public void addList(int index, ArrayList<NewsInfo> list) {
		// Inserts the whole list starting at index, which must lie between 0 and the current size
		// or ArrayList throws.
		newsInfos.addAll(index, list);
		notifyDataSetChanged();
	}

	public void addList(ArrayList<NewsInfo> list) {
		newsInfos.addAll(list);
		notifyDataSetChanged();
	}

	/** 刷新数据到集合 */
	public void updateList(ArrayList<NewsInfo> list) {
		// Clearing first makes the list hold exactly the given items afterwards.
		newsInfos.clear();
		newsInfos.addAll(list);
		notifyDataSetChanged();
	}

	/** 更新具体数据项信息 */
	public void updateItem(int index, NewsInfo model) {
		newsInfos.set(index, model);
		notifyDataSetChanged();
	}

	/** 删除具体数据项信息 */
	public void removeItem(int position) {
		newsInfos.remove(position);
		notifyDataSetChanged();
	}

	/** 返回数据集合 */
	public ArrayList<NewsInfo> getList() {
		return newsInfos;
	}

	@Override
	public int getCount() {
		return newsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return newsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an item's id changes when earlier items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are looked up once, then cached in the tag so
		// that recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_collect_item, null);
			viewHolder.news_icon = (AdjustImageView) convertView.findViewById(R.id.news_icon);
			viewHolder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			viewHolder.news_comment = (TextView) convertView.findViewById(R.id.news_comment);
			viewHolder.news_read = (TextView) convertView.findViewById(R.id.news_read);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.news_share = (ImageView) convertView.findViewById(R.id.news_share);
			viewHolder.news_bg = (LinearLayout) convertView.findViewById(R.id.news_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsInfo newsInfo = newsInfos.get(position);

		// Both branches set visibility because a recycled row may still carry the state of the
		// item it showed before.
		if (TextUtils.isEmpty(newsInfo.getTitle())) {
			viewHolder.news_title.setVisibility(View.GONE);
		} else {
			viewHolder.news_title.setVisibility(View.VISIBLE);
			viewHolder.news_title.setText(newsInfo.getTitle());
		}

		ImageDownLoader.downloadImage(mContext, viewHolder.news_icon, newsInfo.getImg_src(), R.drawable.default_cover_image);

		// Type 3 gets a fixed "00:00" label with a play icon, and type 2 gets a "GIF" label with
		// no icon. Types 1 and 4, and any other value, hide the label. Each visible branch sets
		// both the icon and the text size, so a recycled row does not keep those of another type.
		if(1 == newsInfo.getType()){
			viewHolder.tv_desc.setVisibility(View.GONE);
		}else if(3 == newsInfo.getType()){
			viewHolder.tv_desc.setVisibility(View.VISIBLE);
			viewHolder.tv_desc.setText("00:00");
			viewHolder.tv_desc.setTextSize(10);
			viewHolder.tv_desc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_small, 0, 0, 0);
		}else if(2 == newsInfo.getType()){
			viewHolder.tv_desc.setVisibility(View.VISIBLE);
			viewHolder.tv_desc.setText("GIF");
			viewHolder.tv_desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.tv_desc.setTextSize(11);
		}else if(4 == newsInfo.getType()){
			viewHolder.tv_desc.setVisibility(View.GONE);
		}else{
			viewHolder.tv_desc.setVisibility(View.GONE);
		}

		viewHolder.news_comment.setText(newsInfo.getComment_num() + "评论");
		viewHolder.news_read.setText(newsInfo.getView_num() + "阅读");

		// The NewsInfo travels in the button's tag so that the single shared listener in onClick
		// knows which row was tapped.
		viewHolder.news_share.setTag(newsInfo);
		viewHolder.news_share.setOnClickListener(this);

		// Selected rows get the pressed background color. The else branch resets recycled rows to
		// transparent.
		if (newsInfo.isSelected()) {
			viewHolder.news_bg.setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_background_press));
		} else {
			viewHolder.news_bg.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout news_bg;
		TextView news_title;
		TextView tv_desc;
		TextView news_comment;
		TextView news_read;
		ImageView news_share;
		AdjustImageView news_icon;
	}

	@Override
	public void onClick(View v) {
		// The dialog receives the item's id and current collect flag, and this adapter is
		// registered as its click listener.
		switch (v.getId()) {
		case R.id.news_share:
			clickNewsInfo = (NewsInfo) v.getTag();
			SharedDialog sharedDialog = new SharedDialog(mContext, this);
			sharedDialog.setShareId(clickNewsInfo.getId());
			sharedDialog.setCollect(clickNewsInfo.isCollect());
			sharedDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击收藏
	 */
	private void clickCollect(final NewsInfo newsInfo) {
		// The flag is toggled locally before the request, so the "collect" parameter carries the
		// new state; an item that was collected sends 0 and is removed from the list. The
		// callbacks read the same flag to choose between the collect and cancel toasts and
		// analytics events. mContext must be an Activity, because the callbacks cast it to post
		// onto the UI thread.
		updateCollect(newsInfo);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", newsInfo.getId());
		params.put("type", 1);
		params.put("collect", newsInfo.isCollect() ? 1 : 0);

		RequestUtils.request(mContext, "https://news-api.example/collection/collect", params, new ResponseListener() {

			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (newsInfo.isCollect()) {
							CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE, CustomEventCommit.KEY_COLLECT,
									newsInfo.getId() + "");
							ToastUtils.show(mContext, R.string.collect_succeed);
						} else {
							CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE, CustomEventCommit.KEY_UNCOLLECT,
									newsInfo.getId() + "");
							ToastUtils.show(mContext, R.string.collect_cancel_succeed);
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (newsInfo.isCollect()) {
							ToastUtils.show(mContext, R.string.collect_error);
						} else {
							ToastUtils.show(mContext, R.string.collect_cancel_error);
						}
					}
				});
			}
		});
	}

	private void updateCollect(NewsInfo model) {
		// Example: for a collected item at index 2, the flag becomes false and the item is
		// removed, so later rows shift up by one. If indexOf returns -1, nothing changes and the
		// flag is not toggled, though clickCollect still sends its request.
		int index = newsInfos.indexOf(model);
		if (index >= 0) {
			model.setCollect(!model.isCollect());
			if(model.isCollect()){
				newsInfos.set(index, model);
			}else{
				newsInfos.remove(index);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void OnSharedClick(int id) {
		// Each case acts on clickNewsInfo. The WeChat and Moments cases make the same
		// sendURLToweixin call and differ only in the final boolean. Those two cases and the Weibo
		// case first check that the app package is installed, and show a toast otherwise.
		switch (id) {
		case R.id.share_to_weixin:// 微信
			if (PackageUtils.isInstall(mContext, "com.tencent.mm")) {
				new ShareUtils((Activity) mContext).sendURLToweixin(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(), clickNewsInfo.getImg_src(),
						clickNewsInfo.getShare_link(), true);
			} else {
				ToastUtils.show(mContext, R.string.wx_not_install);
			}
			break;
		case R.id.share_to_friends:// 朋友圈
			if (PackageUtils.isInstall(mContext, "com.tencent.mm")) {
				new ShareUtils((Activity) mContext).sendURLToweixin(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(), clickNewsInfo.getImg_src(),
						clickNewsInfo.getShare_link(), false);
			} else {
				ToastUtils.show(mContext, R.string.wx_not_install);
			}
			break;
		case R.id.share_to_qq:// QQ好友
			new ShareUtils((Activity) mContext).shareUrlToQQ(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(), clickNewsInfo.getShare_link(),
					clickNewsInfo.getImg_src());
			break;
		case R.id.share_to_qzone:// QQ空间
			new ShareUtils((Activity) mContext).shareUrlToQzone(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(), clickNewsInfo.getShare_link(),
					clickNewsInfo.getImg_src());
			break;
		case R.id.share_to_sina:// 新浪微博
			if (PackageUtils.isInstall(mContext, "com.sina.weibo")) {
				new ShareUtils((Activity) mContext).sendWeiBoMessage(clickNewsInfo.getImg_src(), clickNewsInfo.getShare_link(), clickNewsInfo.getTitle(),
						clickNewsInfo.getDesc());
			} else {
				ToastUtils.show(mContext, R.string.weibo_not_install);
			}
			break;
		case R.id.share_to_collect:// 收藏
			clickCollect(clickNewsInfo);
			break;
		case R.id.share_to_link:// 复制链接
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// The copied text is the title and the share link, separated by a newline.
			cmb.setText(clickNewsInfo.getTitle() + "\n" + clickNewsInfo.getShare_link()); // 设置粘贴板的内容
			ToastUtils.show(mContext, mContext.getResources().getString(R.string.copy_to_clipboard));
			break;
		case R.id.share_to_report:// 举报
			// Opens ReportActivity with the item id under the extra key "artcleId".
			Intent intent = new Intent(mContext, ReportActivity.class);
			intent.putExtra("artcleId", clickNewsInfo.getId());
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
