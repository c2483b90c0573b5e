/*
 * Checks the main screen on a started app. Recording and picking a video both end in Trim on that
 * file, and rating opens the store link, falling back to its web page. The news sheet collapses
 * from its header, and back steps through the editing screens to Main. VideoStore answers as the
 * media authority, so a content Uri from the camera or picker resolves to a real file path, which
 * the app keeps in Utils.m_strVideo.
 */
package com.briroto.videogif;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;

import com.briroto.videogif.Fragment.CropFragment;
import com.briroto.videogif.Fragment.GalleryFragment;
import com.briroto.videogif.Fragment.GifFragment;
import com.briroto.videogif.Fragment.MainFragment;
import com.briroto.videogif.Fragment.PlayerGifFragment;
import com.briroto.videogif.Fragment.ResizeFragment;
import com.briroto.videogif.Fragment.TrimFragment;
import com.briroto.videogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's buttons, the news screen and the back keys.
 */
public class MainScreenTest extends AppTestBase {

    /** The media store's part: a content Uri of a video resolves to its file. */
    public static class VideoStore extends ContentProvider {
        /**
         * Set by answerWithVideo before each answer; static because Robolectric creates the
         * provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor takes the projection as its columns and the row gives one value, so the
            // app's query must ask for a single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the started request with a content Uri of that video; Trim opens on it. */
    void answerWithVideo(ShadowActivity.IntentForResult request, String video) {
        VideoStore.path = video;
        // Registered under the authority media, the one in the answering Uri, so the app's query
        // reaches VideoStore.
        Robolectric.setupContentProvider(VideoStore.class, "media");
        // Answers the request as the camera or picker would, with RESULT_OK and the video Uri as
        // data.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        idle(10);
        assertTrue(current() instanceof TrimFragment);
        assertEquals(video, Utils.m_strVideo);
    }

    @Test
    public void recordOpensTrimWithTheRecording() throws Exception {
        click(R.id.btn_camera);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
        // Recording is capped at 30 seconds.
        assertEquals(30, request.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        answerWithVideo(request, video("320x240", 1));
    }

    @Test
    public void pickOpensTrimWithThePickedVideo() throws Exception {
        click(R.id.btn_gallery);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is wrapped in a chooser; the ACTION_PICK intent travels as its EXTRA_INTENT.
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        answerWithVideo(request, video("320x240", 1));
    }

    @Test
    public void rateOpensTheMarketOrElseTheWeb() {
        click(R.id.btn_rate);
        // Without activity checks, any started intent is accepted, so the first attempt, the
        // market link, is what starts.
        assertEquals("market://details?id=com.briroto.videogif",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // with no market app, the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.briroto.videogif"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.btn_rate);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsSheetCollapsesFromItsHeader() {
        click(R.id.btn_zixun);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // The sheet is found by id and its behavior taken from its layout; a positive peek height
        // shows it starts partly visible.
        BottomSheetBehavior sheet = BottomSheetBehavior.from(news.findViewById(R.id.design_bottom_sheet));
        assertTrue(sheet.getPeekHeight() > 0);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // A second of looper time lets the sheet settle into its new state.
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Tapping the header's back image collapses the sheet rather than closing the screen.
        news.findViewById(R.id.back_hdr_imageview).performClick();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    void back(Class<?> expected) {
        activity.onBackPressed();
        idle(10);
        // Compares exact classes, so a subclass of the expected screen fails.
        assertEquals(expected, current().getClass());
    }

    /** Whether a thread still runs code of that class. */
    static boolean runs(Class<?> owner) {
        // Scans every live thread's stack for frames of owner's nested or anonymous classes, whose
        // names start with owner's name and a $; code in owner itself does not count.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(owner.getName() + "$")) return true;
        return false;
    }

    @Test
    public void backKeysGoOneStepBack() throws Exception {
        // A real 1 s clip becomes the working video without going through the pickers.
        Utils.m_strVideo = video("320x240", 1);
        // Starting on the GIF screen lets back walk the chain GIF, Resize, Crop, Trim, Main.
        activity.replaceFragment(new GifFragment(), 0, false);
        idle(10);
        // The GIF and Trim screens each get a prepared 1000 ms video before back leaves them.
        prepareVideo(1000);
        back(ResizeFragment.class);
        back(CropFragment.class);
        back(TrimFragment.class);
        prepareVideo(1000);
        back(MainFragment.class);
        // the previews' polling threads end with their screens
        Thread.sleep(100);
        assertFalse(runs(GifFragment.class) || runs(TrimFragment.class));
        // once only: a second press within 2 s ends the process
        back(MainFragment.class);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Any non-empty file moved in as the temp GIF makes a gallery entry, so the clip itself
        // serves.
        run("cp", Utils.m_strVideo, Utils.getTempGifName());
        Utils.saveTempGif("00:00:01.000");
        // Opened directly on the player, back leads to the gallery and then to Main.
        activity.replaceFragment(new PlayerGifFragment(), 0, false);
        back(GalleryFragment.class);
        back(MainFragment.class);
    }
}
