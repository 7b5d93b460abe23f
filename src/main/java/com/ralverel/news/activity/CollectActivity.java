/*
 * Lists the user's collected news. updateData requests the first page from the server; the
 * response listener parses it and posts a message, and mHandler switches between the loading,
 * error, empty and list states. Tapping the reload text repeats the request. Tapping an item opens
 * the detail screen with its position, and the item returned replaces that row, so changes made
 * there show in the list.
 */
package com.ralverel.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.adapter.CollectAdapter;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.JsonConstants;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.BannerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private final static int MSG_ERROR = 0;
	private final static int MSG_SUCCEED = 1;
	/**
	 * Request code for the detail screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private final static int REQUEST_DETAIL = 10003;

	private LinearLayout ll_load;
	private ProgressBar load_progressbar;
	private TextView tv_reload;
	private ListView lv_collect;
	private CollectAdapter collectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		// 设置头部
		BannerUtils.setBannerTitle(this, R.string.usercenter_collect);
		initViewAndEvent();
		updateData();
	}

	private void initViewAndEvent() {
		ll_load = (LinearLayout) findViewById(R.id.ll_load);
		load_progressbar = (ProgressBar) findViewById(R.id.load_progressbar);
		tv_reload = (TextView) findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(this);
		lv_collect = (ListView) findViewById(R.id.lv_collect);
		lv_collect.setOnItemClickListener(this);
		collectAdapter = new CollectAdapter(mContext, new ArrayList<NewsInfo>());
		lv_collect.setAdapter(collectAdapter);
	}

	/**
	 * 加载收藏列表（只取第一页）
	 */
	private void updateData() {
		// Hides the list and shows the progress spinner while the request runs. The reload text
		// stays hidden until an error or an empty result.
		lv_collect.setVisibility(View.GONE);
		ll_load.setVisibility(View.VISIBLE);
		load_progressbar.setVisibility(View.VISIBLE);
		tv_reload.setVisibility(View.GONE);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only one page of up to 20 items is requested; later pages are never loaded.
		params.put("page", 1);
		params.put("size", 20);
		RequestUtils.request(mContext, JsonConstants.url_collection_index, params, new ResponseListener() {

			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				// Gson turns the "list" array into NewsInfo objects, which travel to the handler
				// as msg.obj.
				JSONArray jsonArray = responseJsonObject.optJSONArray("list");
				ArrayList<NewsInfo> newsInfos = new Gson().fromJson(jsonArray.toString(),
						new TypeToken<ArrayList<NewsInfo>>() {
						}.getType());
				// Results are posted to mHandler instead of being applied here, so all view
				// changes run in the handler.
				Message msg = new Message();
				msg.what = MSG_SUCCEED;
				msg.obj = newsInfos;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Message msg = new Message();
				msg.what = MSG_ERROR;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread and can touch
	 * the views. On MSG_ERROR the server's error text goes into the reload slot, which then also
	 * serves as the retry button.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				lv_collect.setVisibility(View.GONE);
				ll_load.setVisibility(View.VISIBLE);
				tv_reload.setText((String) msg.obj);
				tv_reload.setVisibility(View.VISIBLE);
				load_progressbar.setVisibility(View.GONE);
				break;
			case MSG_SUCCEED:
				// The adapter's list is replaced first and then checked. An empty page therefore
				// shows the empty-collection text in the reload slot instead of a blank list, and
				// tapping that text reloads.
				collectAdapter.updateList((ArrayList<NewsInfo>) msg.obj);
				// 没有收藏时显示空提示
				if (collectAdapter.getList().size() == 0) {
					lv_collect.setVisibility(View.GONE);
					ll_load.setVisibility(View.VISIBLE);
					tv_reload.setText(R.string.collect_empty);
					tv_reload.setVisibility(View.VISIBLE);
					load_progressbar.setVisibility(View.GONE);
				} else {
					lv_collect.setVisibility(View.VISIBLE);
					ll_load.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reload:
			updateData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the adapter, so position is the row index in the adapter's
		// current list.
		NewsInfo newsInfo = (NewsInfo) parent.getItemAtPosition(position);
		if (newsInfo != null) {
			Intent intent = new Intent(mContext, NewsInfoDetailActivity.class);
			// 带上位置，返回时更新这一行
			intent.putExtra("index", position);
			intent.putExtra("newsInfo", newsInfo);
			startActivityForResult(intent, REQUEST_DETAIL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && data != null) {
			NewsInfo newsInfo = (NewsInfo) data.getSerializableExtra("newsInfo");
			// Both the item and a non-negative index must come back. A missing index defaults to
			// -1, and the row is then left unchanged.
			int index = data.getIntExtra("index", -1);
			if (newsInfo != null && index >= 0) {
				collectAdapter.updateItem(index, newsInfo);
			}
		}
	}
}
