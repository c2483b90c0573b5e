/*
 * Base for the Robolectric tests. Before each test it points external storage at /sdcard, grants
 * the storage and camera permissions, and wipes the workspace and export folders. It then starts
 * MainActivity and runs its splash to the end. Helpers drive the UI by view id on the current
 * fragment and advance the paused main looper in virtual time. They also shell out to ffmpeg and
 * ffprobe, which must be on the PATH, to make and inspect real videos.
 */
package com.briroto.videogif;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.briroto.videogif.Fragment.BaseFragment;
import com.briroto.videogif.Utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: external storage at /sdcard, storage permission granted, the
 * splash returning 0x455. Test videos are made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        // Set before MainActivity starts, so the app sees /sdcard as its storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Files left from an earlier test would otherwise be loaded into m_gifs or counted by
        // assertions; rm -rf exits 0 even when they are absent.
        run("rm", "-rf", Utils.WORKSPACE, "/sdcard/GifMaker");
        // setup runs create, start and resume, after which MainActivity has started the splash for
        // a result.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        passSplash(activity);
    }

    /** Runs the splash MainActivity started and hands its result back. */
    protected static void passSplash(MainActivity main) {
        // The splash is built from the very intent MainActivity started, so its result can be
        // matched back to that request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // One second of looper time fires the splash's delayed finish.
        idle(1000);
        assertTrue(splash.isFinishing());
        // Passes on whatever result code the splash set rather than a fixed value.
        shadowOf(main).receiveResult(intent, shadowOf(splash).getResultCode(), null);
        idle(2000);
    }

    protected static void run(String... command) throws Exception {
        // inheritIO shows the tool's output in the test log; any non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** A test pattern video of that size and length, made once. */
    protected static String video(String size, int seconds) throws Exception {
        // Cached under target/videos by size and length, for example 320x240_1.mp4, so each clip
        // is made only once.
        File file = new File("target/videos/" + size + "_" + seconds + ".mp4").getAbsoluteFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // A 25 fps test pattern; yuv420p is the pixel format common decoders expect.
            run("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25",
                    "-t", "" + seconds, "-pix_fmt", "yuv420p", file.getPath());
        }
        return file.getPath();
    }

    /** "WIDTHxHEIGHT DURATION_SECONDS" of a video, as ffprobe reads it. */
    protected static String probe(String file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0:s=x", file).start();
        // Using \A as the delimiter reads the whole output as one token. With csv p=0 and s=x, the
        // first line is WIDTHxHEIGHT and the second the duration, giving, for example, "320x240
        // 1.000000".
        String[] lines = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim().split("\n");
        return lines[0] + " " + lines[1];
    }

    protected static void idle(long ms) {
        // Advances Robolectric's paused main looper in virtual time, running every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, as background video jobs finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 60 s real-time cap. Each round sleeps 20 ms of wall time for background threads, then
        // runs 20 ms of looper time for what they posted.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    protected BaseFragment current() {
        return activity.m_currentFragment;
    }

    protected <T extends View> T view(int id) {
        // Looked up only in the current fragment's view, so an id from another screen gives null.
        return current().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        // 10 ms of looper time lets anything the click posted run.
        idle(10);
    }

    /** Plays the media framework's part: the VideoView's video is prepared with that duration. */
    protected void prepareVideo(int durationMs) throws Exception {
        // Registers a duration for the working video's path so a MediaPlayer on that path can be
        // prepared under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.m_strVideo),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(Utils.m_strVideo);
        player.prepare();
        VideoView videoView = view(R.id.videoView);
        // The VideoView does not prepare by itself here, so its duration is set and its prepared
        // listener called by hand; 600 ms of looper time then runs what the listener posted.
        shadowOf(videoView).setDuration(durationMs);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        idle(600);
    }
}
