// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, blank placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

public class TTNativeExpressAd {
    private final View view;
    private final float width;
    private final float height;
    private final DislikeInfo dislikeInfo;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private int slideIntervalTime;

    TTNativeExpressAd(Context context, float width, float height) {
        this.view = new AdPlaceholderView(context, width, height);
        this.width = width;
        this.height = height;
        FilterWord blocked = new FilterWord("屏蔽");
        blocked.addOption(new FilterWord("重复出现"));
        blocked.addOption(new FilterWord("内容质量差"));
        dislikeInfo = new DislikeInfo(Arrays.asList(new FilterWord("不感兴趣"), blocked));
        // A tap only opens the dislike dialog; onAdClicked and onAdShow are never called, unlike
        // the SDK.
        view.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            }
        });
    }

    public void setSlideIntervalTime(int intervalTime) {
        slideIntervalTime = intervalTime;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /**
     * Reports success synchronously with the blank placeholder view, without rendering a real ad.
     */
    public void render() {
        if (listener != null) {
            listener.onRenderSuccess(view, width, height);
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
