/*
 * Callback that receives a request's outcome as an integer code plus a message.
 */
package com.ixrator.doctor.exam.loginAndVip.wechatpay;

public interface OnRequestListener {
    void onCallback(int code, String message);
}
