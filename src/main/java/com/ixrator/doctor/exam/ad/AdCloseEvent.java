package com.ixrator.doctor.exam.ad;

/**
 * 广告关闭或者出错而跳过的事件
 */
public class AdCloseEvent {
}
