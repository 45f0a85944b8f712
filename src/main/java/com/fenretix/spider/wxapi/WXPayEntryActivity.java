/*
 * Receives the payment result that the WeChat SDK delivers in the launching intent: onCreate hands
 * the intent to the SDK, which calls back onResp. For a pay response, success is announced with a
 * local broadcast of ACTION_WX_PAY_SUCCESS, and cancel or failure with a toast. The activity
 * finishes after every response.
 */
package com.fenretix.spider.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.R;
import com.fenretix.spider.constant.Available;
import com.fenretix.spider.tools.UIUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信支付完成后打开此界面，支付成功时发出 ACTION_WX_PAY_SUCCESS 广播
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK cannot handle the intent no callback will follow, so the screen closes at
        // once.
        if (!WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // LocalBroadcastManager delivers only to receivers registered within this app's
                // process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Available.ACTION_WX_PAY_SUCCESS));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                UIUtils.showToastSafe(R.string.buy_cancel);
            } else {
                UIUtils.showToastSafe(R.string.buy_failed);
            }
        }
        // Finishing here also closes the screen for responses that are not payments.
        finish();
    }
}
