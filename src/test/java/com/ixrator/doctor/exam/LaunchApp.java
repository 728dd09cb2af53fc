/*
 * Walks the app from its launcher activity to MainActivity, printing each screen's visible text
 * along the way. The first dialog is printed and accepted through btn_agree; after that, each loop
 * pass builds the activity the current one started, until MainActivity is reached and its tab
 * titles are printed.
 */
package com.ixrator.doctor.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ixrator.doctor.exam.activity.MainActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start: launches the app as Android would against the stand-in server and prints each screen.
 * Run with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandInServer server = TestSupport.startServer();
        // The first screen is taken from the package's launch intent rather than named, so
        // whichever activity the manifest marks as launcher is the one that runs.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(screen);
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("  dialog: " + TestSupport.shownText(privacy.getWindow().getDecorView()));
        privacy.findViewById(R.id.btn_agree).performClick();
        while (!(screen instanceof MainActivity)) {
            screen = TestSupport.follow(screen);
            print(screen);
        }
        QMUITabSegment tabs = screen.findViewById(R.id.tabSegment);
        StringBuilder titles = new StringBuilder("  tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(' ').append(tabs.getTab(i).getText());
        }
        System.out.println(titles);
        server.stop();
    }

    private static void print(Activity screen) {
        // Idling the main looper lets posted work finish before the text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(screen.getClass().getSimpleName() + ": " + TestSupport.shownText(screen.getWindow().getDecorView()));
    }
}
