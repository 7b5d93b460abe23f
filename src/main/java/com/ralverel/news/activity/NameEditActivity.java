/*
 * Edits the user's nickname. The field starts with the current name; the save button trims and
 * checks the input; updateName sends it to the server behind a progress dialog that cannot be
 * cancelled. The response listener posts a message to mHandler. mHandler dismisses the dialog and
 * then either stores the new name locally and closes with RESULT_OK, or shows the server's error
 * text and keeps the screen open for another try.
 */
package com.ralverel.news.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.JsonConstants;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改昵称
 */
public class NameEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes passed from the request callback to mHandler. The success message carries the
	 * submitted name, and the error message carries the error text.
	 */
	public static final int MSG_NAME_SUCCEED = 1001;
	public static final int MSG_NAME_ERROR = 1002;

	private EditText et_name;
	private ProgressDialog mProgressDialog;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NAME_SUCCEED:
				dismissProgressDialog();
				// The local user record is changed only after the server accepts the name, so a
				// failed request leaves it as it was.
				CashApplication.getInstance().getUserInfo().setName((String) msg.obj);
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_NAME_ERROR:
				dismissProgressDialog();
				ToastUtils.show(mContext, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_edit);
		BannerUtils.setBannerTitle(this, R.string.name_edit_title);

		TextView banner_commit = (TextView) findViewById(R.id.banner_commit);
		banner_commit.setText(R.string.name_edit_save);
		banner_commit.setVisibility(View.VISIBLE);
		banner_commit.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		String name = CashApplication.getInstance().getUserInfo().getName();
		if (!TextUtils.isEmpty(name)) {
			et_name.setText(name);
			// Puts the cursor after the existing name.
			et_name.setSelection(name.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_commit:
			// Whitespace-only input trims to empty and is rejected with a toast before any request
			// is sent.
			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtils.show(mContext, R.string.name_edit_empty);
				return;
			}
			updateName(name);
			break;
		}
	}

	/**
	 * 提交新昵称，type 1 = 昵称
	 */
	private void updateName(final String name) {
		// The dialog cannot be cancelled, so the screen stays blocked until mHandler gets a
		// result.
		showProgressDialog(getString(R.string.loading));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("content", name);
		RequestUtils.request(mContext, JsonConstants.url_user_update, params,
				new ResponseListener() {

					@Override
					public void onSucceed(JSONObject responseJsonObject) {
						Message message = new Message();
						message.what = MSG_NAME_SUCCEED;
						// The trimmed name that was submitted is what gets stored on success, not
						// whatever the field holds by then.
						message.obj = name;
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						Message message = new Message();
						message.what = MSG_NAME_ERROR;
						message.obj = errorMsg;
						mHandler.sendMessage(message);
					}
				});
	}

	private void showProgressDialog(String message) {
		// Each call creates a new dialog and replaces the field. dismissProgressDialog closes only
		// the dialog held in the field and does nothing if none was shown.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
