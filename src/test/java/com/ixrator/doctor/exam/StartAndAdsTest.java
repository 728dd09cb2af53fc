/*
 * Covers start-up and ads under Robolectric: the consent dialog, the launcher's config fetch from
 * a local server that decides whether ads run, the home tabs and banners, and the interstitial and
 * full-screen frequency gates. Setup resets every static ad flag and counter, and clears the SDK
 * helper's initialised flag and the manager singleton by reflection, because these statics outlive
 * a single test. Screen, OtherScreen and Part are minimal ad hosts that count their close
 * callbacks, so tests can see which host was notified. Screens built through screen() are paused,
 * stopped and destroyed after each test.
 */
package com.ixrator.doctor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.ixrator.doctor.exam.activity.ExerciseActivity;
import com.ixrator.doctor.exam.activity.LauncherActivity;
import com.ixrator.doctor.exam.activity.MainActivity;
import com.ixrator.doctor.exam.activity.PrivacyActivity;
import com.ixrator.doctor.exam.activity.StartActivity;
import com.ixrator.doctor.exam.activity.ZhixunActivity;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.ad.AdManager;
import com.ixrator.doctor.exam.ad.AdSdkHelper;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.ixrator.doctor.exam.ad.BaseAdFragment;
import com.ixrator.doctor.exam.entity.ApiConfig;
import com.ixrator.doctor.exam.fragment.FindFragment;
import com.ixrator.doctor.exam.helper.DatabaseCopier;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndAdsTest {
    private StandInServer server;
    private LauncherActivity launcher;
    /**
     * Controllers of screens built by screen(), shut down in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Minimal ad activity on the start layout. It counts onAdClosed and onAdDialogClosed calls and
     * exposes the protected show methods to the tests.
     */
    public static class Screen extends BaseAdActivity {
        int closed, dialogClosed;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_start;
        }

        @Override
        protected void onAdClosed() {
            closed++;
        }

        @Override
        protected void onAdDialogClosed() {
            dialogClosed++;
        }

        void interstitial() {
            showInterstitialAd();
        }

        void fullScreen() {
            showFullScreenAd();
        }
    }

    /**
     * A separate class, so it registers as a different activity than Screen and can show that
     * callbacks reach only the asking screen.
     */
    public static class OtherScreen extends Screen {
    }

    /**
     * Fragment host that counts onAdClosed; its dialog-closed hook does nothing.
     */
    public static class Part extends BaseAdFragment {
        int closed;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_start;
        }

        @Override
        protected void onAdClosed() {
            closed++;
        }

        @Override
        protected void onAdDialogClosed() {
        }

        void interstitial() {
            showInterstitialAd();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Ads on, with interstitial frequency 8 and full-video frequency 6; both counters start at
        // zero.
        AdConfig.adsEnabled = true;
        AdConfig.adsDisabled = false;
        AdConfig.interstitialFrequency = 8;
        AdConfig.fullVideoFrequency = 6;
        AdConfig.interstitialCounter = 0;
        AdConfig.fullVideoCounter = 0;
        BaseAdActivity.currentActivityName = null;
        // Private statics, so reflection is the only way to reset them between tests.
        setStatic(AdSdkHelper.class, "initialized", false);
        setStatic(AdManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Builds through setup and records the controller for tearDown.
     */
    private <T extends Activity> T screen(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Runs everything already queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the launcher in a field for later view checks, waits until it starts its next
     * activity, which must be MainActivity, and returns that intent.
     */
    private Intent launch() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** How much of the view's height is inside its window. */
    private static int shownHeight(View v) {
        Rect r = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, which counts as
        // 0.
        return v.getGlobalVisibleRect(r) ? r.height() : 0;
    }

    /** The banner placeholder keeps the 600x90 shape the app asked for, at the width it is given. */
    private static void assertBannerShown(ViewGroup container) {
        assertTrue(container.getWidth() > 0);
        // Integer division: a width of 1080 expects 1080*90/600 = 162 pixels shown.
        assertEquals(container.getWidth() * 90 / 600, shownHeight(container.getChildAt(0)));
    }

    /**
     * Runs the start screen three times. Disagreeing finishes it without launching anything.
     * Agreeing finishes it and opens the launcher, and a later start opens the launcher without
     * showing a new dialog.
     */
    @Test
    public void startAsksConsentOnceThenOpensLauncher() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // By this point the start screen has put the question database in place with rows in it.
        try (Cursor c = SQLiteDatabase.openDatabase(start.getDatabasePath("QueXin.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("select count(*) from questioninfo", null)) {
            assertTrue(c.moveToFirst() && c.getInt(0) > 0);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tv_content);
        Spanned content = (Spanned) text.getText();
        List<String> opened = new ArrayList<>();
        // Each link span starts PrivacyActivity; its text and type extra are recorded, giving 0
        // for the agreement and 1 for the privacy policy, each linked twice.
        for (ClickableSpan link : content.getSpans(0, content.length(), ClickableSpan.class)) {
            link.onClick(text);
            Intent document = shadowOf(start).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), document.getComponent().getClassName());
            opened.add(content.subSequence(content.getSpanStart(link), content.getSpanEnd(link)) + " " + document.getIntExtra("type", -1));
        }
        assertEquals(Arrays.asList("《用户协议》 0", "《用户协议》 0", "《隐私政策》 1", "《隐私政策》 1"), opened);
        // Following the links leaves the dialog open.
        assertTrue(dialog.isShowing());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(start.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The latest dialog is still the old one, so no consent dialog was shown this time.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(start.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the local server's config, ads are on and the five ids come from it. The splash
     * container holds one child that fills its height and draws its label text, and the launcher
     * finishes.
     */
    @Test
    public void splashWithAdsShowsTheSplashAdThenHome() {
        launch();
        assertFalse(AdConfig.adsDisabled);
        assertEquals(Arrays.asList("5000001", "887000001", "887000002", "887000003", "887000004"),
                Arrays.asList(AdConfig.getAppId(), AdConfig.getRewardSlotId(), AdConfig.getFullVideoSlotId(),
                        AdConfig.getInterstitialSlotId(), AdConfig.getBannerSlotId()));
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        assertEquals(1, splash.getChildCount());
        assertEquals(splash.getHeight(), shownHeight(splash.getChildAt(0)));
        Canvas canvas = new Canvas();
        splash.getChildAt(0).draw(canvas);
        assertEquals("广告", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void eachConditionLeavingAdsOffGoesStraightHome() {
        // Copies the server's config so edits here leave the original map intact; the null entry
        // below clears every config instead.
        Map<String, String> noAppName = new HashMap<>(server.configs.get("com.ixrator.doctor.exam"));
        noAppName.remove("appName");
        Map<String, String> statusOff = new HashMap<>(server.configs.get("com.ixrator.doctor.exam"));
        statusOff.put("status", "0");
        // Each case (status "0", no appName, no config at all) must turn ads off, leave the splash
        // empty and show no home banner.
        for (Map<String, String> config : Arrays.asList(statusOff, noAppName, null)) {
            if (config == null) {
                server.configs.clear();
            } else {
                server.configs.put("com.ixrator.doctor.exam", config);
            }
            Intent home = launch();
            assertTrue(AdConfig.adsDisabled);
            assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount());
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
            idle();
            assertEquals(0, ((ViewGroup) main.get().findViewById(R.id.adContainer)).getChildCount());
            main.pause().stop().destroy();
        }
    }

    /**
     * The server answers every request with 500, and exactly three requests are made before launch
     * carries on to home with ads off.
     */
    @Test
    public void failingServerIsTriedThreeTimesThenLaunchGoesOn() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            hits.incrementAndGet();
            // A length of -1 sends the 500 status with no response body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        ApiConfig.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        try {
            launch();
            assertEquals(3, hits.get());
            assertTrue(AdConfig.adsDisabled);
        } finally {
            // Stops the server even when an assertion fails.
            failing.stop(0);
        }
    }

    /**
     * Home shows four tabs, and tapping the third selects page 2 with FindFragment. A banner sits
     * in the 600x90 shape with pager and tabs still visible, and one full-video attempt is
     * counted. Tapping the banner opens a dislike dialog with three reasons, and picking one
     * closes it and removes the banner.
     */
    @Test
    public void homeShowsFourTabsBannerAndAsksStorageWithAdsOn() {
        AdSdkHelper.init();
        // Grants the all-files storage permission before the home screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        QMUITabSegment tabs = main.findViewById(R.id.tabSegment);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTab(i).getText().toString();
        }
        assertEquals(Arrays.asList("题库", "视频", "发现", "我的"), Arrays.asList(titles));
        // Tab views are children of the segment's first child; index 2 is the third tab, tapped at
        // (1,1) inside it.
        TestSupport.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(2), 1, 1);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(2) instanceof FindFragment);
        ViewGroup banner = main.findViewById(R.id.adContainer);
        assertEquals(1, banner.getChildCount());
        assertBannerShown(banner);
        assertTrue(shownHeight(pager) > 0);
        assertEquals(tabs.getHeight(), shownHeight(tabs));
        assertEquals(1, AdConfig.fullVideoCounter);
        TestSupport.tap(banner.getChildAt(0), 1, 1);
        Dialog dislike = ShadowDialog.getLatestDialog();
        ListView reasons = dislike.findViewById(R.id.lv_dislike_custom);
        String[] names = new String[reasons.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((FilterWord) reasons.getAdapter().getItem(i)).getName();
        }
        assertEquals(Arrays.asList("不感兴趣", "重复出现", "内容质量差"), Arrays.asList(names));
        reasons.performItemClick(null, 2, 2);
        assertFalse(dislike.isShowing());
        assertEquals(0, banner.getChildCount());
        controller.pause().stop().destroy();
    }

    /**
     * A banner placed on the exercise and article screens keeps the 600x90 shape while the
     * question text, the options and the article text stay visible.
     */
    @Test
    public void bannerLeavesTheQuestionAndTheArticleOnScreen() {
        AdSdkHelper.init();
        // Opens the question database before the exercise screen queries paper 1.
        new DatabaseCopier().openDatabase(RuntimeEnvironment.getApplication()).close();
        Intent paper = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("title", "试卷").putExtra("querystr", "jsonbasemodel_id = 1").putExtra("jsonbasemodel_id", 1);
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, paper).setup().get();
        // Waits for the option rows to bind, which means the question has loaded.
        TestSupport.waitFor(() -> exercise.<RecyclerView>findViewById(R.id.rv_option).getChildCount() > 0);
        assertBannerShown(exercise.findViewById(R.id.fl_banner));
        assertTrue(shownHeight(exercise.findViewById(R.id.tv_centext)) > 0);
        assertTrue(shownHeight(exercise.findViewById(R.id.rv_option)) > 0);

        Intent article = new Intent(RuntimeEnvironment.getApplication(), ZhixunActivity.class)
                .putExtra("path", "wap/yishi/news/1002.html").putExtra("title", "资讯");
        ZhixunActivity zhixun = Robolectric.buildActivity(ZhixunActivity.class, article).setup().get();
        // Waits for the article container to hold two children.
        TestSupport.waitFor(() -> zhixun.<ViewGroup>findViewById(R.id.contentContainer).getChildCount() == 2);
        assertBannerShown(zhixun.findViewById(R.id.bannerContainer));
        assertTrue(shownHeight(zhixun.findViewById(R.id.tvContext)) > 0);
    }

    /**
     * Calls 1 and 10 show an ad, so onAdClosed arrives only after idling; calls 2 to 9 close at
     * once, putting the shows nine calls apart. A fragment hosted on the other screen then gets
     * its own close callback while both activities' counts stay unchanged.
     */
    @Test
    public void interstitialShowsOncePerNineCallsAndClosesOnlyTheAskingScreen() {
        AdSdkHelper.init();
        Screen asking = screen(Screen.class);
        Screen other = screen(OtherScreen.class);
        for (int call = 1; call <= 10; call++) {
            asking.interstitial();
            // Sampled before idling: true means onAdClosed was called synchronously and no ad was
            // shown.
            boolean closedAtOnce = asking.closed == call;
            idle();
            assertEquals(call, asking.closed);
            // For example, call 5 expects an immediate close and call 10 does not.
            assertEquals("call " + call, call != 1 && call != 10, closedAtOnce);
        }
        assertEquals(1, AdConfig.interstitialCounter);
        // No activity is left recorded as waiting once all ten ads are closed.
        assertNull(BaseAdActivity.currentActivityName);
        Part part = new Part();
        other.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
        part.interstitial();
        idle();
        assertEquals(1, part.closed);
        assertEquals(10, asking.closed);
        assertEquals(0, other.closed);
    }

    /**
     * Each of eight calls ends with exactly one onAdDialogClosed on the waiting screen and never
     * onAdClosed. The other screen gets nothing, and the counter ends at 1.
     */
    @Test
    public void fullScreenTriesOncePerSevenCallsAndClosesOnlyTheWaitingScreen() {
        AdSdkHelper.init();
        Screen waiting = screen(Screen.class);
        Screen other = screen(OtherScreen.class);
        int[] expected = {1, 2, 3, 4, 5, 6, 7, 8};
        for (int call = 1; call <= 8; call++) {
            waiting.fullScreen();
            idle();
            assertEquals("call " + call, expected[call - 1], waiting.dialogClosed);
        }
        assertEquals(1, AdConfig.fullVideoCounter);
        assertEquals(0, other.dialogClosed);
        assertEquals(0, waiting.closed);
    }
}
