/*
 * Robolectric tests of the video list and its player. Each test gets a fresh StandInServer from
 * TestSupport, which points every ApiConfig URL at it. The first test opens the second tab of
 * MainActivity, checks the row order, checks that the play button and a row click both start
 * SimplePlayer with title and url extras, and fetches that url over HTTP. The second expects zero
 * rows from an empty listing and from a refused connection. The third checks what each back press
 * does in the player.
 */
package com.ixrator.doctor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrator.doctor.exam.activity.MainActivity;
import com.ixrator.doctor.exam.activity.SimplePlayer;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.ad.BaseAdActivity;
import com.ixrator.doctor.exam.entity.ApiConfig;
import com.ixrator.doctor.exam.fragment.VideoFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() {
        // Static fields can outlive one test, so both are reset here before each test.
        AdConfig.adsDisabled = true;
        BaseAdActivity.currentActivityName = null;
        // Rewrites all five ApiConfig URLs, which also undoes the ossUrl changes made by
        // emptyAndFailingListingsShowNoRows.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoTabListsBothFoldersInOrderAndOpensThePlayer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(1);
        RecyclerView rows = main.findViewById(R.id.recycler_mine);
        // The listing is fetched off the main thread, so the rows appear only after waitFor has
        // run the main looper enough times.
        TestSupport.waitFor(() -> rows.getChildCount() == 3);
        // The two 实践技能 rows come before the 考试必备课程 row, as the URLs checked below show.
        assertEquals(List.of("01 问诊", "02 体格检查", "01 考试介绍"), rowNames(rows));

        rows.getChildAt(0).findViewById(R.id.qib_bf).performClick();
        // Read at once, without waiting, so this passes only if the click starts the activity
        // directly on the main thread.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("01 问诊", play.getStringExtra("title"));
        // The URL is ossUrl + "video/" + folder + "/" + row name + ".mp4".
        assertEquals(ApiConfig.ossUrl + "video/执业医师/实践技能/01 问诊.mp4", play.getStringExtra("url"));

        // A click on the row itself, not its button, must also open the player; follow then builds
        // that activity from the recorded intent.
        rows.getChildAt(2).performClick();
        String url = ApiConfig.ossUrl + "video/执业医师/考试必备课程/01 考试介绍.mp4";
        SimplePlayer player = (SimplePlayer) TestSupport.follow(main);
        assertEquals(url, player.getIntent().getStringExtra("url"));
        NiceVideoPlayer video = player.findViewById(R.id.videoPlayer);
        assertEquals(url, video.getUrl());
        assertEquals("01 考试介绍", ((TxVideoPlayerController) video.getChildAt(0)).getTitle());
        assertEquals("01 考试介绍", ((QMUITopBarLayout) player.findViewById(R.id.topBar)).getTitleView().getText().toString());
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, file.code());
        }
    }

    @Test
    public void emptyAndFailingListingsShowNoRows() throws Exception {
        // This server gets the same three JSON files as the shared data folder and an empty bucket
        // folder, so it has no videos to list.
        File data = temp.newFolder("data");
        for (String name : new String[] {"config.json", "vip.json", "pay.json"}) {
            Files.copy(new File("stubs/standin/data", name).toPath(), new File(data, name).toPath());
        }
        // mkdir returns false if the folder could not be made.
        assertTrue(new File(data, "bucket").mkdir());
        StandInServer empty = new StandInServer(data);
        empty.start(0);
        // Only ossUrl moves; the other URLs still point at the server from setUp.
        ApiConfig.ossUrl = empty.url() + "oss/";
        try {
            assertEquals(0, listedRows());
        } finally {
            empty.stop();
        }
        // Binds a free local port and closes it again, leaving a URL where nothing listens. The
        // fetch then fails, and the fragment must still show zero rows rather than crash.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ApiConfig.ossUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/oss/";
        }
        assertEquals(0, listedRows());
    }

    @Test
    public void backLeavesFullScreenBeforeTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePlayer.class)
                .putExtra("title", "01 问诊").putExtra("url", ApiConfig.ossUrl + "video/执业医师/实践技能/01 问诊.mp4");
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, intent).setup().get();
        NiceVideoPlayer video = player.findViewById(R.id.videoPlayer);
        // The first back press must only leave full screen; the second finishes the activity.
        video.enterFullScreen();
        player.onBackPressed();
        assertFalse(video.isFullScreen());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    private static int listedRows() {
        // VideoFragment is hosted alone in a plain FragmentActivity. commitNow makes its view
        // exist before the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoFragment fragment = new VideoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rows = fragment.getView().findViewById(R.id.recycler_mine);
        boolean[] filled = {false};
        // onChanged fires only on full refreshes such as notifyDataSetChanged, not on item-range
        // notifications. A fragment that reports only ranges would make waitFor time out after 10
        // s.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                filled[0] = true;
            }
        });
        TestSupport.waitFor(() -> filled[0]);
        // The adapter count is used rather than child views, so zero is a clear answer even when
        // nothing is laid out.
        return rows.getAdapter().getItemCount();
    }

    private static List<String> rowNames(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Only rows that are attached as child views are read.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }
}
