// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer): the controller, showing the video's title.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.TextView;

public class TxVideoPlayerController extends NiceVideoPlayerController {
    private final TextView titleView;

    /**
     * Only a title; the library's controller also has playback controls.
     */
    public TxVideoPlayerController(Context context) {
        super(context);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }
}
