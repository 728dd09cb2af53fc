/*
 * Splash screen that decides at startup whether ads run. initData resets the ad counters and calls
 * fetchAdConfig, which asks the server for this package's config and retries on failure. Either
 * way, scheduleLaunch waits a second and calls launchOrSkip. With ads enabled, that starts
 * analytics, the ad SDK and a splash ad whose error, timeout, skip or end opens MainActivity; with
 * ads disabled, MainActivity opens at once. AdConfig.adsDisabled carries the decision to later
 * screens.
 */
package com.ixrator.doctor.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.ad.AdSdkHelper;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.ixrator.doctor.exam.entity.AdConfigModel;
import com.ixrator.doctor.exam.entity.ApiConfig;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {
	/**
	 * Counts config requests. Starting at 1, failures at counts 1 and 2 bump it and retry, and a
	 * third failure (3 > 2) gives up, so at most three requests are made.
	 */
	private int retryCount = 1;
	@BindView(R.id.splash_container)
	FrameLayout mSplashContainer;

	private TTAdNative adNative;

	/**
	 * Calling finish after startActivity removes the splash from the back stack, so pressing back
	 * in MainActivity does not return here.
	 */
	private void openMainActivity() {
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void initUmengSdk() {
		UMConfigure.init(this, ApiConfig.UmengId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	private void launchOrSkip() {
		if (!AdConfig.adsDisabled) {
			initUmengSdk();
			AdSdkHelper.init();
			loadSplashAd();
		} else {
			openMainActivity();
		}
	}

	private void loadSplashAd() {
		// The splash request uses the slot id stored by setRewardSlotId, which fetchAdConfig fills
		// from the huawei key; 1080x1920 is the image size asked for.
		adNative = AdSdkHelper.getAdManager().createAdNative(this);
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(AdConfig.getRewardSlotId())
				.setImageAcceptedSize(1080, 1920)
				.build();
		adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.d("广告TAG",String.valueOf(message));
				openMainActivity();
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				Log.d("广告TAG", "开屏广告请求成功");
				// With no ad the app moves on at once.
				if (ad == null) {
					openMainActivity();
					return;
				}
				View view = ad.getSplashView();
				// The ad view is attached only while the activity is alive and the container is
				// bound; otherwise the app moves on rather than wait for an ad that cannot show.
				if (view != null && mSplashContainer != null && !isFinishing()) {
					mSplashContainer.removeAllViews();
					mSplashContainer.addView(view);
					mSplashContainer.setVisibility(View.VISIBLE);
					if (AdConfig.adsDisabled) {
						// 禁用交互
						mSplashContainer.setClickable(false);
						mSplashContainer.setEnabled(false);
						view.setClickable(false);
						view.setEnabled(false);
					}
				} else {
					openMainActivity();
				}

				// Skip and time-over both lead to MainActivity; click and show only log.
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) { Log.d("广告TAG", "onAdClicked"); }
					@Override
					public void onAdShow(View view, int type) { Log.d("广告TAG", "onAdShow"); }
					@Override
					public void onAdSkip() {
						Log.d("广告TAG", "onAdSkip");
						openMainActivity();
					}
					@Override
					public void onAdTimeOver() {
						Log.d("广告TAG", "onAdTimeOver");
						openMainActivity();
					}
				});

				// Only download-type ads get a listener, and its callbacks do nothing beyond
				// noting the first active progress.
				if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						boolean started = false;
						@Override public void onDownloadActive(long total, long cur, String fn, String on) {
							if (!started) { started = true; }
						}
						@Override public void onDownloadPaused(long total, long cur, String fn, String on) { }
						@Override public void onDownloadFailed(long total, long cur, String fn, String on) { }
						@Override public void onDownloadFinished(long total, String fn, String on) { }
						@Override public void onInstalled(String fn, String on) { }
						@Override public void onIdle() { }
					});
				}
			}

			// The 3000 passed after this listener is the load timeout in milliseconds; reaching it
			// opens MainActivity.
			@Override
			public void onTimeout() { openMainActivity(); }
		}, 3000);
	}


	/**
	 * Starts with ads disabled so that every unsuccessful outcome ends with launchOrSkip opening
	 * MainActivity without ads: network errors, a non-200 code, no appName key, or a status other
	 * than "1".
	 */
	private void fetchAdConfig() {
		// 先默认禁用
		AdConfig.adsDisabled = true;

		RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
		request.add("key", "com.ixrator.doctor.exam");

		// RxLife.toMain delivers results on the main thread and ties the request to this
		// activity's lifecycle.
		request.asClass(AdConfigModel.class)
				.to(RxLife.toMain(this))
				.subscribe(new DefaultObserver<AdConfigModel>() {
					@Override
					public void onComplete() {
					}

					@Override
					public void onError(Throwable throwable) {
						if (retryCount > 2) {
							scheduleLaunch();
						} else {
							retryCount++;
							fetchAdConfig();
						}
					}

					@Override
					public void onNext(AdConfigModel data) {
						if (data.getCode() == 200) {
							Map<String, String> obj = data.getObj();
							if (obj != null && obj.containsKey("appName")) {
								if ("1".equals(obj.get("status"))) {
									// 正常情况：更新广告位 id，并开启广告
									AdConfig.setAppId(obj.get("appName"));
									AdConfig.setRewardSlotId(obj.get("huawei"));
									AdConfig.setFullVideoSlotId(obj.get("vivo"));
									AdConfig.setInterstitialSlotId(obj.get("xiaomi"));
									AdConfig.setBannerSlotId(obj.get("oppo"));
									AdConfig.adsDisabled = false;
								}
							}
						}
						// Reached after every onNext, whether or not ads were enabled.
						scheduleLaunch();
					}
				});
	}

	/**
	 * Waits 1000 ms before launching, unless the splash has been closed by then. The Handler is
	 * bound to the main looper because this is called on the main thread.
	 */
	private void scheduleLaunch() {
		new Handler().postDelayed(() -> {
			if (!isFinishing()) launchOrSkip();
		}, 1000);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_launcher;
	}

	@Override
	protected void initData() {
		// When the launch intent only brings an already running task to the front, the splash
		// closes instead of fetching config again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		// The counters are reset once per splash start, before any ad screen reads them.
		AdConfig.interstitialCounter = 0;
		AdConfig.fullVideoCounter = 0;
		fetchAdConfig();
	}

	@Override
	public void finish() {
		super.finish();
		// 去除淡出淡入动画
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window calls come before super.onCreate because the title and fullscreen features
		// must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Detaches the splash ad view from the container before the activity is destroyed.
		if (mSplashContainer != null) {
			mSplashContainer.removeAllViews();
		}
		super.onDestroy();
	}
}
