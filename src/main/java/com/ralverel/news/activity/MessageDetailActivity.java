/*
 * Shows one message passed in the serializable "messageInfo" intent extra: its title, its content,
 * and its time formatted by DateUtils.parseLongTime. Nothing is fetched; the screen only displays
 * what the caller sent.
 */
package com.ralverel.news.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.model.MessageInfo;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.DateUtils;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// 设置头部
		BannerUtils.setBannerTitle(this, R.string.usercenter_message);

		MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		((TextView) findViewById(R.id.tv_title)).setText(messageInfo.getTitle());
		((TextView) findViewById(R.id.tv_time)).setText(DateUtils.parseLongTime(messageInfo.getTime()));
		((TextView) findViewById(R.id.tv_content)).setText(messageInfo.getContent());
	}
}
