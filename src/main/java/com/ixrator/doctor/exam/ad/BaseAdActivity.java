/*
 * Base activity that lets screens request ads from AdManager and receive the end of the ad through
 * EventBus. It registers in onCreate and unregisters in onDestroy. A screen calls showFullScreenAd
 * or showInterstitialAd and later gets onAdDialogClosed or onAdClosed; when adsDisabled is set, it
 * gets the hook at once. Subclasses override these empty hooks to continue their flow.
 */
package com.ixrator.doctor.exam.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ixrator.doctor.exam.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdActivity extends BaseActivity {
        /**
         * Static and shared with BaseAdFragment. It names the class that asked for the pending
         * interstitial, so only that class reacts to the next AdCloseEvent.
         */
        public static String currentActivityName;

        /**
         * True while this screen waits for a full-screen dialog ad. It makes adDialogClose deliver
         * onAdDialogClosed once per request.
         */
        protected boolean awaitingDialogClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                EventBus.getDefault().register(this);
            }

    @Override
    protected void onDestroy()
        {
                super.onDestroy();
                EventBus.getDefault().unregister(this);
            }

        protected void showFullScreenAd()
        {
                if (AdConfig.adsDisabled) {
            onAdDialogClosed();
                    return;
                }

                awaitingDialogClose = true;
                AdManager.getInstance()
                        .setActivity(activity)
                        .loadAndShowFullScreenAd();
            }

        protected void onAdDialogClosed()
        {
            }

        protected void showInterstitialAd()
        {
                if (AdConfig.adsDisabled) {
            onAdClosed();
                    return;
                }

                currentActivityName = getClass().getName();
        AdManager.getInstance()
                        .setActivity(activity)
                        .showInterstitial();
            }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void adClose(AdCloseEvent event)
        {
                // Matches by class name. The first matching subscriber clears the name, so only
                // one instance reacts to each event.
                if (getClass().getName()
                        .equals(currentActivityName)) {
                        currentActivityName = null;
                    onAdClosed();
                    }
            }

        protected void onAdClosed()
        {
            }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void adDialogClose(AdDialogCloseEvent event)
        {
                // AdDialogCloseEvent is broadcast, so every registered screen receives it; only a
                // screen that started a full-screen request runs its hook.
                if (awaitingDialogClose) {
                        awaitingDialogClose = false;
                    onAdDialogClosed();
                    }
            }

        protected void showBannerAd(ViewGroup container)
        {
                if (AdConfig.adsDisabled) {
                    return;
                }

        // Banner requests post no event, so there is no hook to call afterwards.
        AdManager.getInstance()
                        .setActivity(this)
                        .showBanner(container);
            }
    }
