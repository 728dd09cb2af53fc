/*
 * Shows the about screen: a titled top bar whose back button triggers onBackPressed, the launcher
 * icon drawn with rounded corners, and a fixed version label. All views are reached through
 * findCachedView.
 */
package com.ixrator.doctor.exam.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
	private HashMap viewCache;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about_us;
	}

	@Override
	@SuppressLint({"SetTextI18n"})
	protected void initData() {
		QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
		topBar.setTitle("关于我们");
		View backButton = topBar.addLeftBackImageButton();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				AboutUsActivity.this.onBackPressed();
			}
		});
		// RoundedCorners takes its radius in pixels, so the corners stay 15 px whatever the screen
		// density.
		Glide.with(this).load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(new RoundedCorners(15))).into((ImageView)this.findCachedView(ViewIds.appLogo));
		TextView versionView = (TextView)this.findCachedView(ViewIds.tvAppVersion);
		versionView.setText("V1.1");
	}

	/**
	 * Looks a view up once per id and memoizes it in a lazily created map. A null result is stored
	 * too, but get then returns null again, so a later call repeats the findViewById.
	 */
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
}
