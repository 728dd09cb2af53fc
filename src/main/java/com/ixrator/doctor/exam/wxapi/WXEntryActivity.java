/*
 * Passes the intent it is started with to the WeChat API, which calls onResp, and forwards that
 * answer to WechatAuth before closing.
 */
package com.ixrator.doctor.exam.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixrator.doctor.exam.util.WechatAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by the WeChat app with the answer to a login request.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // WechatAuth.register must have run in this process, or getInstance is null.
        WechatAuth.getInstance().onResp(resp);
        // Closes at once; the screen has no layout of its own.
        finish();
    }
}
