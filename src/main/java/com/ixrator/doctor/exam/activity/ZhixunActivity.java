/*
 * Shows an article screen. initData reads a title and a path from the launching Intent and sets up
 * the top bar with a back button. It then fetches the page at ApiConfig.newsUrl plus path on a
 * background thread and requests a full-screen ad and a banner ad. The fetch thread parses the
 * HTML with Jsoup and hands each paragraph text and each image to the UI thread through
 * runOnUiThread. There, views are reached through the findCachedView map: paragraphs are appended
 * to one TextView, and images are added as new ImageViews to the content container.
 */
package com.ixrator.doctor.exam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.ixrator.doctor.exam.entity.ApiConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ZhixunActivity extends BaseAdActivity {
    /**
     * Starts a plain thread that downloads and parses url, keeping network work off the main
     * thread. Every view change is posted back through runOnUiThread. The thread is not tied to
     * the activity's lifetime.
     */
    @SuppressLint("SetTextI18n")
    private final void loadHtmlContent(final String url) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Gives up after 15000 ms. An IOException, including a timeout, is printed and
                    // nothing is shown.
                    final Document document = Jsoup.connect(url).timeout(15000).get();
                    // Only paragraphs and .jpg images inside div.c-wz elements are used.
                    ArrayList<Element> paragraphs = document.select("div.c-wz").select("p");
                    final Elements images = document.select("div.c-wz").select("img[src$=.jpg]");
                    // One Runnable is posted per paragraph and empty texts are skipped. Each text
                    // is appended after a newline, so the view reads previous text, newline, new
                    // text, starting with a leading newline.
                    for (int i = 0; i < paragraphs.size(); i++) {
                        final String text = paragraphs.get(i).text();

                        //传送数据给UI线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(text)) {
                                    TextView tvContext = (TextView) ZhixunActivity.this.findCachedView(ViewIds.tvContext);
                                    tvContext.setText(tvContext.getText() + "\n" + text);
                                }
                            }
                        });
                    }

                    //显示图片
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Images are added in page order as new ImageViews. Each src is
                            // appended as is to ApiConfig.newsUrl before Glide loads it.
                            for (int i = 0; i < images.size(); i++) {
                                String src = images.get(i).attr("src");
                                ImageView imageView = new ImageView(getHostActivity(ZhixunActivity.this));
                                //使用工具Glide，解析地址，直接设置上
                                Glide.with(getHostActivity(ZhixunActivity.this)).load(ApiConfig.newsUrl + src).into(imageView);
                                LinearLayout container = (LinearLayout) ZhixunActivity.this.findCachedView(ViewIds.contentContainer);
                                container.addView(imageView);
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhixun;
    }

    @Override
    protected void initData() {

        // Both extras come from the launching Intent. path is joined to ApiConfig.newsUrl to form
        // the page address.
        String title = getIntent().getStringExtra("title");
        String path = getIntent().getStringExtra("path");

        QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewIds.topBar);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ZhixunActivity.this.finish();
            }
        });
        topBar.setTitle(title);

        // The page fetch, the full-screen ad request and the banner request all start here without
        // waiting for each other.
        loadHtmlContent(ApiConfig.newsUrl + path);
        showFullScreenAd();
        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer));
    }

    private HashMap viewCache;

    /**
     * Caches findViewById results by id in a map created on first use. A missing view is stored as
     * null, which get cannot tell apart from no entry, so it is looked up again on each call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View found = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), found);
        return found;
    }

    /**
     * Returns the activity field inherited from the base class, used as the context for new
     * ImageViews and for Glide.
     */
    public static final Activity getHostActivity(ZhixunActivity zhixunActivity) {
        return zhixunActivity.activity;
    }
}
