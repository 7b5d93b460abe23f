/*
 * Shows and edits the user's profile as a list of rows whose values are kept in the datas map,
 * keyed by row title, alongside a social-contact list. Avatar changes go camera or album →
 * ImageClipActivity → upload, and sex changes go through SexSelectDialog to a server update. Phone
 * and name are edited in other activities and read back from userInfo when they return. Network
 * callbacks only post Messages to mHandler. mHandler then updates userInfo, datas and the adapter
 * and closes the progress dialog. The camera output file is held in photoFile and saved in
 * instance state, because the camera result can arrive after the activity has been recreated.
 */
package com.ralverel.news.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralverel.news.R;
import com.ralverel.news.adapter.SocialContactAdapter;
import com.ralverel.news.adapter.UserInfoAdapter;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.dialog.HeadPortraitDialog;
import com.ralverel.news.dialog.SexSelectDialog;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.UserInfo;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.Constants;
import com.ralverel.news.utils.ToastUtils;
import com.ralverel.news.view.CustomListView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, HeadPortraitDialog.OnPortraitClickListener {
	
	// 相册上传
	private static final int RETURN_IMAGE_FROM_ALBUM = 1002;
	// 拍照上传
	private static final int RETURN_IMAGE_FROM_CAMERA = 1001;
	// 裁剪上传
	private static final int IMAGE_COMPLETE = 1003;
	//修改电话
	private static final int SETTING_PHONE = 1004;
	//修改名字
	private static final int SETTING_NAME = 1005;
	
	/**
	 * Read once in initViewAndEvent; the phone and name results re-read their values from this
	 * reference rather than from the returned Intent.
	 */
	private UserInfo userInfo;
	private UserInfoAdapter personInfoAdapter;
	private HeadPortraitDialog mHeadPortraitDialog;
	
	private CustomListView lv_center_info; 
	private CustomListView lv_social_contact; 
	
	private String[] person_info;
	private String[] social_contact;
	
	/**
	 * Row values keyed by the title strings from resources; a value must be stored under exactly
	 * the title the list shows, or that row will not find it.
	 */
	private HashMap<String, String> datas =new HashMap<String, String>();
	
	private ProgressDialog mProgressDialog;
	private File photoFile;
	
	/**
	 * Message codes for mHandler, separate from the request codes used with
	 * startActivityForResult.
	 */
	public static final int MSG_AVATAR_SUCCEED = 10000;
	public static final int MSG_AVATAR_ERROR = 10001;
	public static final int MSG_SEX_SUCCEED = 10002;
	public static final int MSG_SEX_ERROR = 10003;

	
	/**
	 * Created while the activity is being constructed, so this Handler runs on the main thread,
	 * where list and dialog changes are allowed.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AVATAR_SUCCEED:
				// obj holds the local path passed to updateAvatar, which becomes the new local
				// avatar.
				String localAvatar = (String)msg.obj;
				userInfo.setLocalAvatar(localAvatar);
				datas.put(getString(R.string.person_info_head), localAvatar);
				personInfoAdapter.updatePersonInfoAdapter(datas);
				dismissProgressDialog();
				break;
			case MSG_AVATAR_ERROR:
				ToastUtils.show(mContext, (String)msg.obj);
				dismissProgressDialog();
				break;
			case MSG_SEX_SUCCEED:
				userInfo.setSex((String)msg.obj);
				// Sex is stored as the display text picked in the dialog, not as the numeric code
				// sent to the server.
				datas.put(getString(R.string.person_info_sex), userInfo.getSex());
				personInfoAdapter.updatePersonInfoAdapter(datas);
				dismissProgressDialog();
				break;
			case MSG_SEX_ERROR:
				ToastUtils.show(mContext, (String)msg.obj);
				dismissProgressDialog();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		BannerUtils.setBannerTitle(this, R.string.activity_person_information);
		initViewAndEvent();
		// 相机拍照时本页可能被系统回收，恢复照片文件
		if (savedInstanceState != null) {
			// Restored after initViewAndEvent has run; it is needed only when the camera result
			// comes back to a recreated activity.
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photoFile may still be null if no photo was taken; File is Serializable, so it fits in
		// the Bundle.
		outState.putSerializable("photoFile", photoFile);
	}


	/**
	 * 初始化View和点击事件
	 */
	private void initViewAndEvent() {
		lv_center_info = (CustomListView) findViewById(R.id.lv_center_info);
		lv_social_contact = (CustomListView) findViewById(R.id.lv_social_contact);
		
		lv_center_info.setOnItemClickListener(this);
		lv_social_contact.setOnItemClickListener(this);
		
		// The array fixes the row order, and its entries must match the title strings used as
		// datas keys and in onItemClick.
		person_info = getResources().getStringArray(R.array.person_info);
		userInfo = CashApplication.getInstance().getUserInfo();
		
		datas.put(getString(R.string.person_info_head), userInfo.getLocalAvatar());
		datas.put(getString(R.string.person_info_sex), userInfo.getSex());
		// With no phone on record, the row shows the bind-phone prompt instead of an empty value.
		if (TextUtils.isEmpty(userInfo.getPhone())){
			datas.put(getString(R.string.person_info_phone), getString(R.string.activity_bind_phone));
		}else{
			datas.put(getString(R.string.person_info_phone), userInfo.getPhone());
		}
		datas.put(getString(R.string.person_info_name), userInfo.getName());
		
		personInfoAdapter = new UserInfoAdapter(mContext, person_info, datas);
		lv_center_info.setAdapter(personInfoAdapter);
		
		
		social_contact = getResources().getStringArray(R.array.social_contact);
		SocialContactAdapter socialContactAdapter = new SocialContactAdapter(mContext,social_contact);
		lv_social_contact.setAdapter(socialContactAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the ListView id tells them apart.
		switch (parent.getId()) {
		case R.id.lv_center_info://个人信息
			String title = (String)parent.getItemAtPosition(position);
			if(title.equals(mContext.getString(R.string.person_info_head))){//头像
				// Choices in this dialog come back through OnPortraitClick on this activity.
				mHeadPortraitDialog = new HeadPortraitDialog(this, 0);
				mHeadPortraitDialog.show();
			}else if(title.equals(mContext.getString(R.string.person_info_phone))){//手机号
				Intent phoneIntent = new Intent(mContext, PhoneEditActivity.class);
				startActivityForResult(phoneIntent, SETTING_PHONE);
			}else if(title.equals(mContext.getString(R.string.person_info_name))){//性名
				Intent nameIntent = new Intent(mContext, NameEditActivity.class);
				startActivityForResult(nameIntent, SETTING_NAME);
			}else if(title.equals(mContext.getString(R.string.person_info_sex))){//性别
				SexSelectDialog sexSelectDialog = new SexSelectDialog(mContext, new SexSelectDialog.OnSelectListener() {
					@Override
					public void OnSexSelect(String text) {
						updateSex(text);
					}
				});
				sexSelectDialog.show();
			}
			break;
		case R.id.lv_social_contact://社交网络
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if(mHeadPortraitDialog != null && mHeadPortraitDialog.isShowing()){
			mHeadPortraitDialog.dismiss();
		}
	}



	/**
	 * 头像选择弹窗的点击回调
	 */
	@Override
	public void OnPortraitClick(int id) {
		// Cancel needs no action here.
		if(R.id.pop_ll_cancel == id){//取消
			
		}else if(R.id.pop_ll_camera == id){//拍照
			goTakePhoto();
		}else if(R.id.pop_ll_phone_album == id){//相册
			goChoosePics();
		}
	}

	protected void goChoosePics() {
		try {
			// Picks from external image storage; any failure to launch a picker is caught and
			// printed, leaving the screen unchanged.
			Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, RETURN_IMAGE_FROM_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 激活相机
	 */
	protected void goTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A fixed name means each capture overwrites the previous avatar.jpg.
		photoFile = new File(Constants.IMAGECACHE_PATH, "avatar.jpg");
		// The cache directory must exist before the camera app tries to write the file into it.
		if(!new File(Constants.IMAGECACHE_PATH).exists()){
			new File(Constants.IMAGECACHE_PATH).mkdirs();
		}
		Uri uri = Uri.fromFile(photoFile);
		// The camera writes straight to photoFile, which is why the result Intent's data is not
		// read later.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
	}
	
	/**
	 * 更新头像
	 * @param avatar 头像地址
	 */
	private void updateAvatar(final String avatar){
	    // The progress dialog stays up until mHandler receives a success or error message.
	    showProgressDialog(getString(R.string.loading));
	    String url = "https://news.example/user/avatar";
	        // The local file path is handed to RequestUtils.post; on success the same path is
	        // shown as the new avatar.
	        RequestUtils.post(mContext, url, null, avatar, new ResponseListener() {

			@Override
			public void onSucceed(JSONObject responseJsonObject) {
				// The result goes through mHandler, so the UI is only touched on the main thread
				// whichever thread runs this callback.
				Message message = new Message();
	            message.obj = avatar;
	            message.what = MSG_AVATAR_SUCCEED;
	            mHandler.sendMessage(message);
			}

			@Override
			public void onError(final int errorCode, final String errorMsg) {
	            Message message = new Message();
	            message.what = MSG_AVATAR_ERROR;
	            message.obj = errorMsg;
	            mHandler.sendMessage(message);
			}
	    });        
	}
	
	/**
	 * 更新性别
	 * @param sex 性别
	 */
	private void updateSex(final String sex) {
	    showProgressDialog(getString(R.string.loading));
	    String url = "https://news.example/user/infoUpdate";
	    HashMap<String, Object> params = new HashMap<String, Object>();
	    params.put("type", 2);
	    // The chosen text maps to a code: text equal to the sex_man string sends content 1, and
	    // any other text sends 2.
	    if(sex.equals(getString(R.string.sex_man))){
	    	params.put("content", 1);
	    }else{
	    	params.put("content", 2);
	    }
	    RequestUtils.request(mContext, url, params, new ResponseListener() {
	        @Override
	        public void onSucceed(JSONObject responseJsonObject) {
	        	Message message = new Message();
	            // The handler gets the text as chosen, so the displayed value matches the dialog
	            // choice.
	            message.obj = sex;
	            message.what = MSG_SEX_SUCCEED;
	            mHandler.sendMessage(message);
	        }
	        @Override
	        public void onError(final int errorCode, final String errorMsg) {
	        	Message message = new Message();
	        	message.what = MSG_SEX_ERROR;
	            message.obj = errorMsg;
	            mHandler.sendMessage(message);
	        }
	    });                     
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera, picker, crop or edit leaves
        // everything as it was.
        if (resultCode == RESULT_OK) {
            String path = null;
            switch (requestCode) {
                case RETURN_IMAGE_FROM_CAMERA:
                    Intent intent = new Intent(this, ImageClipActivity.class);
                    // The photo path is taken from photoFile, the file the camera was told to
                    // write.
                    intent.putExtra("path", photoFile.getAbsolutePath());
                    startActivityForResult(intent, IMAGE_COMPLETE);
                    break;
                case RETURN_IMAGE_FROM_ALBUM:
                	 if (data != null) {
                         Uri uri = data.getData();
                         if (!TextUtils.isEmpty(uri.getAuthority())) {
                             Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                             if (cursor != null) {
                                 try {
                                     cursor.moveToFirst();
                                     int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                     path = cursor.getString(columnIndex);
                                 
                                     //进入图片裁剪界面
                                     Intent clipIntent = new Intent(this, ImageClipActivity.class);
                                     clipIntent.putExtra("path", path);
                                     startActivityForResult(clipIntent, IMAGE_COMPLETE);
                                 } finally {
                                     cursor.close();
                                 }
                             }
                             // This break leaves the switch, so the plain-path fallback below runs
                             // only for URIs without an authority; a null cursor ends with no crop
                             // started.
                             break;
                         } else 
                           path = uri.getPath();
                         
                         //进入图片裁剪界面
                         Intent clipIntent = new Intent(this, ImageClipActivity.class);
                         clipIntent.putExtra("path", path);
                         startActivityForResult(clipIntent, IMAGE_COMPLETE);
                     }
                    
                    break;
                case IMAGE_COMPLETE:
                	// ImageClipActivity returns the cropped image path in the "path" extra, and
                	// that path is uploaded as the avatar.
                	String photoPath = data.getStringExtra("path");
                	updateAvatar(photoPath);
                    break;
                case SETTING_PHONE://设置手机号
                	// The phone edit screen's result carries no data; the new number is read from
                	// userInfo.
                	datas.put(getString(R.string.person_info_phone), userInfo.getPhone());
                	personInfoAdapter.notifyDataSetChanged();
                	 break;
                case SETTING_NAME://设置名字
                	// As with the phone, the new name is read from userInfo rather than from the
                	// result.
                	datas.put(getString(R.string.person_info_name), userInfo.getName());
                	personInfoAdapter.notifyDataSetChanged();
                	break;
            }
        }
    }
	
	@Override
	public void onClick(View v) {
	}
	
	private void showProgressDialog(String hintStr) {
		// A new dialog is built on each call and replaces the reference, so only the latest dialog
		// can be dismissed.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(hintStr);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	// 取消等待框
	private void dismissProgressDialog() {
		// The null check lets dismiss run safely before any dialog has been shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
