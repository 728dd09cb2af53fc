/*
 * Shows the feedback screen with a titled top bar. The back button closes it, and the submit
 * button only shows a thank-you toast and then closes it; no input is read or sent here.
 */
package com.ixrator.doctor.exam.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
	private HashMap viewCache;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initData() {
		QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
		topBar.setTitle("给点意见");
		View backButton = topBar.addLeftBackImageButton();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				FeedbackActivity.this.finish();
			}
		});
		TextView submitButton = (TextView)this.findCachedView(ViewIds.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// The toast stays visible after finish, since a shown toast outlives the activity
				// that showed it.
				Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
				FeedbackActivity.this.finish();
			}
		});
	}

	/**
	 * Same memoizing lookup as the other screens: one findViewById per id, cached in a lazily
	 * created map and retried while the cached value is null.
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
