package com.ixrator.doctor.exam.entity;

/**
 * Server addresses and keys; tests and the start point the addresses at the local stand-in server.
 */
public class ApiConfig {
    public static String UmengId = "YOUR_UMENG_APP_KEY";
    /**
     * Each address ends with '/' because callers append relative paths directly, e.g. wechatPayUrl
     * + "pay/unifiedorder".
     */
    public static String baseUrl = "https://YOUR_API_DOMAIN/";
    public static String newsUrl = "https://kaoshi.china.com/";
    public static String wechatApiUrl = "https://api.weixin.qq.com/";
    public static String wechatPayUrl = "https://api.mch.weixin.qq.com/";
    public static String ossUrl = "https://YOUR_BUCKET.oss-cn-hangzhou.aliyuncs.com/";
}
