/*
 * Receives the WeChat unified-order result and hands it to the UI thread with runOnUiThread,
 * wrapped in a WechatPayResultTask together with its order number.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import com.ixrator.doctor.exam.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {
    final VipActivity vipActivity;
    final String orderNo;

    WechatPayCallback(VipActivity vipActivity, String orderNo) {
        this.vipActivity = vipActivity;
        this.orderNo = orderNo;
    }

    @Override
    public final void onCallback(int result, String message) {
        vipActivity.runOnUiThread(new WechatPayResultTask(this, result, message));
    }
}
