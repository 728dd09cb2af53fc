/*
 * Singleton that requests and shows ads through the ad SDK and reports their end over EventBus.
 * Callers get the instance, call setActivity, then call showInterstitial, loadAndShowFullScreenAd
 * or showBanner. The first two check the AdConfig switches and a frequency counter, and on a
 * skipped turn post their event at once. Interstitial turns end with AdCloseEvent, while the
 * full-screen dialog path ends with AdDialogCloseEvent; BaseAdActivity and BaseAdFragment listen
 * for both. A full-screen video can be kept preloaded in fullVideoAd, and closing a video shown by
 * showFullScreenVideo starts loading the next one.
 */
package com.ixrator.doctor.exam.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixrator.doctor.exam.App;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {
        /**
         * Shared single instance. release clears it so the next getInstance builds a fresh one.
         */
        private static AdManager instance;
        /**
         * Null after release. The show methods that check it post their close event instead of
         * requesting an ad.
         */
        private TTAdNative adNative = null;
        /**
         * Activity on which full-screen ads are shown and which hosts the dislike dialog.
         * setActivity sets it before each request.
         */
        private Activity activity;
        /**
         * Video loaded ahead of time with showOnLoad false. Null means nothing is preloaded.
         */
        private TTFullScreenVideoAd fullVideoAd;

    /**
     * Needs AdSdkHelper.init to have run first, since getAdManager throws a RuntimeException
     * otherwise.
     */
    private AdManager() {
        this.adNative = AdSdkHelper.getAdManager()
                .createAdNative(App.getInstance());
            }

        private void notifyAdClose() {
            EventBus.getDefault()
                .post(new AdCloseEvent());
        }

        private void notifyAdDialogClose() {
            EventBus.getDefault()
                    .post(new AdDialogCloseEvent());
        }

        /**
         * Builds the instance on first use and recreates adNative whenever it is null.
         */
        public static AdManager getInstance() {
                if (AdManager.instance == null) {
                        AdManager.instance = new AdManager();
                    }

            if (AdManager.instance.adNative == null) {
                AdManager.instance.adNative = AdSdkHelper.getAdManager()
                        .createAdNative(App.getInstance());
                }

            return AdManager.instance;
        }

        /**
         * Shows the preloaded video if there is one; otherwise it loads one and shows it as soon
         * as it arrives. For a preloaded ad, the listener is attached right before showing. On
         * close it clears fullVideoAd so the ad is not shown twice, posts AdCloseEvent, and starts
         * preloading the next video without showing it.
         */
        private void showFullScreenVideo()
        {
                if (this.fullVideoAd == null) {
                loadFullScreenVideo(true);
            } else {
                    this.fullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow()
                    {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick()
                        {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                    @Override
                    public void onAdClose()
                    {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                        AdManager.this.fullVideoAd = null;
                        AdManager.this.notifyAdClose();
                        AdManager.this.loadFullScreenVideo(false);
                    }

                        @Override
                        public void onVideoComplete()
                    {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo()
                    {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                    }
                });
                    this.fullVideoAd.showFullScreenVideoAd(this.activity);
            }
    }

        /**
         * Drops the ad references and the singleton. A later getInstance creates a new AdManager
         * and adNative.
         */
        public void release()
        {
                this.fullVideoAd = null;
                this.adNative = null;
                AdManager.instance = null;
            }

        /**
         * Runs one full-screen dialog turn. The first call, and each call after fullVideoCounter
         * wraps back to 0, requests an ad from the interstitial slot. Other calls only advance the
         * counter and post AdDialogCloseEvent at once.
         */
        public void loadAndShowFullScreenAd()
        {
                // When ads are off or the SDK handle is gone, the waiting screen is still released
                // by posting AdDialogCloseEvent.
                if (this.adNative == null || ! AdConfig.adsEnabled || AdConfig.adsDisabled) {
            notifyAdDialogClose();

                    return;
                }

            // On the showing turn AdDialogCloseEvent is posted when the ad closes or fails to
            // load.
            if (AdConfig.fullVideoCounter == 0) {
                    // The counter is raised before the request, so calls made while the ad loads
                    // count as non-showing turns.
                    AdConfig.fullVideoCounter++;
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(AdConfig.getInterstitialSlotId())
                            .setDownloadType(0)
                            .setExpressViewAcceptedSize(500.0f, 500.0f)
                            .setSupportDeepLink(true)
                            .setOrientation(1)
                            .build();
                    // This ad is shown as soon as it loads and is never stored in fullVideoAd.
                    this.adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                        @Override
                        public void onFullScreenVideoCached()
                    {

                    }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd)
                    {

                    }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad)
                    {
                            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() { }

                                @Override
                                public void onAdVideoBarClick() { }

                                @Override
                                public void onAdClose()
                                {
                                    AdManager.this.notifyAdDialogClose();
                                }

                                @Override
                                public void onVideoComplete() { }

                                @Override
                                public void onSkippedVideo() { }
                            });
                            ad.showFullScreenVideoAd(AdManager.this.activity);
                    }

                        @Override
                        public void onError(int code, String message)
                    {
                            // A failed load still posts AdDialogCloseEvent, so the screen waiting
                            // on awaitingDialogClose moves on.
                            Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                            AdManager.this.notifyAdDialogClose();
                    }
                });
                    return;
            }

            // Trace with fullVideoFrequency 6: calls take the counter to 1 (show), then 2 … 6,
            // then 7, which resets it to 0. The next call shows again.
            AdConfig.fullVideoCounter++;

            if (AdConfig.fullVideoCounter == AdConfig.fullVideoFrequency + 1) {
                AdConfig.fullVideoCounter = 0;
            }

            notifyAdDialogClose();
    }

        /**
         * Requests a video from the full-video slot. With showOnLoad false, the result is only
         * stored in fullVideoAd for showFullScreenVideo. With true, it is shown at once on the
         * current activity and not stored.
         */
        public void loadFullScreenVideo(final boolean showOnLoad)
        {
                AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullVideoSlotId())
                .setDownloadType(0)
                        .build();
                this.adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                        @Override
                        public void onFullScreenVideoCached()
                {

                }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd)
            {

            }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad)
                    {
                            if (! showOnLoad)
                    {
                        AdManager.this.fullVideoAd = ad;
                        } else {
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow()
                        {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                            @Override
                            public void onAdVideoBarClick()
                        {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose()
                        {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            // After a close, the next video is preloaded without showing, so the
                            // following interstitial turn can show it without waiting.
                            AdManager.this.notifyAdClose();
                            AdManager.this.loadFullScreenVideo(false);
                        }

                            @Override
                            public void onVideoComplete()
                        {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                            @Override
                            public void onSkippedVideo()
                        {
                                Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                                                }
                                            });
                        ad.showFullScreenVideoAd(AdManager.this.activity);
                                        }
                            }

                @Override
                public void onError(int code, String message)
            {
                        Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);

                        // Only a load meant to be shown posts AdCloseEvent on failure. A failed
                        // preload only logs and leaves fullVideoAd null, so the next
                        // showFullScreenVideo loads again.
                        if (showOnLoad) {
                        AdManager.this.notifyAdClose();
                    }
                }
            });
        }

        /**
         * Returns this so calls chain, as in getInstance().setActivity(a).showInterstitial().
         */
        public AdManager setActivity(Activity activity)
        {
                this.activity = activity;

                return this;
            }

        /**
         * Loads a banner express ad into container when both switches allow it. No event is posted
         * on this path, and errors are only logged.
         */
        public void showBanner(final ViewGroup container)
        {
                if (AdConfig.adsEnabled && !AdConfig.adsDisabled) {
                        AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(AdConfig.getBannerSlotId())
                                .setSupportDeepLink(true)
                                .setDownloadType(0)
                        .setAdCount(3) //请求广告数量
                                .setExpressViewAcceptedSize(600, 90) //期望模板广告view的size
                                .build();
                        // Only the first returned ad is used, although three are requested.
                        this.adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                            @Override
                    public void onError(int code, String message)
                        {
                                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
                        {
                                if (ads.get(0) == null) {
                                    return;
                                }

                                TTNativeExpressAd ad = ads.get(0);
                                // Sets the slide interval to 30 * 500 = 15000.
                                ad.setSlideIntervalTime(30 * 500);
                                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int type)
                            {

                            }

                                    @Override
                                    public void onAdShow(View view, int type)
                            {

                            }

                                    @Override
                                    public void onRenderFail(View view, String msg, int code)
                            {

                            }

                                    @Override
                                    public void onRenderSuccess(View view, float width, float height)
                            {
                                        // The rendered view replaces whatever the container held,
                                        // so repeated calls leave one banner.
                                        if (container != null) {
                                            container.removeAllViews();
                                    container.addView(view);
                                        }
                                    }
                                });
                                //dislike设置
                                DislikeInfo dislikeInfo = ad.getDislikeInfo();

                                // A DislikeDialog is attached only when the ad offers at least one
                                // filter word. Choosing any word empties the container, which
                                // removes the banner.
                                if (dislikeInfo != null) {
                                    List<FilterWord> words = dislikeInfo.getFilterWords();

                                    if (words != null && !words.isEmpty()) {
                                            final DislikeDialog dlg = new DislikeDialog(AdManager.this.activity, dislikeInfo);
                                            dlg.setFilterListener(new DislikeDialog.FilterWordListener() {
                                            @Override
                                            public void onFilterWordSelected(FilterWord filterWord)
                                            {
                                                container.removeAllViews();
                                            }
                                        });
                                        dlg.setPersonalizationCallback(new DislikeDialog.PersonalizationCallback() {

                                        });
                                        ad.setDislikeDialog(dlg);
                                    }
                        }
                        // Rendering ends in onRenderSuccess, which is where the view reaches the
                        // container.
                        ad.render();
                    }
                });
            }
    }

        /**
         * Runs one interstitial turn. A showing turn plays the preloaded or freshly loaded video
         * and posts AdCloseEvent when it closes; every other turn posts AdCloseEvent straight
         * away.
         */
        public void showInterstitial()
        {
                if (this.adNative == null || AdConfig.adsDisabled || !AdConfig.adsEnabled) {
                    notifyAdClose();

                    return;
                }

        if (AdConfig.interstitialCounter == 0) {
            AdConfig.interstitialCounter++;
                showFullScreenVideo();
                    return;
                }

        AdConfig.interstitialCounter++;

        // With interstitialFrequency 8, the counter goes 1 (show), then 2 … 8, then 9, which
        // resets it to 0.
        if (AdConfig.interstitialCounter == AdConfig.interstitialFrequency + 1) {
            AdConfig.interstitialCounter = 0;
                }

        notifyAdClose();
    }
}
