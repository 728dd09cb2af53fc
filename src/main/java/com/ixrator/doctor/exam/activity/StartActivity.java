/*
 * Startup screen: initData opens the local database through DatabaseCopier and then routes to
 * LauncherActivity, either at once or after the user answers the privacy dialog.
 */
package com.ixrator.doctor.exam.activity;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.ixrator.doctor.exam.helper.DatabaseCopier;
import com.ixrator.doctor.exam.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {

        new DatabaseCopier().openDatabase(this);
        // The return value of showPrivacy picks the path. When it returns true, the dialog
        // listener drives navigation: accepting opens LauncherActivity and refusing only finishes.
        // When it returns false, this method navigates itself. Every path finishes StartActivity.
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }

    }

}
