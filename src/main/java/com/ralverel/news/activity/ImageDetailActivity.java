/*
 * Shows one news item's images as a vertical list, with a bar holding its comment and like counts,
 * built from the NewsInfo passed in the launching Intent. onCreate sets the banner title, then
 * initViewAndEvent binds the image adapter, fills both counts and sends a comment request whose
 * reply nothing here reads. Of the three bar areas, only the like area acts on a tap: clickLike
 * flips the local like flag and posts it, and when a reply carries "num" it stores the new count
 * and redraws both counts on the UI thread.
 */
package com.ralverel.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.CustomEventCommit;
import com.ralverel.news.utils.ImageDownLoader;
import com.ralverel.news.view.AdjustImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

	private NewsInfo newsInfo;

	private TextView news_comment;
	private TextView news_like;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		// A missing "newsInfo" extra leaves this null, and the next line dereferences it, so every
		// caller must supply one.
		newsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		BannerUtils.setBannerTitle(this, newsInfo.getTitle());
		initViewAndEvent();
	}

	private void initViewAndEvent() {
		ListView images_listview = (ListView) findViewById(R.id.images_listview);
		// The adapter keeps a reference to this images list without copying it, so the list's size
		// sets the row count.
		NewsImageAdapter newsImageAdapter = new NewsImageAdapter(mContext,
				newsInfo.getContent().getImages());
		images_listview.setAdapter(newsImageAdapter);
		news_comment = (TextView) findViewById(R.id.news_comment);
		news_like = (TextView) findViewById(R.id.news_like);
		// Appending "" turns the count into text; an int passed straight to setText would be read
		// as a string resource id.
		news_comment.setText(newsInfo.getComment_num() + "");
		news_like.setText(newsInfo.getLike_num() + "");
		LinearLayout news_comment_layout = (LinearLayout) findViewById(R.id.news_comment_layout);
		LinearLayout news_share_layout = (LinearLayout) findViewById(R.id.news_share_layout);
		LinearLayout news_like_layout = (LinearLayout) findViewById(R.id.news_like_layout);
		news_comment_layout.setOnClickListener(this);
		news_like_layout.setOnClickListener(this);
		news_share_layout.setOnClickListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", newsInfo.getId());
		// No listener is passed, so nothing on this screen uses the reply.
		RequestUtils.request(mContext,
				"https://api.example/comment/index", params, null);
	}

	/**
	 * Touches views, so it must run on the UI thread; clickLike reaches it through runOnUiThread.
	 */
	private void updateLike() {
		news_comment.setText(newsInfo.getComment_num() + "");
		news_like.setText(newsInfo.getLike_num() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_like_layout:// 点赞
			clickLike();
			break;
		}
	}

	// 同 NewsInfoAdapter.clickLike：先切换本地赞状态再发送新值，返回的 num 用 updateLike() 显示
	private void clickLike() {
		newsInfo.setLike(!newsInfo.isLike());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", newsInfo.getId());
		params.put("type", 1);
		params.put("like", newsInfo.isLike() ? 1 : 0);
		RequestUtils.request(mContext, "https://api.example/like/like", params, new ResponseListener() {
			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				// The event key follows the flag as it stands when the reply arrives, which
				// matches the value sent unless the user tapped again in between.
				CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE,
						newsInfo.isLike() ? CustomEventCommit.KEY_LIKE : CustomEventCommit.KEY_UNLIKE, newsInfo.getId() + "");
				if (responseJsonObject.has("num")) {
					newsInfo.setLike_num(responseJsonObject.optInt("num"));
					// runOnUiThread runs the redraw at once when already on the main thread and
					// posts it there otherwise.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateLike();
						}
					});
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
			}
		});
	}

	class NewsImageAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> newsImageUrls = null;

		public NewsImageAdapter(Context mContext, ArrayList<String> newsImageUrls) {
			this.mContext = mContext;
			this.newsImageUrls = newsImageUrls;
		}

		@Override
		public int getCount() {
			return newsImageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return newsImageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids because the URL list carries no ids of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a fresh row is inflated and given a ViewHolder in its tag; recycled rows reuse
			// the holder, so findViewById runs once per row view rather than on every bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_image_item, null);
				viewHolder.news_image = (AdjustImageView) convertView
						.findViewById(R.id.news_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Runs on every bind, new or recycled, so a reused view is pointed at the URL for its
			// current position.
			ImageDownLoader.downloadImage(mContext, viewHolder.news_image,
					newsImageUrls.get(position), R.drawable.default_cover_image);
			return convertView;
		}

		class ViewHolder {
			AdjustImageView news_image;
		}
	}
}
