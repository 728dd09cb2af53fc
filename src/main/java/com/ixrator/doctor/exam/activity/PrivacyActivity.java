/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the int extra "type". Callers
 * go through start, which hands off to Companion.launch; launch ignores a null context and starts
 * the activity with the type as an extra. JavaScript is enabled so that, after a page loads, three
 * page functions fill in the company name, the app name and a contact address. Their results go to
 * do-nothing singleton callbacks.
 */
package com.ixrator.doctor.exam.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
  /**
   * Built through the marker constructor, which only delegates to the private one.
   */
  public static final PrivacyActivity.Companion companion=new PrivacyActivity.Companion(null);
  private HashMap viewCache;

  /**
   * type 1 is the privacy policy, 2 is the purchase notice, and any other value (0) is the user
   * agreement.
   */
  public static final void start(Context context, int type) {
    companion.launch(context, type);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_privacy;
  }

  @Override
  @SuppressLint({"SetJavaScriptEnabled"})
  protected void initData() {
    QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
    View backButton = topBar.addLeftBackImageButton();
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        PrivacyActivity.this.finish();
      }
    });
    // A missing extra defaults to 0, the user agreement.
    int type = this.getIntent().getIntExtra("type", 0);
    WebView webView = (WebView)this.findCachedView(ViewIds.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    // The client is set before the loadUrl at the end of initData, so the first page's finish is
    // caught; it also runs for every later page load in this WebView.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The names come from string resources and are placed inside single-quoted JavaScript
        // literals, so the page must define setCompany, textModify and setQQ.
        String script = "setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')";
        ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript(script, CompanyCallback.INSTANCE);
        script = "textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')";
        ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript(script, AppNameCallback.INSTANCE);
        ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setQQ('contact@mail.example')",
                QqCallback.INSTANCE);
      }
    });
    QMUITopBarLayout layout;
    WebView targetView;
    String url;
    // Traced: type 2 passes type != 1 but not type != 2, so it loads vip.html; type 5 passes both
    // tests and loads user_agreement.html.
    if (type != 1) {
        layout = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
        if (type != 2) {
            layout.setTitle("用户协议");
            targetView = (WebView)this.findCachedView(ViewIds.webView);
            url = "file:///android_asset/user_agreement.html";
        } else {
            layout.setTitle("购买须知");
            targetView = (WebView)this.findCachedView(ViewIds.webView);
            url = "file:///android_asset/vip.html";
        }
    } else {
        layout = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
        layout.setTitle("隐私政策");
        targetView = (WebView)this.findCachedView(ViewIds.webView);
        url = "file:///android_asset/privacy_policy.html";
    }

      targetView.loadUrl(url);

  }

  /**
   * Memoizing view lookup; onPageFinished reaches the WebView through it on each call.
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

  public static final class Companion {
    private Companion() {
    }

    public final void launch(Context context, int type) {
      if (context == null) return;
      // Anko puts each pair into the intent as an extra, so type arrives as the int extra that
      // initData reads with getIntExtra.
      AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
