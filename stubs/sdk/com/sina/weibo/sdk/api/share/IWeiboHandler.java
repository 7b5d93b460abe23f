// Stand-in for the Weibo SDK (no registry serves it), with only the members the app calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
