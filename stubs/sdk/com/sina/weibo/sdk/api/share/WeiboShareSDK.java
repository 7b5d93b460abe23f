// Stand-in for the Weibo SDK (no registry serves it), with only the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent,
					IWeiboHandler.Response handler) {
				// the result comes back as intent extras
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse baseResponse = new BaseResponse();
				baseResponse.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				baseResponse.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				handler.onResponse(baseResponse);
				return true;
			}
		};
	}
}
