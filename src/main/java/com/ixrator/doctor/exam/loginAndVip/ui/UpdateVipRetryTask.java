/*
 * Runnable posted by the success callback after a non-200 reply; when run, it re-sends the VIP
 * update for the same order.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

final class UpdateVipRetryTask implements Runnable {
    final UpdateVipSuccessCallback callback;
    UpdateVipRetryTask(UpdateVipSuccessCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void run() {
        callback.vipActivity.requestUpdateVip(callback.orderNo);
    }
}
