/*
 * Runs phone-and-code login: edits to either field enable or disable the get-code and login
 * buttons through checkPhone, and each network request reports back through mHandler with one of
 * the MSG_ codes. A successful code request locks the phone field and starts a once-a-second
 * countdown on the get-code button. A successful login stores the returned sign and login flag on
 * the shared UserInfo, then fetches the profile with that sign and finishes the activity once the
 * profile is filled in. Each failure toasts the server's message, dismisses the progress dialog
 * and re-enables the button the user pressed.
 */
package com.ralverel.news.activity;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.PhoneUtils;
import com.ralverel.news.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for mHandler; each network callback posts one, so the view work in
	 * handleMessage runs on the thread that created the Handler, here the main thread.
	 */
	public static final int MSG_UPDATE_TIME = 1000;
	
	public static final int MSG_VCODE_SUCCEED = 1001;
	public static final int MSG_VCODE_ERROR = 1002;
	
	public static final int MSG_LOGIN_SUCCEED = 1003;
	public static final int MSG_LOGIN_ERROR = 1004;
	
	public static final int MSG_USERINFO_SUCCEED = 1005;
	public static final int MSG_USERINFO_ERROR = 1006;
		
	private EditText et_input_phone;
	private EditText et_input_vcode;
	private ImageView iv_phone_delete;
	private TextView tv_login;
	private TextView tv_get_vcode;

	private String phone;
	/**
	 * Seconds left on the countdown; reset to 59 whenever a code is sent, and lowered by one on
	 * each MSG_UPDATE_TIME tick.
	 */
	private int time = 59;

	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViewAndEvent();
	}

	private void initViewAndEvent() {

		et_input_phone = (EditText) findViewById(R.id.et_input_phone);
		et_input_vcode = (EditText) findViewById(R.id.et_input_vcode);

		// iv_phone_delete is looked up further down; this watcher reads it only when the text
		// changes, which happens after initViewAndEvent has returned.
		et_input_phone.addTextChangedListener(new TextWatcher() {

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
				// Both watchers call checkPhone after every edit, so the buttons follow the
				// current text of both fields.
				checkPhone();
			}
		});

		et_input_vcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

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

		iv_phone_delete = (ImageView) findViewById(R.id.iv_phone_delete);
		iv_phone_delete.setOnClickListener(this);

		ImageView iv_login_weixin = (ImageView) findViewById(R.id.iv_login_weixin);
		ImageView iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);
		ImageView iv_login_sina = (ImageView) findViewById(R.id.iv_login_sina);
		iv_login_weixin.setOnClickListener(this);
		iv_login_qq.setOnClickListener(this);
		iv_login_sina.setOnClickListener(this);

		ImageView iv_login_close = (ImageView) findViewById(R.id.iv_login_close);
		iv_login_close.setOnClickListener(this);

		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_get_vcode = (TextView) findViewById(R.id.tv_get_vcode);
		tv_login.setOnClickListener(this);
		tv_get_vcode.setOnClickListener(this);

	}

	/**
	 * Recomputes both buttons from scratch on each call: get-code needs only a number that
	 * PhoneUtils accepts as mobile, and login also needs a non-empty code.
	 */
	protected void checkPhone() {
		if (PhoneUtils.isMobileNumber(et_input_phone.getText().toString())) {
			tv_get_vcode.setEnabled(true);
		} else {
			tv_get_vcode.setEnabled(false);
		}

		if (PhoneUtils.isMobileNumber(et_input_phone.getText().toString())
				&& !TextUtils.isEmpty(et_input_vcode.getText().toString())) {
			tv_login.setEnabled(true);
		} else {
			tv_login.setEnabled(false);
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, then posts the phone; both callbacks hand off to
	 * mHandler, and on failure the server's text travels in obj.
	 */
	private void getVcode(String phone) {
		showProgressDialog(getString(R.string.loading_vcode));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		RequestUtils.request(mContext, "https://api.example/user/MessageSend",
				params, new ResponseListener() {

			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				mHandler.sendEmptyMessage(MSG_VCODE_SUCCEED);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Message message = new Message();
				message.what = MSG_VCODE_ERROR;
				message.obj = errorMsg;
				mHandler.sendMessage(message);
			}
		});
	}

	private void login(String phone, String vcode) {
		showProgressDialog(getString(R.string.loading_login));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("ver_code", vcode);
		RequestUtils.request(mContext, "https://api.example/user/PhoneLogin",
				params, new ResponseListener() {

			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				// optString yields "" when the reply has no sign; whatever it yields is the sign
				// that getUserInfo sends next.
				String sign = responseJsonObject.optString("sign");
				CashApplication.getInstance().getUserInfo().setSign(sign);
				CashApplication.getInstance().getUserInfo().setLogin(true);
				mHandler.sendEmptyMessage(MSG_LOGIN_SUCCEED);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// A failed login clears the shared login flag even if an earlier session had set
				// it.
				CashApplication.getInstance().getUserInfo().setLogin(false);
				Message message = new Message();
				message.what = MSG_LOGIN_ERROR;
				message.obj = errorMsg;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Reached only through MSG_LOGIN_SUCCEED, after login has stored the sign it sends; the dialog
	 * opened by login stays up until this request ends.
	 */
	private void getUserInfo(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign", CashApplication.getInstance().getUserInfo().getSign());
		RequestUtils.request(mContext, "https://api.example/user/info",
				params, new ResponseListener() {

			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				UserInfo userInfo = CashApplication.getInstance().getUserInfo();
				userInfo.setName(responseJsonObject.optString("name"));
				userInfo.setUid(responseJsonObject.optString("uid"));
				userInfo.setAvatar(responseJsonObject.optString("avatar"));
				// A sex of 1 maps to the man string; any other value, including a missing field
				// that optInt reads as 0, maps to the woman string.
				userInfo.setSex(responseJsonObject.optInt("sex") == 1 ? getString(R.string.sex_man)
																	: getString(R.string.sex_woman));
				userInfo.setPhone(responseJsonObject.optString("phone"));
				// Each bind flag is true only when its field is exactly 1; a missing field reads
				// as 0 and gives false.
				userInfo.setBind_qq(responseJsonObject.optInt("is_qq") == 1);
				userInfo.setBind_wechat(responseJsonObject.optInt("is_wechat") == 1);
				userInfo.setBind_sina(responseJsonObject.optInt("is_sina") == 1);
				userInfo.setPoint(responseJsonObject.optString("point"));
				userInfo.setInfringemen(responseJsonObject.optString("infringement"));
				userInfo.setReg(responseJsonObject.optString("reg"));
				userInfo.setRule(responseJsonObject.optString("rule"));
				userInfo.setShareContent(responseJsonObject.optString("shareDescribe"));
				userInfo.setShareTitle(responseJsonObject.optString("shareTitle"));
				userInfo.setShareImageUrl(responseJsonObject.optString("shareIcon"));
				userInfo.setShareUrl(responseJsonObject.optString("shareurl"));
				mHandler.sendEmptyMessage(MSG_USERINFO_SUCCEED);
			}
			

			@Override
			public void onError(int errorCode, String errorMsg) {
				Message message = new Message();
				message.what = MSG_USERINFO_ERROR;
				message.obj = errorMsg;
				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_close:
			finish();
			break;
		case R.id.iv_phone_delete:
			et_input_phone.setText("");
			break;
		case R.id.tv_get_vcode:
			hideKeyboard();
			// Disabled at once so a second tap cannot send another request; it is enabled again on
			// error or when the countdown ends.
			tv_get_vcode.setEnabled(false);
			// The number is captured here and again at login; the field is locked once a code is
			// sent, so login sends the number the code went to.
			phone = et_input_phone.getText().toString();
			getVcode(phone);
			break;
		case R.id.tv_login:
			hideKeyboard();
			// Stays disabled while the request runs; both error paths turn it back on, and success
			// finishes the activity.
			tv_login.setEnabled(false);
			phone = et_input_phone.getText().toString();
			login(phone, et_input_vcode.getText().toString());
			break;
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				// Clearing pending ticks first keeps a single countdown chain running even if two
				// ticks were queued.
				mHandler.removeMessages(MSG_UPDATE_TIME);
				// Shows the value before decrementing: starting at 59, the text runs "59s" down to
				// "1s", one per second, and the tick after "1s" puts the retry text in its place.
				tv_get_vcode.setText(time + "s");
				time--;
				if (time < 0) {
					tv_get_vcode.setText(R.string.login_retry_vcode);
					tv_get_vcode.setEnabled(true);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000L);
				}
				break;
			case MSG_VCODE_SUCCEED:
				dismissProgressDialog();
				// time is reset here so each new code restarts the countdown at 59, and the first
				// tick goes out without delay so "59s" appears at once.
				et_input_phone.setEnabled(false);
				iv_phone_delete.setVisibility(View.INVISIBLE);
				time = 59;
				mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
				break;
			case MSG_VCODE_ERROR:
				ToastUtils.show(mContext, (String)msg.obj);
				tv_get_vcode.setEnabled(true);
				dismissProgressDialog();
				break;
			// The progress dialog stays up across the profile request and is dismissed by
			// MSG_USERINFO_SUCCEED or MSG_USERINFO_ERROR.
			case MSG_LOGIN_SUCCEED:
				getUserInfo();
				break;
			case MSG_LOGIN_ERROR:
				dismissProgressDialog();
				ToastUtils.show(mContext, (String)msg.obj);
				tv_login.setEnabled(true);
				break;
			case MSG_USERINFO_SUCCEED:
				dismissProgressDialog();
				finish();
				break;
			case MSG_USERINFO_ERROR:
				dismissProgressDialog();
				ToastUtils.show(mContext, (String)msg.obj);
				tv_login.setEnabled(true);
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so the handler does not update this activity's views
		// after it is destroyed.
		mHandler.removeMessages(MSG_UPDATE_TIME);
	}

	private void showProgressDialog(String message) {
		// Each call creates a new dialog and keeps only the newest in mProgressDialog, and
		// dismissProgressDialog closes that one.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// Null until the first showProgressDialog, so a dismiss before any request does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) et_input_phone
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// The isActive check skips the hide call when the input method is not active; the same
		// check is repeated for the code field.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_input_phone
					.getApplicationWindowToken(), 0);
		}
		imm = (InputMethodManager) et_input_vcode
				.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					et_input_vcode.getApplicationWindowToken(), 0);
		}
	}
}
