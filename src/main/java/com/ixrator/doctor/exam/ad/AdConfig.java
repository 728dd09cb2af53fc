/*
 * Process-wide mutable ad settings held in static fields. Two switches are checked before
 * AdManager requests ads, frequency and counter pairs thin out full-screen ads, and the SDK app id
 * and slot ids are read by AdSdkHelper and AdManager.
 */
package com.ixrator.doctor.exam.ad;

public class AdConfig {
    /**
     * An ad is requested only when adsEnabled is true and adsDisabled is false. BaseAdActivity and
     * BaseAdFragment also check adsDisabled alone before calling AdManager.
     */
    public static boolean adsEnabled = true;

    /*
     * 是否不显示广告
     */
    public static boolean adsDisabled = false;

    /*
     * 广告展示频率及计数
     */
    public static int interstitialFrequency = 8;
    /**
     * With frequency 8, the counter runs 1, 2, … 8 and then 9, which resets it to 0. So the first
     * call and every ninth call after it show an ad. fullVideoFrequency 6 gives one call in seven.
     */
    public static int interstitialCounter = 0;

    public static int fullVideoFrequency = 6;
    public static int fullVideoCounter = 0;

    public static String getAppId() {
        return appId;
    }

    public static String getBannerSlotId() {
        return bannerSlotId;
    }

    public static String getInterstitialSlotId() {
        return interstitialSlotId;
    }

    public static String getRewardSlotId() {
        return rewardSlotId;
    }

    public static String getFullVideoSlotId() {
        return fullVideoSlotId;
    }

    private static String appId = "YOUR_APP_ID";

    private static String rewardSlotId = "YOUR_REWARD_SLOT_ID";

    private static String fullVideoSlotId = "YOUR_FULL_VIDEO_SLOT_ID";

    private static String interstitialSlotId = "YOUR_INTERSTITIAL_SLOT_ID";

    private static String bannerSlotId = "YOUR_BANNER_SLOT_ID";

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setBannerSlotId(String id) {
        bannerSlotId =  id;
    }

    public static void setInterstitialSlotId(String id) {
        interstitialSlotId =  id;
    }

    public static void setRewardSlotId(String id) {
        rewardSlotId =  id;
    }

    public static void setFullVideoSlotId(String id) {
        fullVideoSlotId =  id;
    }
}
