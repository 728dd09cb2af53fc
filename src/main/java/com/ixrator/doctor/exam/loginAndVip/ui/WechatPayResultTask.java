/*
 * Runs on the UI thread with a payment result. Code 0 moves on to requestUpdateVip for the order;
 * any other code closes the loading indicator and shows the reported message as an error tip on
 * the top bar.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import com.ixrator.doctor.exam.ViewIds;

final class WechatPayResultTask implements Runnable {
    final WechatPayCallback callback;
    final int code;
    final String message;

    WechatPayResultTask(WechatPayCallback callback,int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (code == 0) {
            callback.vipActivity.requestUpdateVip(callback.orderNo);
        } else {
            callback.vipActivity.dismissLoading();
            callback.vipActivity.showError(callback.vipActivity.findViewCached(ViewIds.topBar), message);
        }
    }
}
