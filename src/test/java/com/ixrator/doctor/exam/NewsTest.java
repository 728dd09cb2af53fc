/*
 * Tests the Find tab's news list, the article screen it opens, and how the list copes with a
 * failed request, with recreation and with the screen going away mid-request. Each test reaches
 * the list through openFindTab, which builds MainActivity and taps the third tab with touch
 * events; every controller built is kept in built so tearDown can pause, stop and destroy it. The
 * failure tests point ApiConfig.newsUrl at a local HttpServer from notFoundAfter, whose reply is
 * held back by a latch, so a test decides when the 404 arrives.
 */
package com.ixrator.doctor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrator.doctor.exam.activity.MainActivity;
import com.ixrator.doctor.exam.activity.ZhixunActivity;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.ixrator.doctor.exam.adapter.HomeAdapter;
import com.ixrator.doctor.exam.entity.ApiConfig;
import com.ixrator.doctor.exam.fragment.FindFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private StandInServer server;
    private MainActivity main;
    /**
     * Controllers still in this list are torn down after the test; a test that destroys one itself
     * removes it first so it is not destroyed twice.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        AdConfig.adsDisabled = true;
        // This static is cleared so an activity name left by an earlier test does not carry over.
        BaseAdActivity.currentActivityName = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private RecyclerView openFindTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        built.add(c);
        main = c.get();
        // The tab segment's first child holds the tab views, and index 2 is the Find tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabSegment)).getChildAt(0);
        View tab = tabs.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // A down at (1,1) and an up 10 ms later, both in the tab's own coordinates, make a tap the
        // tab accepts; idling then lets the tab switch finish.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.recycler_ksdt);
    }

    /** A news site that, once asked, answers 404 when the gate opens. */
    private static HttpServer notFoundAfter(CountDownLatch asked, CountDownLatch gate) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the news URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Counting down before blocking lets a test know the request has arrived while the
            // answer is still held.
            asked.countDown();
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the 404 with no body; an interrupted wait falls through to the
            // same answer.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        ApiConfig.newsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    private static String title(QMUITopBarLayout bar) {
        return bar.getTopBar().getTitle().toString();
    }

    @Test
    public void listOpensArticleWithItsTextAndImages() {
        RecyclerView list = openFindTab();
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        // The list arrives asynchronously, so the rows are awaited before reading; each row's
        // shown text is its title and summary.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, adapter.getItemCount());
        assertEquals("执业医师考试报名须知 | 报名时间、条件与流程的简要说明。", TestSupport.shownText(list.getChildAt(0)));
        assertEquals("实践技能考试备考建议 | 技能考试各站的复习要点。", TestSupport.shownText(list.getChildAt(1)));
        assertEquals("upload/1002.png", adapter.getItem(1).getPic());

        list.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The click passes the article's relative path and title to ZhixunActivity, which is then
        // built from that same intent.
        assertEquals("wap/yishi/news/1002.html", open.getStringExtra("path"));
        assertEquals("实践技能考试备考建议", open.getStringExtra("title"));
        assertEquals(ZhixunActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ZhixunActivity> c = Robolectric.buildActivity(ZhixunActivity.class, open).setup();
        built.add(c);
        ZhixunActivity article = c.get();
        TextView text = article.findViewById(R.id.tvContext);
        ViewGroup content = article.findViewById(R.id.contentContainer);
        // The two children of the content container load after the screen opens, so they are
        // awaited; the text view carries the body, which starts with a newline.
        TestSupport.waitFor(() -> content.getChildCount() == 2);
        assertEquals("\n这是一篇占位资讯，介绍实践技能考试的备考方法。\n建议考生多做病史采集与体格检查的练习。",
                text.getText().toString());
        assertEquals("实践技能考试备考建议", title(article.findViewById(R.id.topBar)));
    }

    @Test
    public void failedListPageLeavesListEmptyAndScreenAlive() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer failing = notFoundAfter(new CountDownLatch(1), gate);
        RecyclerView list = openFindTab();
        // The adapter's current data list is kept so the wait below can detect when the 404 reply
        // replaces it; the check compares references, not contents.
        List<?> before = ((HomeAdapter) list.getAdapter()).getData();
        gate.countDown();
        TestSupport.waitFor(() -> ((HomeAdapter) list.getAdapter()).getData() != before);
        failing.stop(0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(main.isFinishing());
        FindFragment find = (FindFragment) main.getSupportFragmentManager().getFragments().get(2);
        // The failure must not finish the activity or drop the Find fragment, which is the third
        // fragment in the manager.
        assertTrue(find.isResumed());
        assertEquals("发现", title(find.getView().findViewById(R.id.top_bar)));
    }

    @Test
    public void recreatedListShowsEachArticleOnce() {
        RecyclerView list = openFindTab();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        FragmentManager fm = main.getSupportFragmentManager();
        FindFragment find = (FindFragment) fm.getFragments().get(2);
        // Detaching and reattaching recreates the fragment's view and loads the list again; two
        // items rather than four show that the reload replaces the list instead of appending to
        // it.
        fm.beginTransaction().detach(find).commitNow();
        fm.beginTransaction().attach(find).commitNow();
        RecyclerView again = find.getView().findViewById(R.id.recycler_ksdt);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() > 0);
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheListArrivesIsNoCrash() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer slow = notFoundAfter(asked, gate);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects exceptions from any thread, so a crash on a fetching thread
        // is recorded and fails the check at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            openFindTab();
            // Waiting on asked makes sure the request is in flight before the activity is
            // destroyed.
            asked.await();
            // Removed from built so tearDown does not destroy it a second time.
            built.remove(0).pause().stop().destroy();
            List<Thread> fetching = new ArrayList<>();
            // Threads whose stack mentions FindFragment are taken as the ones fetching the list.
            Thread.getAllStackTraces().forEach((t, stack) -> {
                if (Arrays.toString(stack).contains("FindFragment")) {
                    fetching.add(t);
                }
            });
            assertFalse(fetching.isEmpty());
            // Opening the gate delivers the 404 only after the screen is gone; joining the
            // fetching threads lets their handling finish before crashes is checked.
            gate.countDown();
            for (Thread t : fetching) {
                t.join();
            }
        } finally {
            // The previous handler is put back and the server stopped even if a wait or assertion
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(old);
            slow.stop(0);
        }
        assertEquals(List.of(), crashes);
    }
}
