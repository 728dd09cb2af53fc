/*
 * register creates the shared instance and its WeChat API. login sends an authorization request
 * and keeps the listener, and onResp, fed by WXEntryActivity, turns the answer into onSuccess with
 * the code, onCancel or onFail.
 */
package com.ixrator.doctor.exam.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: asks the WeChat app for an authorization code; the answer comes back through
 * wxapi.WXEntryActivity.
 */
public class WechatAuth {
    /**
     * Null until register runs; getInstance and login need it first.
     */
    private static WechatAuth instance;
    private IWXAPI api;
    private WechatAuthListener listener;

    public interface WechatAuthListener {
        void onSuccess(String code);

        void onFail();

        void onCancel();
    }

    public static void register(Context context, String appId) {
        instance = new WechatAuth();
        instance.api = WXAPIFactory.createWXAPI(context, appId, true);
        instance.api.registerApp(appId);
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    public void login(WechatAuthListener listener) {
        this.listener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // sendReq is tried only when WeChat is installed; either failure calls onFail at once.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            listener.onFail();
        }
    }

    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast assumes the answer is to a SendAuth request.
            listener.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onFail();
        }
    }
}
