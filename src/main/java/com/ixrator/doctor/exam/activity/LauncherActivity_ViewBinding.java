/*
 * Butter Knife binding that assigns the splash container to LauncherActivity.mSplashContainer.
 * findRequiredViewAsType throws if the view is missing or of another type, and unbind leaves the
 * field set.
 */
package com.ixrator.doctor.exam.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrator.doctor.exam.R;

public class LauncherActivity_ViewBinding implements Unbinder {
	public LauncherActivity_ViewBinding(LauncherActivity activity, View view) {
		activity.mSplashContainer = Utils.findRequiredViewAsType(view, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
	}

	@Override
	public void unbind() {
		// 空实现
	}
}
