// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, blank placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
    }

    public static TTAdManager getAdManager() {
        if (manager == null) {
            throw new IllegalStateException("TTAdSdk.init has not been called");
        }
        return manager;
    }
}
