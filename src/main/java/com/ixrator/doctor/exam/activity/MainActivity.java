/*
 * Hosts the four main tabs and the ads shown from the home screen. initData runs initContent,
 * which adds the tabs and then binds a pager of four fragments to them. It then runs
 * requestStoragePermission, which, when ads are enabled, preloads a full-screen video, shows a
 * banner and asks for all-files access. Granting that access shows the full-screen ad and lets the
 * ad SDK ask for its own permissions.
 */
package com.ixrator.doctor.exam.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.ad.AdManager;
import com.ixrator.doctor.exam.ad.AdSdkHelper;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.ixrator.doctor.exam.adapter.ExamPagerAdapter;
import com.ixrator.doctor.exam.base.BaseFragment;
import com.ixrator.doctor.exam.fragment.FindFragment;
import com.ixrator.doctor.exam.fragment.MineFragment;
import com.ixrator.doctor.exam.fragment.QuestionBankFragment;
import com.ixrator.doctor.exam.fragment.VideoFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MainActivity extends BaseAdActivity {
	private HashMap viewCache;

	public static final Context getActivityContext(MainActivity activity) {
		return activity.context;
	}

	/**
	 * Reuses one builder: each call overwrites its drawables and text, while the sizes and colors
	 * set in setupTabs carry over to every tab.
	 */
	private final QMUITab createTab(QMUITabBuilder builder, int resNormal, int resSelect, String title) {
		builder.setNormalDrawable(ContextCompat.getDrawable(this, resNormal));
		builder.setSelectedDrawable(ContextCompat.getDrawable(this, resSelect));
		builder.setText(title);
		return builder.build(this);
	}

	private final void setupPager() {
		ArrayList<BaseFragment> fragments = new ArrayList<>();
		fragments.add(new QuestionBankFragment());
		fragments.add(new VideoFragment());
		fragments.add(new FindFragment());
		fragments.add(new MineFragment());
		QMUIViewPager pager = (QMUIViewPager)this.findCachedView(ViewIds.viewPager);
		pager.setAdapter(new ExamPagerAdapter(this.getSupportFragmentManager(), fragments));
		// An offscreen limit equal to the page count (4) keeps every fragment alive once created.
		// Passing false to setupWithViewPager keeps the tabs already added instead of building
		// them from adapter titles, which is why initContent calls setupTabs first.
		pager.setOffscreenPageLimit(fragments.size());
		((QMUITabSegment)this.findCachedView(ViewIds.tabSegment)).setupWithViewPager(pager, false);
	}

	/**
	 * Disables swiping, so pages change only through the tab bar. Then it styles the shared
	 * builder: 13 sp text in both states, gray when unselected and green when selected, and no
	 * icon scaling on selection.
	 */
	private final void setupTabs() {
		((QMUIViewPager)this.findCachedView(ViewIds.viewPager)).setSwipeable(false);
		QMUITabSegment segment = (QMUITabSegment)this.findCachedView(ViewIds.tabSegment);
		QMUITabBuilder builder = segment.tabBuilder();
		builder.setSelectedIconScale(1.0F);
		builder.setTextSize(QMUIDisplayHelper.sp2px(this, 13), QMUIDisplayHelper.sp2px(this, 13));
		builder.setColor(Color.parseColor("#AAAAAA"), Color.parseColor("#24AB69"));
		builder.skinChangeWithTintColor(false);
		builder.setDynamicChangeIconColor(false);
		// Tab positions match the fragment order in setupPager: question bank, video, find, mine.
		segment.addTab(this.createTab(builder, R.mipmap.icon_tku, R.mipmap.icon_tks, "题库"));
		segment.addTab(this.createTab(builder, R.mipmap.icon_spu, R.mipmap.icon_sps, "视频"));
		segment.addTab(this.createTab(builder, R.mipmap.icon_fxu, R.mipmap.icon_fxs, "发现"));
		segment.addTab(this.createTab(builder, R.mipmap.icon_mineu, R.mipmap.icon_mines, "我的"));
		// notifyDataChanged makes the segment render the four tabs added above.
		segment.notifyDataChanged();
	}

	private final void initContent() {
		this.setupTabs();
		this.setupPager();
	}

	/**
	 * Called from the permission grant callback to show the full-screen ad.
	 */
	public static final void refreshData(MainActivity activity) {
		activity.showFullScreenAd();
	}

	/**
	 * The video preload and banner happen before the permission prompt, so they do not depend on
	 * its answer; only the full-screen ad and the SDK's permission request wait for a grant.
	 */
	private final void requestStoragePermission() {
		// 广告禁用时直接返回
		if (AdConfig.adsDisabled) {
			return;
		}

		// 预加载全屏视频
		AdManager.getInstance().setActivity(this).loadFullScreenVideo(false);

		// 显示横幅广告
		AdManager.getInstance().setActivity(this).showBanner((FrameLayout)findCachedView(ViewIds.adContainer));

		// 请求存储权限
		XXPermissions permissionTask = XXPermissions.with(activity);
		// A denial falls through to the interface's default onDenied.
		permissionTask.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
		permissionTask.request(new OnPermissionCallback() {
			@Override
			public void onGranted(List<String> list, boolean all) {
				refreshData(MainActivity.this);
				AdSdkHelper.getAdManager().requestPermissionIfNecessary(getActivityContext(MainActivity.this));
			}

			@Override
			public void onDenied(List list, boolean never) {
				OnPermissionCallback.super.onDenied(list, never);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initData() {
		// Sets the fade animation for the transition into this screen.
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		this.initContent();
		this.requestStoragePermission();
	}

	public View findCachedView(int viewId) {
		if(this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View)this.viewCache.get(Integer.valueOf(viewId));
		if(view == null) {
			view = this.findViewById(viewId);
			this.viewCache.put(viewId, view);
		}

		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared AdManager only when this screen set ads up (see requestStoragePermission).
		if (!AdConfig.adsDisabled) {
			AdManager.getInstance().release();
		}
	}

}
