/*
 * Runs a two-stage change of the account's bound phone number. In the first stage, the user types
 * the old and new numbers. The old one must match the cached user number and differ from the new
 * one, and then a verification code is requested for the new number. Once that request succeeds,
 * the same button becomes a confirm button that sends the old number, the new number and the code.
 * Network callbacks never touch views; they post message codes to mHandler, which updates the
 * screen, runs the resend countdown and finishes with RESULT_OK on success.
 */
package com.ralverel.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.PhoneUtils;
import com.ralverel.news.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置绑定的手机号码
 */
public class PhoneEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_setting_next; // 下一步/确定
	private String phone; // 旧的手机号码
	private String new_phone; // 新手机号码
	private EditText et_phone; // 旧手机号
	private EditText et_new_phone; // 新手机号
	private EditText et_vcode; // 验证码
	private LinearLayout ll_vcode;
	private TextView tv_get_vcode; // 重获验证码
	private ProgressDialog mProgressDialog;
	/**
	 * Seconds left before a code may be requested again; reset to 59 each time a code request
	 * succeeds.
	 */
	private int time = 59;
	private ImageView iv_phone_delete;
	private ImageView iv_new_phone_delete;

	/**
	 * Message codes handled by mHandler: one for the countdown tick, and a success and error pair
	 * each for the code request and the number change.
	 */
	public static final int MSG_UPDATE_TIME = 1000;
	public static final int MSG_VCODE_SUCCEED = 1001;
	public static final int MSG_VCODE_ERROR = 1002;
	public static final int MSG_BIND_SUCCEED = 1003;
	public static final int MSG_BIND_ERROR = 1004;

	/**
	 * A Handler built without a Looper argument is bound to the thread that creates the activity,
	 * so every case below runs on that thread whichever thread the request callbacks used.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				// Dropping any queued tick before scheduling the next keeps a single countdown
				// chain alive, so the label never steps down twice per second.
				mHandler.removeMessages(MSG_UPDATE_TIME);
				tv_get_vcode.setText(time + "s");
				time--;
				// The label shows 59s down to 1s, one per second. The tick after 1s enables the
				// resend label again.
				if (time >= 0) {
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
				} else {
					tv_get_vcode.setText(R.string.login_retry_vcode);
					tv_get_vcode.setEnabled(true);
				}
				break;
			// Moves the screen to its second stage: the code row appears and the button label
			// becomes the ok string, so the next tap takes the confirm branch in onClick. Locking
			// both number fields keeps the numbers fixed to the ones the code was sent for.
			case MSG_VCODE_SUCCEED:
				dismissProgressDialog();
				ll_vcode.setVisibility(View.VISIBLE);
				tv_setting_next.setEnabled(true);
				tv_setting_next.setText(R.string.ok);
				et_phone.setEnabled(false);
				et_new_phone.setEnabled(false);
				iv_phone_delete.setVisibility(View.INVISIBLE);
				iv_new_phone_delete.setVisibility(View.INVISIBLE);
				tv_get_vcode.setEnabled(false);
				time = 59;
				mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
				break;
			// The screen stays in its current stage, and both the button and the resend label are
			// re-enabled so the user can try again.
			case MSG_VCODE_ERROR:
				ToastUtils.show(mContext, (String) msg.obj);
				tv_setting_next.setEnabled(true);
				tv_get_vcode.setEnabled(true);
				dismissProgressDialog();
				break;
			case MSG_BIND_SUCCEED:
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
				break;
			// The fields stay locked and the code row stays visible; only the confirm button is
			// re-enabled, so a corrected code can be sent for the same numbers.
			case MSG_BIND_ERROR:
				dismissProgressDialog();
				ToastUtils.show(mContext, (String) msg.obj);
				tv_setting_next.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_phone);

		// 设置顶部标题
		BannerUtils.setBannerTitle(this, R.string.activity_change_phone);

		initViewAndEvent(); // 初始化控件
	}

	/**
	 * 初始化控件和事件
	 */
	private void initViewAndEvent() {
		iv_phone_delete = (ImageView) findViewById(R.id.iv_phone_delete);
		iv_new_phone_delete = (ImageView) findViewById(R.id.iv_new_phone_delete);
		iv_phone_delete.setOnClickListener(this);
		iv_new_phone_delete.setOnClickListener(this);
		ll_vcode = (LinearLayout) findViewById(R.id.ll_vcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					iv_phone_delete.setVisibility(View.INVISIBLE);
				} else {
					iv_phone_delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkPhone();
			}
		});
		et_new_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					iv_new_phone_delete.setVisibility(View.INVISIBLE);
				} else {
					iv_new_phone_delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkPhone();
			}
		});
		tv_get_vcode = (TextView) findViewById(R.id.tv_get_vcode);
		tv_get_vcode.setOnClickListener(this);
		tv_setting_next = (TextView) findViewById(R.id.tv_setting_next);
		tv_setting_next.setEnabled(false); // 默认为不可用
		tv_setting_next.setOnClickListener(this);
	}

	/**
	 * Runs after every edit of either number field. The button is enabled only when both pass
	 * PhoneUtils.isMobileNumber, so a valid old number with an empty new field keeps it disabled.
	 */
	protected void checkPhone() {
		if (PhoneUtils.isMobileNumber(et_phone.getText().toString())
				&& PhoneUtils.isMobileNumber(et_new_phone.getText().toString())) {
			tv_setting_next.setEnabled(true);
		} else {
			// 下一步置为不可用
			tv_setting_next.setEnabled(false);
		}
	}

	/**
	 * Both outcomes are posted to mHandler; the error text travels in msg.obj.
	 */
	private void getVcode(String phone) {
		showProgressDialog(getString(R.string.loading_vcode));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		RequestUtils.request(mContext, "https://api.example/user/MessageSend", params,
				new ResponseListener() {

					@Override
					public void onSucceed(JSONObject responseJsonObject) {
						mHandler.sendEmptyMessage(MSG_VCODE_SUCCEED);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						Message msg = new Message();
						msg.what = MSG_VCODE_ERROR;
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				});
	}

	private void changePhone(final String old_phone, final String new_phone,
			String vcode) {
		showProgressDialog(getString(R.string.loading));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("old_phone", old_phone);
		params.put("new_phone", new_phone);
		params.put("ver_code", vcode);
		RequestUtils.request(mContext, "https://api.example/user/changePhone", params,
				new ResponseListener() {

					@Override
					public void onSucceed(JSONObject responseJsonObject) {
						// The cached number changes only on success, so a failed attempt leaves
						// the old-number check in onClick comparing against the previous number.
						CashApplication.getInstance().getUserInfo()
								.setPhone(new_phone);
						mHandler.sendEmptyMessage(MSG_BIND_SUCCEED);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// A failed change leaves the user signed in with the old number.
						Message msg = new Message();
						msg.what = MSG_BIND_ERROR;
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param message
	 */
	private void showProgressDialog(String message) {
		// A new dialog is built on every call and replaces the reference, so dismissProgressDialog
		// closes only the most recent one.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * 隐藏等待对话框
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone_delete: // 删除旧手机号码
			et_phone.setText("");
			break;
		case R.id.iv_new_phone_delete: // 删除新手机号码
			et_new_phone.setText("");
			break;
		case R.id.tv_get_vcode: // 重获验证码
			// The new-number field is locked once a code has been sent, so this resends to the
			// same number used in the first stage.
			new_phone = et_new_phone.getText().toString();
			tv_get_vcode.setEnabled(false);
			getVcode(new_phone);
			break;
		case R.id.tv_setting_next: // 下一步
			hideKeyboard();
			// Disabled before validation so a second tap cannot start another request. Each early
			// return below re-enables it, and otherwise the handler does once the request ends.
			tv_setting_next.setEnabled(false);
			phone = et_phone.getText().toString();
			new_phone = et_new_phone.getText().toString();
			// The stage is chosen by the button's label: it reads the next string until a code is
			// sent, and the ok string afterwards.
			if (tv_setting_next.getText().equals(getString(R.string.next))) {
				// The typed old number must equal the account's cached number exactly as strings.
				if (!phone.equals(CashApplication.getInstance().getUserInfo()
						.getPhone())) {
					ToastUtils.show(mContext, R.string.old_phone_not_equals);
					tv_setting_next.setEnabled(true);
					return;
				}
				if (phone.equals(new_phone)) {
					ToastUtils.show(mContext, R.string.new_phone_equals_old);
					tv_setting_next.setEnabled(true);
					return;
				}
				getVcode(new_phone);
			} else {
				// The second stage reuses phone and new_phone read just above from the locked
				// fields.
				String vcode = et_vcode.getText().toString();
				if (TextUtils.isEmpty(vcode)) {
					ToastUtils.show(mContext, R.string.login_vcode_null);
					tv_setting_next.setEnabled(true);
					return;
				}
				changePhone(phone, new_phone, vcode);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so the handler does not update views after the activity is
		// gone, and closes a progress dialog that is still showing.
		mHandler.removeMessages(MSG_UPDATE_TIME);
		dismissProgressDialog();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Each of the three fields may hold focus, so the keyboard is hidden against each one's
		// window token.
		InputMethodManager imm = (InputMethodManager) et_new_phone
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_new_phone.getApplicationWindowToken(),
					0);
		}
		imm = (InputMethodManager) et_phone
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_phone.getApplicationWindowToken(),
					0);
		}
		imm = (InputMethodManager) et_vcode.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_vcode.getApplicationWindowToken(),
					0);
		}
	}

}
