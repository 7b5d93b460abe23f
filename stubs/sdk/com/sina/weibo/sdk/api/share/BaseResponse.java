// Stand-in for the Weibo SDK (no registry serves it), with only the members the app calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0: 成功, 1: 取消, 2: 失败 */
	public int errCode;
	public String errMsg;
}
