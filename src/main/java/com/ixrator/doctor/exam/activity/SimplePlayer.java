/*
 * Plays one video whose URL and title come from the intent extras "url" and "title", under a
 * titled top bar, with a banner and a full-screen ad from BaseAdActivity. initData sets the player
 * up, gives it a controller carrying the same title and starts playback right away. Back in full
 * screen only leaves full screen, and onDestroy releases the player through NiceVideoPlayerManager
 * before the base teardown.
 */
package com.ixrator.doctor.exam.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.HashMap;

public final class SimplePlayer extends BaseAdActivity {
  private HashMap viewCache;

  @Override
  protected void handleBackPress() {
    // In full screen, back leaves full screen instead of leaving the screen.
    if(((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)) != null && ((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)).isFullScreen()) {
      ((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)).exitFullScreen();
    } else {
      super.handleBackPress();
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_simple_player;
  }

  @Override
  protected void initData() {
    String title = this.getIntent().getStringExtra("title");
    String url = this.getIntent().getStringExtra("url");
    QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
    topBar.setTitle(title);
    View backButton = topBar.addLeftBackImageButton();
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        SimplePlayer.this.finish();
      }
    });
    ((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)).setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
    ((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)).setUp(url, null);
    // The player gets the native type before setUp, whose null second argument means no request
    // headers; the controller is attached before start.
    TxVideoPlayerController controller = new TxVideoPlayerController(this);
    controller.setTitle(title);
    ((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)).setController(controller);
    ((NiceVideoPlayer)this.findCachedView(ViewIds.videoPlayer)).start();
    this.showBannerAd((FrameLayout)this.findCachedView(ViewIds.adContainer));
    this.showFullScreenAd();
  }

  /**
   * Memoizing view lookup, as in the other screens; handleBackPress and initData call it
   * repeatedly for the same player.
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

  @Override
  protected void onDestroy() {
    // Releases the player the manager tracks before BaseAdActivity's own teardown runs.
    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    super.onDestroy();
  }

}
