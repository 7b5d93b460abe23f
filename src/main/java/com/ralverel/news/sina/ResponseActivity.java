/*
 * Receives the result of a Weibo share. onCreate registers with the Weibo SDK and hands it the
 * launching intent, and the SDK reports back through onResponse. onResponse shows a toast for the
 * error code, sends a forward report only on success, then closes the activity.
 */
package com.ralverel.news.sina;

import android.os.Bundle;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.json.JsonUtils;
import com.ralverel.news.utils.ToastUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 新浪分享返回结果
 */

public class ResponseActivity extends BaseActivity implements IWeiboHandler.Response {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
        mWeiboShareAPI.registerApp();
        // Passing this as the handler is what routes the share result into onResponse below.
        mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // 0: 成功, 1: 取消, 2: 失败
        switch (baseResponse.errCode) {
            case 0:
                ToastUtils.show(mContext, R.string.wx_share_ok);
                // The forward report is sent only for code 0, so a cancelled or failed share is
                // never counted.
                JsonUtils.commitForwardReport(mContext);
                break;
            case 1:
                ToastUtils.show(mContext, R.string.shared_cancel);
                break;
            case 2:
                ToastUtils.show(mContext, R.string.shared_fail);
                break;
        }
        // Finishes in every case, including codes other than 0 to 2, which show no toast.
        finish();
    }
}
