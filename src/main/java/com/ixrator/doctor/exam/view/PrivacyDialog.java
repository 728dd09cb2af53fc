/*
 * Shows a non-cancelable consent dialog whose text links the agreement and privacy titles to
 * PrivacyActivity. Agreeing stores a flag that makes later showPrivacy calls return false without
 * showing anything. Disagreeing stores nothing, so the dialog returns next time.
 */
package com.ixrator.doctor.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.activity.PrivacyActivity;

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
        // Back and outside taps do not close it, so the user must press one of the two buttons.
        setCancelable(false);
        TextView content = findViewById(R.id.tv_content);
        // The layout text is copied into a spannable so click spans can be laid on it.
        SpannableString text = new SpannableString(content.getText());
        link(context, text, "《用户协议》", 0);
        link(context, text, "《隐私政策》", 1);
        content.setText(text);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // The flag is written before the listener runs, so a listener calling showPrivacy
            // already sees it.
            prefs(context).edit().putBoolean(KEY_AGREED, true).apply();
            dismiss();
            listener.onPositiveClick();
        });
        findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            // Only the dialog closes; the decision is left to the listener.
            dismiss();
            listener.onNegtiveClick();
        });
    }

    /**
     * Every occurrence of the title opens its document (PrivacyActivity type), leaving the dialog open.
     */
    private static void link(Context context, SpannableString text, String title, int type) {
        // Searching again from at + 1 visits every occurrence, so a title found at 3 and at 40
        // gets spans at both.
        for (int at = text.toString().indexOf(title); at >= 0; at = text.toString().indexOf(title, at + 1)) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Type 0 is passed for the agreement title and 1 for the privacy title.
                    PrivacyActivity.start(context, type);
                }
            }, at, at + title.length(), 0);
        }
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
