/*
 * Initializes the ad SDK with the app id from AdConfig and hands out its TTAdManager. It refuses
 * to hand out the manager before init has run, so init must come before any AdManager use.
 */
package com.ixrator.doctor.exam.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixrator.doctor.exam.App;

public class AdSdkHelper {

    /**
     * Set after TTAdSdk.init so that repeated init calls skip the setup.
     */
    private static boolean initialized;

    private static TTAdConfig buildConfig()
    {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(4, 1)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    private static void initOnce()
    {
        if (!AdSdkHelper.initialized) {
            TTAdSdk.init(App.getInstance(), AdSdkHelper.buildConfig());
            AdSdkHelper.initialized = true;
        }
    }

    /**
     * Throws a RuntimeException if init was never called. AdManager's constructor and getInstance
     * both reach this.
     */
    public static TTAdManager getAdManager()
    {
        if (AdSdkHelper.initialized) {
            return TTAdSdk.getAdManager();
        }

        throw new RuntimeException("TTAdSdk is not init, please check.");
    }

    public static void init()
    {
        AdSdkHelper.initOnce();
    }
}
