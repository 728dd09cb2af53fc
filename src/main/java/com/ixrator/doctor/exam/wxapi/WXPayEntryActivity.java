/*
 * Receives WeChat's payment callback: onCreate passes the launching intent to the SDK's
 * handleIntent with this activity as handler, and onResp forwards the code and a message to
 * WechatPayTools.onPayResult, then closes the screen.
 */
package com.ixrator.doctor.exam.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixrator.doctor.exam.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by the WeChat app with the result of a payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Code 0 takes the success text, -2 the cancelled text, and any other code the failure
        // text.
        String message = resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "支付取消" : "支付失败";
        WechatPayTools.onPayResult(resp.errCode, message);
        finish();
    }
}
