/*
 * Sets up process-wide state when the application starts. attachBaseContext installs multidex
 * before onCreate runs. onCreate stores the singleton and then initializes swipe-back activity
 * tracking, networking, the LitePal database and XXPermissions' scoped storage mode.
 */
package com.ixrator.doctor.exam;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.ixrator.doctor.exam.helper.NetworkInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import com.hjq.permissions.XXPermissions;

import org.litepal.LitePal;

public class App extends Application {
  /**
   * Set in onCreate, so getInstance returns null until the application has been created.
   */
  private static App instance;
  public int appIndex = 1;

  public static App getInstance() {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context context) {
    super.attachBaseContext(context);
    androidx.multidex.MultiDex.install(this);
  }

  public int getAppIndex() {
    return appIndex;
  }

  public void setAppIndex(int appIndex) {
    this.appIndex = appIndex;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    new Handler(instance.getMainLooper());
    QMUISwipeBackActivityManager.init(this);
    NetworkInitializer.init(this);
    LitePal.initialize(this);
    XXPermissions.setScopedStorage(true);
  }
}
