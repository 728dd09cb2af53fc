/*
 * Fragment counterpart of BaseAdActivity. It registers with EventBus for its lifetime, starts
 * interstitials through AdManager with its host activity, and turns the shared close events into
 * the abstract onAdClosed and onAdDialogClosed hooks that subclasses must implement.
 */
package com.ixrator.doctor.exam.ad;

import android.os.Bundle;

import com.ixrator.doctor.exam.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdFragment extends BaseFragment {
        private boolean awaitingDialogClose = false;
        /**
         * Makes the first showAdOnResume skip the ad and go straight to onAdClosed.
         */
        private boolean firstLaunch = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
                EventBus.getDefault().register(this);
            }

    @Override
    public void onDestroy()
        {
            super.onDestroy();
                EventBus.getDefault().unregister(this);
        }

        protected void showInterstitialAd()
        {
                if (AdConfig.adsDisabled) {
            onAdClosed();
                    return;
                }
        // Uses the same static name as the activities, so an AdCloseEvent is answered by whichever
        // subscriber's class name matches, fragment or activity.
        BaseAdActivity.currentActivityName = getClass().getName();
        AdManager.getInstance()
                        .setActivity(getActivity())
                        .showInterstitial();
            }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void adClose(AdCloseEvent event)
        {
                if (getClass().getName()
                    .equals(BaseAdActivity.currentActivityName)) {
            BaseAdActivity.currentActivityName = null;
                    onAdClosed();
            }
    }

        protected abstract void onAdClosed();

        /**
         * The first call runs onAdClosed without an ad. Each later call starts an interstitial
         * turn, whose end also reaches onAdClosed, either at once or when the video closes.
         */
        protected void showAdOnResume() {
                if (firstLaunch) {
                firstLaunch = false;
                onAdClosed();
            } else {
                    showInterstitialAd();
                }
            }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void adDialogClose(AdDialogCloseEvent event)
        {
                // Only an instance whose awaitingDialogClose is true consumes the event, and it
                // clears the flag so the hook runs once.
                if (awaitingDialogClose) {
                awaitingDialogClose = false;
                    onAdDialogClosed();
            }
    }

    protected abstract void onAdDialogClosed();
}
