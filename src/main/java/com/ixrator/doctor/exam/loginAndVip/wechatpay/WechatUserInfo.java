/*
 * Holds profile fields (nickname, avatar URL, openid) plus error code and message from a user-info
 * reply.
 */
package com.ixrator.doctor.exam.loginAndVip.wechatpay;

public class WechatUserInfo {
    public String errcode;
    public String errmsg;
    public String headimgurl;
    public String nickname;
    public String openid;
}
