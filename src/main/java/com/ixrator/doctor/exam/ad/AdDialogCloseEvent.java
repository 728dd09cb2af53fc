package com.ixrator.doctor.exam.ad;

/**
 * 全屏广告未展示而跳过时的事件
 */
public class AdDialogCloseEvent {
}
