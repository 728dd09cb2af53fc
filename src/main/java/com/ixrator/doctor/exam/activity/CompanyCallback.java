/*
 * Shared callback that ignores the value returned by PrivacyActivity's setCompany script.
 */
package com.ixrator.doctor.exam.activity;

import android.webkit.ValueCallback;

final class CompanyCallback implements ValueCallback<String> {
    public static final CompanyCallback INSTANCE = new CompanyCallback();

    @Override
    public final void onReceiveValue( String it) {
    }
}
