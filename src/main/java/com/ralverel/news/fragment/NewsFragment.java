/*
 * Loads a ranked news list of one type page by page into a pull-to-refresh list whose footer loads
 * more. updateData sends the request, and its listener turns the reply into a Message tagged with
 * the request's generation, which mHandler applies to the adapter and to the loading, empty, error
 * and footer views. Pull-to-refresh, the footer's visibility callback, a footer tap, the reload
 * text and refreshRankData all go through updateData, gated by lock. Tapping an item opens the
 * detail screen with request code 10002, and onActivityResult writes the returned item back at its
 * index.
 */
package com.ralverel.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.activity.NewsInfoDetailActivity;
import com.ralverel.news.adapter.NewsInfoAdapter;
import com.ralverel.news.base.BaseFragment;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.view.FooterListView;
import com.ralverel.news.view.TwoBallsLoadingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 排行榜
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		FooterListView.ShowFootViewListener {

	/**
	 * Message kinds: a failed request, a loaded page to append, and a page-1 reload that replaces
	 * the list.
	 */
	private final static int MSG_ERROR = 0;
	private final static int MSG_SUCCEED = 1;
	private final static int MSG_UPDATE = 2;

	private View view;
	private boolean init;
	private SwipeRefreshLayout refresh_layout;
	private FooterListView news_listview;
	private NewsInfoAdapter newsInfoAdapter;
	private LinearLayout ll_load;
	private ProgressBar load_progressbar;
	private TextView tv_reload;
	private TwoBallsLoadingView footer_loading_view;
	private TextView footer_textview;
	/**
	 * Set when this fragment opens the detail screen, so onActivityResult acts only on a result
	 * for a tap made here.
	 */
	private boolean request;
	/**
	 * Last page loaded; 0 before the first load.
	 */
	private int page = 0;
	/**
	 * Items requested per page.
	 */
	private static final int size = 10;
	/**
	 * Read from the arguments in onCreate and sent as the request's type parameter.
	 */
	private int type;
	/**
	 * Written by the response listener before the message is sent, then read by the handler to
	 * choose the footer state.
	 */
	private boolean has_more;
	/**
	 * Allows only one request at a time; set in updateData and cleared in the handler, so every
	 * request must end in a message. refreshRankData also clears it when it drops a running request.
	 */
	private boolean lock;
	/**
	 * Counts refreshRankData calls; an answer to a request made before the latest one is dropped.
	 */
	private volatile int generation;

	/**
	 * The type is stored in the arguments rather than a field, so onCreate reads it back from
	 * them.
	 */
	public static NewsFragment newInstance(int type) {
		NewsFragment f = new NewsFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_news, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		if (!init) {
			initView();
		}
		return view;
	}

	private void initView() {
		init = true;

		ll_load = (LinearLayout) view.findViewById(R.id.ll_load);
		load_progressbar = (ProgressBar) view
				.findViewById(R.id.load_progressbar);
		tv_reload = (TextView) view.findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(this);
		refresh_layout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		refresh_layout.setColorScheme(R.color.holo_green_light,
				R.color.holo_blue_bright, R.color.holo_orange_light,
				R.color.holo_red_light);
		refresh_layout.setOnRefreshListener(this);

		news_listview = (FooterListView) view.findViewById(R.id.news_listview);
		news_listview.setOnItemClickListener(this);
		addFootView();
		newsInfoAdapter = new NewsInfoAdapter(mContext,
				new ArrayList<NewsInfo>());
		// 10002 is the code checked in onActivityResult.
		newsInfoAdapter.setRequestCode(10002);
		news_listview.setAdapter(newsInfoAdapter);

		// Before the first answer only the full-screen spinner is shown; the list appears after a
		// non-empty MSG_UPDATE.
		ll_load.setVisibility(View.VISIBLE);
		load_progressbar.setVisibility(View.VISIBLE);
		tv_reload.setVisibility(View.GONE);
		refresh_layout.setVisibility(View.GONE);

		updateData(true);
	}

	private void updateData(final boolean update) {
		if (lock)
			return;
		lock = true;
		// Example: if refreshRankData runs while this request is pending, generation goes from 0
		// to 1; the reply still carries 0 in arg2 and the handler discards it.
		final int requestGeneration = generation;
		// page is incremented before the request. For a refresh the request still uses page 1 and
		// page is reset to 1 on success; for a load-more from page 2 it asks for page 3. Either
		// request rolls page back on error.
		page++;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("size", size);
		if (update)
			params.put("page", 1);
		else
			params.put("page", page);
		RequestUtils.request(mContext, "https://k.news.example/rank/index",
				params, new ResponseListener() {

					@Override
					public void onSucceed(JSONObject responseJsonObject) {
						// has_more is true only when the server sends 1; the list array is parsed
						// into NewsInfo objects with Gson.
						has_more = responseJsonObject.optInt("has_more") == 1;
						JSONArray jsonArray = responseJsonObject
								.optJSONArray("list");
						ArrayList<NewsInfo> newsInfos = new Gson()
								.fromJson(
										jsonArray.toString(),
										new TypeToken<ArrayList<NewsInfo>>() {
										}.getType());
						Message msg = new Message();
						if (update)
							msg.what = MSG_UPDATE;
						else
							msg.what = MSG_SUCCEED;
						msg.arg1 = newsInfos.size();
						msg.arg2 = requestGeneration;
						msg.obj = newsInfos;
						mHandler.sendMessage(msg);
						if (update)
							page = 1;
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// A reply from an older generation leaves page alone, because a newer
						// request now owns it.
						if (requestGeneration == generation)
							page--;
						Message message = new Message();
						message.what = MSG_ERROR;
						message.arg2 = requestGeneration;
						message.obj = errorMsg;
						mHandler.sendMessage(message);
					}
				});
	}

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Stale messages are dropped before lock is touched, so an old reply cannot release
			// the lock held by a newer request.
			if (msg.arg2 != generation)
				return;
			switch (msg.what) {
			// With nothing shown yet, the error replaces the screen with the reload text;
			// otherwise the footer becomes a tappable retry and the loaded items stay.
			case MSG_ERROR:
				lock = false;
				if (newsInfoAdapter.getList() == null
						|| newsInfoAdapter.getList().size() == 0) {
					refresh_layout.setVisibility(View.GONE);
					ll_load.setVisibility(View.VISIBLE);
					tv_reload.setText(R.string.network_error);
					tv_reload.setVisibility(View.VISIBLE);
					load_progressbar.setVisibility(View.GONE);
				} else {
					footer_textview.setEnabled(true);
					footer_textview.setText(R.string.network_error);
					footer_textview.setVisibility(View.VISIBLE);
					footer_loading_view.setVisibility(View.GONE);
				}
				refresh_layout.setRefreshing(false);
				break;
			case MSG_SUCCEED:
				lock = false;
				// addList appends the new page after the items already shown.
				newsInfoAdapter.addList((ArrayList<NewsInfo>) msg.obj);
				// With no more pages the footer shows a disabled "no more" text, so taps on it
				// produce no click.
				if (!has_more) {
					footer_textview.setText(R.string.no_more);
					footer_textview.setEnabled(false);
					footer_textview.setVisibility(View.VISIBLE);
					footer_loading_view.setVisibility(View.GONE);
				} else {
					footer_textview.setVisibility(View.GONE);
					footer_loading_view.setVisibility(View.VISIBLE);
				}
				refresh_layout.setRefreshing(false);
				break;
			case MSG_UPDATE:
				lock = false;
				// updateList replaces the whole list; an empty result shows the reload text with
				// the empty message, and tapping it tries page 1 again.
				newsInfoAdapter.updateList((ArrayList<NewsInfo>) msg.obj);
				if (newsInfoAdapter.getList() == null
						|| newsInfoAdapter.getList().size() == 0) {
					refresh_layout.setVisibility(View.GONE);
					ll_load.setVisibility(View.VISIBLE);
					tv_reload.setText(R.string.collect_empty);
					tv_reload.setVisibility(View.VISIBLE);
					load_progressbar.setVisibility(View.GONE);
				} else {
					refresh_layout.setVisibility(View.VISIBLE);
					ll_load.setVisibility(View.GONE);
					if (!has_more) {
						footer_textview.setEnabled(false);
						footer_textview.setText(R.string.no_more);
						footer_textview.setVisibility(View.VISIBLE);
						footer_loading_view.setVisibility(View.GONE);
					} else {
						footer_textview.setVisibility(View.GONE);
						footer_loading_view.setVisibility(View.VISIBLE);
					}
				}
				refresh_layout.setRefreshing(false);
				break;
			}
		}
	};

	private void addFootView() {
		View mFootView = LayoutInflater.from(mContext).inflate(
				R.layout.foot_refresh_layout, null);
		footer_loading_view = (TwoBallsLoadingView) mFootView
				.findViewById(R.id.footer_loading_view);
		footer_textview = (TextView) mFootView
				.findViewById(R.id.footer_textview);
		footer_textview.setOnClickListener(this);
		news_listview.addFooterView(mFootView);
		news_listview.setShowFootViewListener(this);
	}

	@Override
	public void showFootView() {
		// A load starts only while the footer spinner is visible, meaning more pages exist and the
		// last load did not fail; after an error the user must tap the footer text.
		if (footer_loading_view.getVisibility() == View.GONE)
			return;
		if (lock)
			return;
		updateData(false);
	}

	@Override
	public void onRefresh() {
		if (lock)
			return;
		updateData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_textview:
			if (lock)
				return;
			// The footer text is swapped for the spinner before the load, which also lets
			// showFootView fire again later.
			footer_textview.setVisibility(View.GONE);
			footer_loading_view.setVisibility(View.VISIBLE);
			updateData(false);
			break;
		case R.id.tv_reload:
			// Reload resets to the full-screen spinner and requests page 1 afresh.
			ll_load.setVisibility(View.VISIBLE);
			load_progressbar.setVisibility(View.VISIBLE);
			tv_reload.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.GONE);
			updateData(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row yields null here because it was added without data, so tapping it opens
		// nothing.
		NewsInfo newsInfo = (NewsInfo) parent.getItemAtPosition(position);
		if (newsInfo != null) {
			Intent intent = new Intent(mContext, NewsInfoDetailActivity.class);
			// The position travels to the detail screen and back so onActivityResult can replace
			// the same row.
			intent.putExtra("index", position);
			intent.putExtra("newsInfo", newsInfo);
			((Activity) mContext).startActivityForResult(intent, 10002);
			request = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is null when the detail screen finishes without a result intent.
		if (requestCode == 10002 && data != null && request) {
			NewsInfo newsInfo = (NewsInfo) data
					.getSerializableExtra("newsInfo");
			// A missing index defaults to -1 and is ignored.
			int index = data.getIntExtra("index", -1);
			if (newsInfo != null && index >= 0) {
				newsInfoAdapter.updateItem(index, newsInfo);
			}
			request = false;
		}
	}

	/**
	 * Replaces the adapter with an empty one and reloads page 1; does nothing before the view has
	 * been set up. A request still running is dropped, so the reload is not blocked by the lock.
	 */
	public void refreshRankData() {
		// A new adapter is built instead of clearing the old one, so the list is empty while page
		// 1 loads.
		if (init) {
			generation++;
			lock = false;
			newsInfoAdapter = new NewsInfoAdapter(mContext,
					new ArrayList<NewsInfo>());
			newsInfoAdapter.setRequestCode(10002);
			news_listview.setAdapter(newsInfoAdapter);

			ll_load.setVisibility(View.VISIBLE);
			load_progressbar.setVisibility(View.VISIBLE);
			tv_reload.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.GONE);

			updateData(true);
		}
	}
}
