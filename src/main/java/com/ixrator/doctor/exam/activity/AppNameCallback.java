/*
 * Shared callback that ignores the value returned by the textModify script PrivacyActivity runs.
 */
package com.ixrator.doctor.exam.activity;

import android.webkit.ValueCallback;

final class AppNameCallback implements ValueCallback<String> {
    public static final AppNameCallback INSTANCE = new AppNameCallback();

    @Override
    public final void onReceiveValue( String it) {
    }
}
