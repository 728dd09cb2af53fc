package com.ixrator.doctor.exam.loginAndVip.wechatpay

/**
 * One WeChat Pay order: total fee in fen, the goods description, the app's package as attach.
 */
class WechatModel(val orderNo: String, val price: String, val body: String, val attach: String?, val notifyUrl: String)
