/*
 * Launches the app through its launcher intent under Robolectric, with the host set by
 * StandInServer. It follows the start screen to MainActivity and switches through four tabs. At
 * each stage run() lets the main looper and real threads go on for a while, and save() then draws
 * the window into a PNG. The main looper is paused, so posted work only advances when run() idles
 * it.
 */
package com.obraren.callshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.util.JumpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does, against the server stand-in, and saves a PNG of each screen
 * it reaches under target/screens/:
 *
 *   mvn -B test -Dtest=LaunchApp
 *
 * Not a test (Surefire's default includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {

    @Rule
    public final StandInServer mServer = new StandInServer();

    @Test
    public void launch() throws Exception {
        // the host's part: media it can "play" (the real decoder is not in Robolectric)
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(cls, launch).setup().get();
        save(start, "1_start");

        Intent next = null;
        // Waits up to 500 rounds of 20 ms, about 10 s, for the start screen to start its next
        // activity.
        for (int i = 0; i < 500 && next == null; i++) {
            run(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        run(2000);
        save(main.get(), "2_home");
        int[] tabs = {JumpUtil.TAB_SHORT_VIDEO, JumpUtil.TAB_RING, JumpUtil.TAB_TASK_CENTER, JumpUtil.TAB_MINE};
        String[] names = {"3_short_video", "4_ring", "5_task_center", "6_mine"};
        for (int i = 0; i < tabs.length; i++) {
            JumpUtil.jumpToMainTab(tabs[i], main.get());
            // jumpToMainTab only records an intent on the shadow application; here it is delivered
            // to the running MainActivity as a new intent.
            main.newIntent(shadowOf(app).getNextStartedActivity());
            run(2000);
            save(main.get(), names[i]);
        }
    }

    /** Lets the main looper (and its clock) run while the server stand-in answers on OkHttp's threads. */
    private static void run(long millis) throws InterruptedException {
        // 2000 ms takes 100 rounds, each moving the looper clock 20 ms and sleeping 20 ms of real
        // time.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The screen from @Config is 411 by 891 dp at density 2, so a full-screen decor view gives
        // an 822 by 1782 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs also creates target when it is missing, and does nothing when the directory
        // exists.
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
