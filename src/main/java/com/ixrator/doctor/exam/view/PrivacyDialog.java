package com.ixrator.doctor.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrator.doctor.exam.R;

/**
 * Consent dialog for the user agreement and privacy policy, shown until it is accepted once.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private PrivacyDialog(Context context, OnClickBottomListener listener) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            prefs(context).edit().putBoolean(KEY_AGREED, true).apply();
            dismiss();
            listener.onPositiveClick();
        });
        findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            dismiss();
            listener.onNegtiveClick();
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns false, showing nothing, once the user has accepted.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener listener) {
        if (prefs(context).getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new PrivacyDialog(context, listener).show();
        return true;
    }
}
