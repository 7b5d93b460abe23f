/*
 * Shows a news list that starts from a per-user JSON cache, fetches newer items on
 * swipe-to-refresh and older items through the list footer. updateUpData and updateDownData send
 * paged requests keyed on the id of the first or last adapter item. Their callbacks post Messages
 * to mHandler and mDownHandler, which change the adapter and switch between the full-screen
 * load/reload panel and the list. The shared lock flag is set before each request and cleared by
 * both handlers; swipe, footer tap and footer appearance all check it. saveJsonCache and
 * saveScrollPosition store the state that initData reads back.
 */
package com.ralverel.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseFragment;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.ChannelItem;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.news.utils.DLog;
import com.ralverel.news.utils.ToastUtils;
import com.ralverel.news.view.FooterListView;
import com.ralverel.news.view.TwoBallsLoadingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FooterListView.ShowFootViewListener, AdapterView.OnItemClickListener {
	/**
	 * Used both for startActivityForResult in onItemClick and by the adapter, so onActivityResult
	 * can recognise results coming back from the detail screen.
	 */
	public static final int requestCode = 10001;
	private static final int MSG_SUCCEED = 1;
	private static final int MSG_ERROR = 2;
	/**
	 * Page size sent as the "size" parameter by both the newer-items and older-items requests.
	 */
	private static final int size = 10;
	private static final int maxCacheSize = 10;
	
	private SwipeRefreshLayout refresh_layout;
	private FooterListView news_listview;
	private LinearLayout ll_load;
	private TextView tv_reload;
	
	private View view;
	private NewsInfoAdapter newsInfoAdapter;
	private ArrayList<NewsInfo> allNewsInfos = new ArrayList<NewsInfo>();
	private ProgressBar load_progressbar;
	private TextView footer_textview;
	private TwoBallsLoadingView footer_loading_view;
	/**
	 * lock is true from the start of a request until its handler runs; init becomes true in
	 * initView so a reused view is not wired or loaded twice.
	 */
	private boolean lock,init;

	public static HomeFragment newInstance(ChannelItem item, boolean first) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		args.putBoolean("first", first);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; if it still sits in an old parent
		// it must be detached before being returned, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		if(!init) {
			initView();
			initData();
		}
		return view;
	}


	/**
	 * Wires the reload text, swipe layout, list and footer, and shows the list; initData may
	 * switch back to the full-screen loading panel if there is nothing cached.
	 */
	private void initView() {
		init = true;
		ll_load = (LinearLayout) view.findViewById(R.id.ll_load);
		load_progressbar = (ProgressBar) view.findViewById(R.id.load_progressbar);
		tv_reload = (TextView) view.findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(this);
		refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refresh_layout.setColorScheme(R.color.holo_green_light, R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light);
		refresh_layout.setOnRefreshListener(this);

		news_listview = (FooterListView) view.findViewById(R.id.news_listview);
		news_listview.setOnItemClickListener(this);
		// 设置loading更多界面
		addFootView();
		ll_load.setVisibility(View.GONE);
		refresh_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * The cache key includes the user's sign, so each user reads their own cached list. The
	 * adapter is rebuilt from it and the saved scroll position is restored, and a network load
	 * starts only when the cache gives nothing.
	 */
	private void initData() {
		allNewsInfos = new ArrayList<NewsInfo>();
		String jsonCache = ConfigUtil.getString(mContext, "news_cache_json_" + CashApplication.getInstance().getUserInfo().getSign());
		if(!TextUtils.isEmpty(jsonCache)) {
			allNewsInfos = new Gson().fromJson(jsonCache, new TypeToken<ArrayList<NewsInfo>>(){}.getType());
		}
		newsInfoAdapter = new NewsInfoAdapter(mContext, allNewsInfos);
		newsInfoAdapter.setHomeFragment(this);
		newsInfoAdapter.setRequestCode(requestCode);
		news_listview.setAdapter(newsInfoAdapter);
		// Values written by saveScrollPosition, e.g. index 5 and top -40 put item 5 forty pixels
		// above the list's top edge.
		int index = ConfigUtil.getInt(mContext, "listview_index", 0);
		int top = ConfigUtil.getInt(mContext, "listview_top", 0);
		news_listview.setSelectionFromTop(index, top);
		// Also covers Gson returning null for the cached text, which leaves allNewsInfos null.
		if(allNewsInfos == null || allNewsInfos.size() == 0) {
			ll_load.setVisibility(View.VISIBLE);
			load_progressbar.setVisibility(View.VISIBLE);
			tv_reload.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.GONE);
			updateUpData();
		}
	}

	//更新最新数据
	private void updateUpData() {
		// Requests with flag 2 and start set to the id of the first (top) adapter item, or 0 when
		// the list is empty; mHandler inserts the result in front of the current items.
		lock = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("flag", 2);
		if(newsInfoAdapter != null && newsInfoAdapter.getList().size() > 0) {
			params.put("start", newsInfoAdapter.getList().get(0).getId());
		} else {
			params.put("start", 0);
		}
		params.put("size", size);
		RequestUtils.request(mContext, "https://news.example/article/index", params, new ResponseListener() {
			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				// A response without "list", or with an empty one, is reported as success with
				// arg1 0 rather than as an error, so the handler shows "empty" or "no more"
				// instead of a network error.
				if(responseJsonObject.has("list")) {
					JSONArray jsonArray = responseJsonObject.optJSONArray("list");
					ArrayList<NewsInfo> newsInfos = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<NewsInfo>>(){}.getType());
					if(newsInfos != null && newsInfos.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_SUCCEED;
						msg.arg1 = newsInfos.size();
						msg.obj = newsInfos;
						mHandler.sendMessage(msg);
						return;
					}
				}
				Message msg = new Message();
				msg.what = MSG_SUCCEED;
				msg.arg1 = 0;
				msg.obj = new ArrayList<NewsInfo>();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Message message = new Message();
				message.what = MSG_ERROR;
				message.obj = errorMsg;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the fragment, so
	 * request callbacks reach the views through this queue.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCEED:
				lock = false;
				// Zero new items: an empty adapter gets the full-screen empty message with the
				// reload text; otherwise only a "no more" toast is shown.
				if(msg.arg1 == 0) {
					if(newsInfoAdapter.getList() == null || newsInfoAdapter.getList().size() == 0) {
						refresh_layout.setVisibility(View.GONE);
						ll_load.setVisibility(View.VISIBLE);
						tv_reload.setText(R.string.news_empty);
						tv_reload.setVisibility(View.VISIBLE);
						load_progressbar.setVisibility(View.GONE);
					} else {
						ToastUtils.show(mContext, R.string.no_more);
					}
				} else {
					refresh_layout.setVisibility(View.VISIBLE);
					ll_load.setVisibility(View.GONE);
					// Prepends the fetched items; with 7 items the toast is filled with the count
					// 7.
					newsInfoAdapter.addList(0, (ArrayList<NewsInfo>)msg.obj);
					ToastUtils.show(mContext, mContext.getResources().getString(R.string.update_news_count, msg.arg1));
				}
				// Reached on every success path, so the swipe spinner stops whether or not items
				// arrived.
				refresh_layout.setRefreshing(false);
				break;
			case MSG_ERROR:
				lock = false;
				// On failure an empty list shows the full-screen network error with the reload
				// text; a non-empty list keeps its items and only toasts the error text.
				if(newsInfoAdapter.getList() == null || newsInfoAdapter.getList().size() == 0) {
					refresh_layout.setVisibility(View.GONE);
					ll_load.setVisibility(View.VISIBLE);
					tv_reload.setText(R.string.network_error);
					tv_reload.setVisibility(View.VISIBLE);
					load_progressbar.setVisibility(View.GONE);
				} else {
					ToastUtils.show(mContext, (String)msg.obj);
				}
				refresh_layout.setRefreshing(false);
				break;
			default:
				break;
			}
		};
	};

	//加载更多
	private void updateDownData() {
		// Requests with flag 1 and start set to the id of the last adapter item; e.g. a list whose
		// last item has id 120 sends start 120, and mDownHandler appends the result.
		lock = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("flag", 1);
		if(newsInfoAdapter != null && newsInfoAdapter.getList().size() > 0) {
			params.put("start", newsInfoAdapter.getList().get(newsInfoAdapter.getList().size()-1).getId());
		} else {
			params.put("start", 0);
		}
		params.put("size", size);
		RequestUtils.request(mContext, "https://news.example/article/index", params, new ResponseListener() {
			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				if(responseJsonObject.has("list")) {
					JSONArray jsonArray = responseJsonObject.optJSONArray("list");
					ArrayList<NewsInfo> newsInfos = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<NewsInfo>>(){}.getType());
					if(newsInfos != null && newsInfos.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_SUCCEED;
						msg.arg1 = newsInfos.size();
						msg.obj = newsInfos;
						mDownHandler.sendMessage(msg);
						return;
					}
				}
				Message msg = new Message();
				msg.what = MSG_SUCCEED;
				msg.arg1 = 0;
				msg.obj = new ArrayList<NewsInfo>();
				mDownHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Message message = new Message();
				message.what = MSG_ERROR;
				message.obj = errorMsg;
				mDownHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Same message protocol as mHandler, but results are appended and the footer, not the swipe
	 * spinner, shows the outcome.
	 */
	Handler mDownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCEED:
				lock = false;
				if(msg.arg1 == 0) {
					if(newsInfoAdapter.getList() == null || newsInfoAdapter.getList().size() == 0) {
						refresh_layout.setVisibility(View.GONE);
						ll_load.setVisibility(View.VISIBLE);
						tv_reload.setText(R.string.news_empty);
						tv_reload.setVisibility(View.VISIBLE);
						load_progressbar.setVisibility(View.GONE);
					} else {
						// The footer is disabled so taps do nothing, and the loading view is
						// hidden so showFootView stops starting new loads.
						footer_textview.setText(R.string.no_more);
						footer_textview.setEnabled(false);
						footer_textview.setVisibility(View.VISIBLE);
						footer_loading_view.setVisibility(View.GONE);
					}
				} else {
					newsInfoAdapter.addList((ArrayList<NewsInfo>)msg.obj);
					footer_textview.setVisibility(View.GONE);
					// With the loading view visible again, the next time the footer shows,
					// showFootView can request another page.
					footer_loading_view.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_ERROR:
				lock = false;
				if(newsInfoAdapter.getList() == null || newsInfoAdapter.getList().size() == 0) {
					refresh_layout.setVisibility(View.GONE);
					ll_load.setVisibility(View.VISIBLE);
					tv_reload.setText(R.string.network_error);
					tv_reload.setVisibility(View.VISIBLE);
					load_progressbar.setVisibility(View.GONE);
				} else {
					// Enabled so a tap on the error text retries through onClick.
					footer_textview.setEnabled(true);
					footer_textview.setText(R.string.network_error);
					footer_textview.setVisibility(View.VISIBLE);
					footer_loading_view.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Writes at most the first maxCacheSize (10) items on a background thread, so a list of 35
	 * caches only its 10 newest. The list is copied on the calling thread, so the UI thread can go on
	 * changing it while the copy is written.
	 */
	public void saveJsonCache() {
		final List<NewsInfo> snapshot = new ArrayList<NewsInfo>(newsInfoAdapter.getList());
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NewsInfo> newsInfos = snapshot;
				if(newsInfos.size() > maxCacheSize) {
					newsInfos = newsInfos.subList(0, maxCacheSize);
				}
				String jsonCache = new Gson().toJson(newsInfos, new TypeToken<ArrayList<NewsInfo>>(){}.getType());
				// Same key as initData reads, so the next initData starts from these items.
				ConfigUtil.setString(mContext, "news_cache_json_" + CashApplication.getInstance().getUserInfo().getSign(), jsonCache);
			}
		}).start();
	}

	/**
	 * Saves the first visible position and the pixel offset of its row; at position 0 both are
	 * stored as 0, so the offset is dropped there.
	 */
	public void saveScrollPosition() {
		if(news_listview != null) {
			int index = news_listview.getFirstVisiblePosition();
			if (index > 0) {
				View firstChild = news_listview.getChildAt(0);
				int top = (firstChild == null) ? 0 : firstChild.getTop();
				ConfigUtil.setInt(mContext, "listview_index", index);
				ConfigUtil.setInt(mContext, "listview_top", top);
			} else {
				ConfigUtil.setInt(mContext, "listview_index", 0);
				ConfigUtil.setInt(mContext, "listview_top", 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The null check skips rows with no data item, such as the footer added by addFootView.
		NewsInfo newsInfo = (NewsInfo) parent.getItemAtPosition(position);
		if (newsInfo != null) {
			// The clicked position goes out with the item so onActivityResult can put the edited
			// item back at the same adapter index.
			Intent intent = new Intent(mContext, NewsInfoDetailActivity.class);
			intent.putExtra("index", position);//这个ListView的item点击位置
			intent.putExtra("newsInfo", newsInfo);//这个Item的内容
			((Activity)mContext).startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A footer tap honours lock, so it cannot start a second load while one is running.
			case R.id.footer_textview:
				if(!lock) {
					footer_textview.setVisibility(View.GONE);
					footer_loading_view.setVisibility(View.VISIBLE);
					updateDownData();
				}
				break;
			case R.id.tv_reload:
				// The reload text does not check lock; it resets the panel to its loading state
				// and asks for the newest items.
				ll_load.setVisibility(View.VISIBLE);
				load_progressbar.setVisibility(View.VISIBLE);
				tv_reload.setVisibility(View.GONE);
				refresh_layout.setVisibility(View.GONE);
				updateUpData();
				break;
		}
	}

	/**
	 * 增加footView
	 * */
	private void addFootView() {
		// The footer holds a loading animation and a text; their visibility shows the paging
		// state: loading view for "more can load", text for "no more" or an error.
		View mFootView = LayoutInflater.from(mContext).inflate(R.layout.foot_refresh_layout, null);
		footer_loading_view = (TwoBallsLoadingView)mFootView.findViewById(R.id.footer_loading_view);
		footer_textview = (TextView)mFootView.findViewById(R.id.footer_textview);
		footer_textview.setOnClickListener(this);
		news_listview.addFooterView(mFootView);
		news_listview.setShowFootViewListener(this);
	}

	@Override
	public void showFootView() {
		// Loads only while the loading view is visible; in the "no more" or error states the
		// loading view is hidden, so the footer stays passive.
		if (footer_loading_view.getVisibility() != View.GONE) {
			if(!lock) {
				updateDownData();
			}
		}
	}

	@Override
	public void onRefresh() {
		// A swipe that arrives while lock is held starts no second request.
		if(!lock) {
			updateUpData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the detail screen returns no result, for example after going back.
		if(requestCode == HomeFragment.requestCode && data != null) {
			NewsInfo newsInfo = (NewsInfo) data.getSerializableExtra("newsInfo");
			int index = data.getIntExtra("index", -1);
			// index falls back to -1 when missing, so no adapter position is touched.
			if(newsInfo != null && index >= 0) {
				//刷新返回的item
				newsInfoAdapter.updateItem(index, newsInfo);
			}
		}
	}

	/**
	 * Reloads from the cache and rebuilds the adapter, restoring the saved scroll position; it
	 * fetches from the network only when the cache is empty.
	 */
	public void refreshHomeData() {
		DLog.d("refreshHomeData", "刷新首页数据");
		ll_load.setVisibility(View.GONE);
		refresh_layout.setVisibility(View.VISIBLE);
		initData();
	}
}
