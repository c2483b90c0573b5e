/*
 * Drives video work through the app's step fragments under Robolectric, running real jobs on
 * generated videos. startWork hands a file to MainFragment.gotoWork. Each test then presses
 * lay_bottom, which runs the step's job behind mlDialog and moves to the next fragment, and checks
 * the output with probe or ImageIO. The current video's path travels in the static
 * Utils.m_strVideo, and the GIF size in GifFragment.m_nWidth and m_nHeight, so a test that opens a
 * step directly sets these first. A failed job must keep both the fragment and the path and show
 * one job_failed toast.
 */
package com.briroto.videogif;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.briroto.videogif.Crop.CropImageView;
import com.briroto.videogif.Fragment.CropFragment;
import com.briroto.videogif.Fragment.GalleryFragment;
import com.briroto.videogif.Fragment.GifFragment;
import com.briroto.videogif.Fragment.MainFragment;
import com.briroto.videogif.Fragment.ResizeFragment;
import com.briroto.videogif.Fragment.TrimFragment;
import com.briroto.videogif.Utils.Utils;
import com.rana.rangeseekbar.RangeSeekbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Trim, crop, resize and GIF, each through the fragments as MainActivity joins them.
 */
public class PipelineTest extends AppTestBase {

    void startWork(String video) throws Exception {
        ((MainFragment) current()).gotoWork(video);
        // The idle lets the fragment change that gotoWork starts take effect, so callers can check
        // current() straight away.
        idle(10);
    }

    @Test
    public void trimGivesTheChosenRange() throws Exception {
        String original = video("320x240", 4);
        startWork(original);
        assertTrue(current() instanceof TrimFragment);
        prepareVideo(4000);
        // The range ends below are seekbar values, not milliseconds: 7500 is past the 4000 passed
        // to prepareVideo, yet the pair 2500..7500 must give a 2 s clip, within 0.15 s.
        RangeSeekbar seekbar = view(R.id.rangeSeekBar);
        ((TrimFragment) current()).setRangeChangeListener(seekbar, 2500, 7500);
        click(R.id.lay_bottom);
        // The progress dialog is up while the job runs and must be gone once the next step shows.
        assertTrue(activity.mlDialog.isShowing());
        waitFor(() -> current() instanceof CropFragment);
        assertFalse(activity.mlDialog.isShowing());
        // probe gives the size and then the duration in seconds, separated by a space.
        String[] trimmed = probe(Utils.m_strVideo).split(" ");
        assertEquals("320x240", trimmed[0]);
        assertEquals(2.0, Double.parseDouble(trimmed[1]), 0.15);
        // Trimming puts its output in Utils.m_strVideo and leaves the input in place.
        assertTrue(new File(original).exists());
    }

    @Test
    public void aFailedJobStaysOnItsStepAndSaysSo() throws Exception {
        // The input is a copy so it can be deleted after the step has taken its path.
        File gone = new File("target/gone.mp4").getAbsoluteFile();
        run("cp", video("320x240", 1), gone.getPath());
        startWork(gone.getPath());
        // a stale output of an earlier job must not count
        run("cp", gone.getPath(), Utils.WORKSPACE + "/temp.mp4");
        // Deleting only after startWork lets the trim step open on a path that exists and then
        // fail when its job runs.
        assertTrue(gone.delete());
        failsAndStays(TrimFragment.class);
        // m_strVideo still names the input, not the stale temp.mp4.
        assertEquals(gone.getPath(), Utils.m_strVideo);
        // a video whose size halves after a second: the crop fails halfway, leaving a broken output
        File halves = new File("target/halves.ts").getAbsoluteFile();
        // Both parts are written as MPEG-TS so that appending the second to the first with >>
        // gives one stream. -nostdin keeps ffmpeg from reading the test's input.
        run("sh", "-c", "ffmpeg -nostdin -v error -i " + video("320x240", 1) + " -f mpegts - > " + halves
                + " && ffmpeg -nostdin -v error -i " + video("160x120", 1) + " -f mpegts - >> " + halves);
        Utils.m_strVideo = halves.getPath();
        // The crop step is opened directly, with m_strVideo set by hand instead of by a trim.
        activity.replaceFragment(new CropFragment(), 0, false);
        idle(10);
        failsAndStays(CropFragment.class);
        // The broken crop output is not taken on as the current video.
        assertEquals(halves.getPath(), Utils.m_strVideo);
        // frames of a video that is gone
        Utils.m_strVideo = gone.getPath();
        activity.replaceFragment(new GifFragment(), 0, false);
        idle(10);
        failsAndStays(GifFragment.class);
    }

    /**
     * Toasts are counted first so that exactly one new toast can be required. The closing of the
     * dialog marks the end of the job, and the further idle gives any wrongful move to another
     * fragment time to happen before the class is checked.
     */
    void failsAndStays(Class<?> step) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        click(R.id.lay_bottom);
        waitFor(() -> !activity.mlDialog.isShowing());
        idle(1000);
        assertEquals(step, current().getClass());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.job_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropByTouchGivesThatRectangle() throws Exception {
        startWork(video("320x240", 1));
        click(R.id.btn_next);
        CropImageView crop = view(R.id.CropWindow);
        // The starting rectangle is inset by a tenth on each side: 32 = 320/10 and 24 = 240/10, so
        // the far sides are at 288 and 216.
        assertEquals(new Rect(32, 24, 288, 216), crop.getCropRect());
        // The test maps frame pixels to view pixels as a frame fitted inside the view at its own
        // ratio and centred: a frame pixel p lands at left + p * scale across and top + p * scale
        // down.
        float scale = Math.min(crop.getWidth() / 320f, crop.getHeight() / 240f);
        float left = (crop.getWidth() - 320 * scale) / 2, top = (crop.getHeight() - 240 * scale) / 2;
        // the bottom right corner 100 frame pixels left and 40 up, then a move far past the frame
        drag(crop, left + 288 * scale, top + 216 * scale, -100 * scale, -40 * scale);
        assertEquals(new Rect(32, 24, 188, 176), crop.getCropRect());
        // This drag starts inside the rectangle, so the whole rectangle moves. The 1000-pixel move
        // stops at the frame: the 156x152 size stays, and the corner lands at 320 - 156 = 164 and
        // 240 - 152 = 88.
        drag(crop, left + 100 * scale, top + 100 * scale, 1000, 1000);
        assertEquals(new Rect(164, 88, 320, 240), crop.getCropRect());
        // a phone set to Arabic writes numbers in its own digits
        Locale.setDefault(new Locale("ar"));
        click(R.id.lay_bottom);
        waitFor(() -> current() instanceof ResizeFragment);
        // The output has the rectangle's size, 188 - 32 = 156 by 176 - 24 = 152, even under the
        // Arabic default.
        assertEquals("156x152", probe(Utils.m_strVideo).split(" ")[0]);
    }

    /**
     * All events share one timestamp. One move halfway and one at the end come before the up at
     * the end point, all in view pixels.
     */
    static void drag(CropImageView view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Firing IME_ACTION_DONE acts as the keyboard's done key, which is when the resize step
     * recomputes the other field, as the assertions below show.
     */
    void enter(int id, String text) {
        EditText field = view(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    @Test
    public void resizeKeepsOrFreesTheRatio() throws Exception {
        startWork(video("320x180", 1));
        // Two btn_next presses go from trim to crop to resize.
        click(R.id.btn_next);
        click(R.id.btn_next);
        assertTrue(current() instanceof ResizeFragment);
        // The defaults keep the 320:180 ratio with the height cut down: 300 * 180 / 320 = 168.75
        // gives 168.
        assertEquals("300", text(R.id.txtWidth));
        assertEquals("168", text(R.id.txtHeight));
        enter(R.id.txtWidth, "400");
        // 400 * 180 / 320 = 225 exactly.
        assertEquals("225", text(R.id.txtHeight));
        enter(R.id.txtHeight, "168");
        // From a height of 168, the width is 168 * 320 / 180 = 298.67, cut down to 298.
        assertEquals("298", text(R.id.txtWidth));
        ((CheckBox) view(R.id.checkBox)).setChecked(false);
        enter(R.id.txtWidth, "500");
        assertEquals("168", text(R.id.txtHeight));
        // an empty field reads as 0, and the step stays
        enter(R.id.txtHeight, "");
        click(R.id.lay_bottom);
        assertTrue(current() instanceof ResizeFragment);
        enter(R.id.txtHeight, "120");
        click(R.id.lay_bottom);
        // The accepted sizes go to GifFragment's static fields.
        assertTrue(current() instanceof GifFragment);
        assertEquals(500, GifFragment.m_nWidth);
        assertEquals(120, GifFragment.m_nHeight);
    }

    @Test
    public void gifOfTheRangeLandsInTheGallery() throws Exception {
        startWork(video("320x240", 4));
        // The resize step is skipped, so the GIF size is set by hand before GifFragment opens.
        GifFragment.m_nWidth = 160;
        GifFragment.m_nHeight = 120;
        activity.replaceFragment(new GifFragment(), 1, false);
        idle(10);
        // The same 2500..7500 seekbar pair as in the trim test is expected to give a 2 s GIF,
        // recorded as 00:00:02.000.
        prepareVideo(4000);
        ((GifFragment) current()).setRangeChangeListener(view(R.id.rangeSeekBar), 2500, 7500);
        // The job then runs under the Arabic default locale, as in the crop test.
        Locale.setDefault(new Locale("ar"));
        click(R.id.lay_bottom);
        // Success ends on the gallery, whose list shows the one new entry in Utils.m_gifs.
        waitFor(() -> current() instanceof GalleryFragment);
        assertEquals(1, Utils.m_gifs.size());
        assertEquals("00:00:02.000", Utils.m_gifs.get(0).strTime);
        assertEquals(1, ((ListView) view(R.id.listVieo)).getAdapter().getCount());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(Utils.m_gifs.get(0).strFile))) {
            reader.setInput(in);
            // getNumImages(true) reads the whole file to count frames. About 20 frames are
            // expected over the 2 s, give or take one.
            assertEquals(20, reader.getNumImages(true), 1);
            assertEquals(160, reader.getWidth(0));
            assertEquals(120, reader.getHeight(0));
        }
    }

    @Test
    public void timesAreWrittenAsFfmpegTakesThem() {
        // 3723004 ms is 1 h, 2 min, 3 s and 4 ms. Each part is zero-padded, hours to two digits
        // and milliseconds to three.
        assertEquals("01:02:03.004", Utils.getFomattedTime(3723004L));
        assertEquals("00:00:00.999", Utils.getFomattedTime(999));
    }

    @Test
    public void aFileThatIsNoVideoGoesBackToMain() throws Exception {
        // A text file with a video name: prepareFrame rejects it, and gotoWork then leaves the app
        // on MainFragment with a toast.
        File notVideo = new File("target/not-a-video.mp4");
        try (FileWriter writer = new FileWriter(notVideo)) {
            writer.write("text");
        }
        assertFalse(Utils.prepareFrame(notVideo.getAbsolutePath()));
        startWork(notVideo.getAbsolutePath());
        idle(10);
        assertTrue(current() instanceof MainFragment);
        assertEquals("There is problem in sound's codec.", ShadowToast.getTextOfLatestToast());
    }
}
