/*
 * Plain field holder for a token reply: access and refresh tokens, expiry, user ids, scope, and
 * error code and message.
 */
package com.ixrator.doctor.exam.loginAndVip.wechatpay;

public class WechatLoginModel {
    public String access_token;
    public String errcode;
    public String errmsg;
    public int expires_in;
    public String openid;
    public String refresh_token;
    public String scope;
    public String unionid;
}
