/*
 * Lists the signed-in user's messages from a JSON cache stored through ConfigUtil under a key
 * built from the user's sign; no messages are fetched from the network here. A tap marks an unread
 * message as read, saves the cache and opens MessageDetailActivity with that message. A long press
 * highlights the row and offers a delete action, which removes the row, shows the empty text once
 * the list runs out, and saves again. Saving snapshots the adapter's list and writes it on a
 * single background thread.
 */
package com.ralverel.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.adapter.MessageAdapter;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.model.MessageInfo;
import com.ralverel.news.quickaction2.ActionItem2;
import com.ralverel.news.quickaction2.QuickAction2;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.ConfigUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Holds the progress bar and the reload/empty text, and is shown in place of the list whenever
	 * there is nothing to list.
	 */
	private LinearLayout ll_load;
	private ProgressBar load_progressbar;
	private TextView tv_reload;
	private ListView lv_message;
	
	private MessageAdapter messageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// 设置头部
		BannerUtils.setBannerTitle(this, R.string.usercenter_message);
		initViewAndEvent();
	}

	private void initViewAndEvent() {
		ll_load = (LinearLayout) findViewById(R.id.ll_load);
		load_progressbar = (ProgressBar) findViewById(R.id.load_progressbar);
		tv_reload = (TextView) findViewById(R.id.tv_reload);
		lv_message = (ListView) findViewById(R.id.lv_message);
		lv_message.setOnItemClickListener(this);
		lv_message.setOnItemLongClickListener(this);
		// Starts in the loading state; the cache check below runs synchronously and replaces it at
		// once with either the list or the empty text.
		lv_message.setVisibility(View.GONE);
		ll_load.setVisibility(View.VISIBLE);
		tv_reload.setVisibility(View.GONE);
		load_progressbar.setVisibility(View.VISIBLE);
		// The key includes the current sign, so different signs never share a cache; saveJsonCache
		// writes to the same key.
		String jsonCache = ConfigUtil.getString(mContext, "message_cache_" + CashApplication.getInstance().getUserInfo().getSign());
		// An empty cache, JSON that Gson parses to null, or an empty list shows the empty-message
		// text instead of the list; messageAdapter then stays null.
		if(!TextUtils.isEmpty(jsonCache)){
			// The TypeToken carries the generic list type, which a plain class literal loses to
			// erasure.
			ArrayList<MessageInfo> cacheArrayList = new Gson().fromJson(
					jsonCache, new TypeToken<ArrayList<MessageInfo>>() {}.getType());
			if(cacheArrayList != null && !cacheArrayList.isEmpty()){
				lv_message.setVisibility(View.VISIBLE);
				ll_load.setVisibility(View.GONE);
				messageAdapter = new MessageAdapter(mContext, cacheArrayList);
				lv_message.setAdapter(messageAdapter);
			}else{
				ll_load.setVisibility(View.VISIBLE);
				tv_reload.setText(R.string.message_empty);
				tv_reload.setVisibility(View.VISIBLE);
				load_progressbar.setVisibility(View.GONE);
			}
		}else{
			ll_load.setVisibility(View.VISIBLE);
			tv_reload.setText(R.string.message_empty);
			tv_reload.setVisibility(View.VISIBLE);
			load_progressbar.setVisibility(View.GONE);
		}
	}
	
	/** Runs the cache writes one at a time, in the order they were asked for. */
	private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Copies the adapter's current list on the UI thread, then serializes the copy on a background
	 * thread and writes it back under the same per-user key that initViewAndEvent reads. Writes run
	 * in order, so an older copy never overwrites a newer one.
	 */
	public void saveJsonCache() {
		final List<MessageInfo> snapshot = new ArrayList<MessageInfo>(messageAdapter.getList());
		SAVE_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				String jsonCache = new Gson().toJson(snapshot,
						new TypeToken<ArrayList<MessageInfo>>() {}.getType());
				// The sign is read when the write runs, not when the save was queued.
				ConfigUtil.setString(mContext, "message_cache_" + CashApplication.getInstance().getUserInfo().getSign(), jsonCache);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listview, View view,
			final int position, long id) {
		final MessageInfo messageInfo = (MessageInfo) listview
				.getItemAtPosition(position);
		if (messageInfo != null) {
			// Marks the row selected so the adapter can draw it highlighted while the popup is
			// open; the dismiss listener clears the mark.
			messageInfo.setSelected(true);
			messageAdapter.notifyDataSetChanged();
			final QuickAction2 qa = new QuickAction2(view);
			ActionItem2 deleteItem = new ActionItem2();
			deleteItem.setTitle(getString(R.string.delete));
			deleteItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					qa.dismiss();
					// Removes by the position captured at the long press, then falls back to the
					// empty text if that was the last message.
					messageAdapter.removeItem(position);
					if (messageAdapter.getList().size() == 0) {
						lv_message.setVisibility(View.GONE);
						ll_load.setVisibility(View.VISIBLE);
						tv_reload.setText(R.string.message_empty);
						tv_reload.setVisibility(View.VISIBLE);
						load_progressbar.setVisibility(View.GONE);
					}
					saveJsonCache();
				}
			});
			qa.addActionItem(deleteItem);
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (messageInfo != null) {
						messageInfo.setSelected(false);
						messageAdapter.notifyDataSetChanged();
					}
				}
			});
			qa.show();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position,
			long id) {
		MessageInfo messageInfo = (MessageInfo) listview
				.getItemAtPosition(position);
		if (messageInfo != null) {
			// Only a change from unread (0) to read rewrites the cache; opening a message that is
			// already read saves nothing.
			if(messageInfo.getRead() == 0){
				messageInfo.setRead(1);
				messageAdapter.notifyDataSetChanged();
				saveJsonCache();
			}
			Intent intent = new Intent(mContext, MessageDetailActivity.class);
			// Passed through putExtra, so MessageInfo must be Serializable or Parcelable for
			// MessageDetailActivity to read it back.
			intent.putExtra("messageInfo", messageInfo);
			startActivity(intent);
		}
	}
}
