/*
 * Runnable that the error callback posts on the top bar; a second later it re-sends the VIP update
 * for the same order number.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

final class UpdateVipErrorRetryTask implements Runnable {
    final UpdateVipErrorCallback callback;
    UpdateVipErrorRetryTask(UpdateVipErrorCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void run() {
        callback.vipActivity.requestUpdateVip(callback.orderNo);
    }

}
