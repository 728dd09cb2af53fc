/*
 * Checks the rows on the main screen's fourth tab and the small screens they open: agreement,
 * privacy, about, feedback, the wrong-question and favourites lists, and the VIP purchase notice.
 * Rows are reached by tapping screen coordinates rather than calling performClick, so touch
 * dispatch and hit testing take part. The ScriptRecorder shadow replaces WebView's
 * evaluateJavascript for every test here and logs each script to a static list before the normal
 * shadow handles it, which lets the notice test see what the page was filled with.
 */
package com.ixrator.doctor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrator.doctor.exam.activity.AboutUsActivity;
import com.ixrator.doctor.exam.activity.FFActivity;
import com.ixrator.doctor.exam.activity.FeedbackActivity;
import com.ixrator.doctor.exam.activity.MainActivity;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MineTest.ScriptRecorder.class)
public class MineTest {
    private StandInServer server;

    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        /**
         * Static, so it outlives each test; setUp clears it.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() {
        AdConfig.adsDisabled = true;
        ScriptRecorder.scripts.clear();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();

        Activity agreement = open(main, R.id.qib_agreement);
        assertDocument(agreement, "用户协议", "user_agreement.html");
        // type 0 and 1 choose which document the shared screen loads, matching the file checked
        // just before.
        assertEquals(0, agreement.getIntent().getIntExtra("type", -1));
        Activity privacy = open(main, R.id.qib_privacy);
        assertDocument(privacy, "隐私政策", "privacy_policy.html");
        assertEquals(1, privacy.getIntent().getIntExtra("type", -1));
        assertEquals(AboutUsActivity.class, open(main, R.id.qib_about).getClass());
        assertEquals(FeedbackActivity.class, open(main, R.id.qib_feedback).getClass());

        // These two rows are checked by intent only, since FFActivity is not built.
        tapWord(main, R.id.qib_wrong);
        Intent wrong = shadowOf(main).getNextStartedActivity();
        assertEquals(FFActivity.class.getName(), wrong.getComponent().getClassName());
        assertEquals("错题集", wrong.getStringExtra("title"));
        // Each list is opened with its own filter string, passed as querystr.
        assertEquals("selecttype = 2", wrong.getStringExtra("querystr"));
        tapWord(main, R.id.qib_favorite);
        Intent favorite = shadowOf(main).getNextStartedActivity();
        assertEquals(FFActivity.class.getName(), favorite.getComponent().getClassName());
        assertEquals("我的收藏", favorite.getStringExtra("title"));
        assertEquals("isfar = 1", favorite.getStringExtra("querystr"));
    }

    @Test
    public void purchaseNoticeLoadsAndFillsInNames() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.policy).performClick();
        Activity notice = TestSupport.follow(vip);
        assertDocument(notice, "购买须知", "vip.html");
        // No script runs until the page reports that it has finished loading.
        assertTrue(ScriptRecorder.scripts.isEmpty());

        WebView page = notice.findViewById(R.id.webView);
        // Calling onPageFinished by hand imitates the load completing; the screen must then run
        // setCompany, textModify and setQQ, in that order.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(List.of("setCompany('示例医学教育有限公司')", "textModify('执业医师题库')",
                "setQQ('contact@mail.example')"), ScriptRecorder.scripts);
    }

    @Test
    public void aboutUsShowsLogoAndVersionThenGoesBack() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", title(about));
        // The version text is set at once, while the logo arrives later, so only the logo is
        // waited for.
        assertEquals("V1.1", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
        TestSupport.waitFor(() -> ((ImageView) about.findViewById(R.id.appLogo)).getDrawable() != null);

        about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackThanksAndCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("给点意见", title(feedback));
        // No toast appears on opening, so the toast checked after submit comes from the button.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Submitting an empty form still thanks the user and closes the screen.
        feedback.findViewById(R.id.submitButton).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    private static Activity open(Activity main, int row) {
        tapWord(main, row);
        return TestSupport.follow(main);
    }

    /** Taps the screen where the row's word is, as a finger would. */
    private static void tapWord(Activity main, int row) {
        // The row's second child holds its word; the tap lands one pixel inside that child's
        // top-left corner in window coordinates, so the touch reaches whatever view is under that
        // point.
        View word = ((ViewGroup) main.findViewById(row).getParent()).getChildAt(1);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        TestSupport.tap(main.getWindow().getDecorView(), at[0] + 1, at[1] + 1);
    }

    private static String title(Activity screen) {
        return ((QMUITopBarLayout) screen.findViewById(R.id.topBar)).getTitleView().getText().toString();
    }

    private static void assertDocument(Activity screen, String title, String file) {
        assertEquals(title, title(screen));
        assertEquals("file:///android_asset/" + file,
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
