/*
 * Shared callback that ignores the value returned by PrivacyActivity's setQQ script call.
 */
package com.ixrator.doctor.exam.activity;

import android.webkit.ValueCallback;

final class QqCallback implements ValueCallback<String> {
    public static final QqCallback INSTANCE = new QqCallback();

    @Override
    public final void onReceiveValue( String it) {
    }
}
