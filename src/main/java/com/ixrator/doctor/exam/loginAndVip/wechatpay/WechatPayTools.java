/*
 * Builds and signs a unified order as XML, posts it to WeChat Pay, and pulls prepay_id from the
 * XML reply. It then signs a second set of fields into a PayReq and sends that to the WeChat app.
 * Failures found along the way go to the stored listener through onPayResult, while success is
 * reported only later, when the WeChat app answers. sign and field serve both steps.
 */
package com.ixrator.doctor.exam.loginAndVip.wechatpay;

import android.content.Context;

import com.ixrator.doctor.exam.entity.ApiConfig;
import com.ixrator.doctor.exam.util.CryptoUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WeChat Pay for apps: places the unified order, then hands the pay request to the WeChat app, whose
 * answer comes back through wxapi.WXPayEntryActivity.
 */
public class WechatPayTools {
    /**
     * There is one static listener, and each new order replaces it, so only the latest caller
     * hears results.
     */
    private static OnRequestListener listener;

    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String key, WechatModel model,
                                           OnRequestListener onRequestListener) {
        listener = onRequestListener;
        // The HTTP call blocks, so the whole flow runs off the main thread; failures reported
        // below reach the listener on this worker thread.
        new Thread(() -> {
            // TreeMap keeps keys sorted by name, which sign needs and which also orders the XML
            // elements.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("appid", appId);
            params.put("mch_id", mchId);
            params.put("nonce_str", nonce());
            params.put("body", model.getBody());
            params.put("attach", model.getAttach());
            params.put("out_trade_no", model.getOrderNo());
            params.put("total_fee", model.getPrice());
            params.put("spbill_create_ip", "127.0.0.1");
            params.put("notify_url", model.getNotifyUrl());
            params.put("trade_type", "APP");
            // sign is computed before its own entry is added, so it covers only the fields above.
            params.put("sign", sign(params, key));
            StringBuilder xml = new StringBuilder("<xml>");
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null attach is left out here, as sign also leaves it out.
                if (e.getValue() != null) {
                    xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
                }
            }
            Request request = new Request.Builder().url(ApiConfig.wechatPayUrl + "pay/unifiedorder")
                    .post(RequestBody.create(MediaType.get("text/xml; charset=utf-8"), xml.append("</xml>").toString())).build();
            String answer;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                answer = response.body().string();
            } catch (IOException e) {
                onPayResult(-1, "下单失败");
                return;
            }
            // field returns null when the reply has no prepay_id; return_msg then becomes the
            // error text if present.
            String prepayId = field(answer, "prepay_id");
            if (prepayId == null) {
                String message = field(answer, "return_msg");
                onPayResult(-1, message == null ? "下单失败" : message);
                return;
            }
            // The PayReq signature is computed over exactly these six fields, whose values are
            // copied into the request below.
            TreeMap<String, String> pay = new TreeMap<>();
            pay.put("appid", appId);
            pay.put("partnerid", mchId);
            pay.put("prepayid", prepayId);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", nonce());
            // Seconds since the epoch, as a string.
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = mchId;
            req.prepayId = prepayId;
            req.packageValue = pay.get("package");
            req.nonceStr = pay.get("noncestr");
            req.timeStamp = pay.get("timestamp");
            req.sign = sign(pay, key);
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
            // sendReq is tried only when WeChat is installed; both failures give the same message.
            if (!api.isWXAppInstalled() || !api.sendReq(req)) {
                onPayResult(-1, "未安装微信");
            }
        }).start();
    }

    /**
     * The pay result: 0 paid, -2 cancelled, anything else failed.
     */
    public static void onPayResult(int code, String message) {
        if (listener != null) {
            listener.onCallback(code, message);
        }
    }

    /**
     * Upper-case MD5 of the non-empty params sorted by name, joined as k=v&...&key=KEY.
     */
    static String sign(TreeMap<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        // For {a=1, b=2, c=""} and key K, the signed text is a=1&b=2&key=K; empty and null values
        // are skipped.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return CryptoUtil.encrypt(text.append("key=").append(key).toString()).toUpperCase();
    }

    private static String nonce() {
        // Gives 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String field(String xml, String name) {
        // Takes the first match, with or without a CDATA wrapper:
        // <prepay_id><![CDATA[wx1]]></prepay_id> gives wx1.
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
