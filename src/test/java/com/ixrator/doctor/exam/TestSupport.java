package com.ixrator.doctor.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrator.doctor.exam.entity.ApiConfig;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server, points ApiConfig at it, and drives the main looper while the app waits on other threads.
 */
public final class TestSupport {
    /**
     * Only static helpers; it is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Port 0 lets the system pick a free port. Every ApiConfig base is repointed, or that base
     * keeps its earlier value.
     */
    public static StandInServer startServer() {
        StandInServer server = new StandInServer(new File("stubs/standin/data"));
        server.start(0);
        ApiConfig.baseUrl = server.url();
        ApiConfig.newsUrl = server.url() + "news/";
        ApiConfig.wechatApiUrl = server.url() + "wx/";
        ApiConfig.wechatPayUrl = server.url() + "pay/";
        ApiConfig.ossUrl = server.url() + "oss/";
        return server;
    }

    /** Runs the main looper, advancing its clock, until the condition holds (fails after 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // This is a wall-clock deadline, because idleFor moves only the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs 100 ms of posted and delayed main-looper work. It then sleeps 20 ms
            // so the server and background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap at (x, y) of the view, then the main looper runs what it posted. */
    public static void tap(View target, float x, float y) {
        // Both events share down time t. The up comes 10 ms later, well short of a long press.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, then starts that one as Android would. */
    public static Activity follow(Activity from) {
        // The one-slot array keeps the intent the lambda polled. getNextStartedActivity removes it
        // from the queue, so it is read only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown in a view tree, one " | " apart. */
    public static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view drops its whole subtree. Empty texts add no separator, so a tree with no
        // text gives "".
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
