/*
 * Checks the gallery end to end on a started app. openGallery makes real GIFs with ffmpeg at the
 * temp path and saves each through Utils.saveTempGif with time 00:00:0i.000. It then opens the
 * gallery from the main screen, and tapRow clicks a list row as a user would. The tests cover
 * opening the player and saving a copy to /sdcard/GifMaker, sharing through the content provider,
 * deleting only after a confirm, and reloading gifs.txt on restart without entries whose file is
 * gone.
 */
package com.briroto.videogif;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.briroto.videogif.Fragment.GalleryFragment;
import com.briroto.videogif.Fragment.PlayerGifFragment;
import com.briroto.videogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's browse, share and delete modes, the player and the list kept across starts.
 */
public class GalleryTest extends AppTestBase {

    /** Makes GIFs as GIFTask leaves them, saves them to the gallery and opens it from Main. */
    void openGallery(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // A 0.3 s clip at 10 fps gives a three-frame GIF; getTempGifName also removes any
            // earlier temp GIF.
            run("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10",
                    "-t", "0.3", Utils.getTempGifName());
            assertTrue(Utils.saveTempGif("00:00:0" + i + ".000"));
            // Saved GIFs are named from the millisecond clock, and the pause keeps two saves from
            // sharing a name.
            Thread.sleep(2);
        }
        click(R.id.btn_list);
        assertTrue(current() instanceof GalleryFragment);
    }

    void tapRow(int position) {
        ListView list = view(R.id.listVieo);
        // Calls the list's item-click listener with no row view, using the position as the id as
        // well.
        list.performItemClick(null, position, position);
        idle(10);
    }

    @Test
    public void browseOpensThePlayerWhoseFirstSaveSaves() throws Exception {
        // Starts true so the checks below can show the player used up the banner chance.
        PlayerGifFragment.canShowBanner = true;
        openGallery(2);
        // The test relies on row 1 showing entry 1 of m_gifs.
        String gif = Utils.m_gifs.get(1).strFile;
        tapRow(1);
        assertTrue(current() instanceof PlayerGifFragment);
        // The player shows the GIF through HTML loaded into a WebView, so the file path must
        // appear in that data.
        assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(gif));
        // the banner was asked for and, with no ad, stays hidden
        assertFalse(PlayerGifFragment.canShowBanner);
        assertEquals(View.GONE, view(R.id.ll_bannerAd).getVisibility());
        // launch removed this folder; it appears only after a save.
        assertFalse(new File("/sdcard/GifMaker").exists());
        click(R.id.btn_save);
        File[] saved = new File("/sdcard/GifMaker").listFiles();
        // The first save creates the folder with exactly one copy in it.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(gif).toPath()), Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));
    }

    @Test
    public void shareSendsTheGifThroughTheProvider() throws Exception {
        openGallery(1);
        // Share mode shows a cancel button and makes a row tap share the GIF instead of opening
        // it.
        click(R.id.btn_share);
        assertEquals(View.VISIBLE, view(R.id.btn_cancel).getVisibility());
        tapRow(0);
        // Utils.shareGif wraps the send intent in a chooser, so the started intent is
        // ACTION_CHOOSER with the send intent inside.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus .provider, as Utils.shareGif builds it; the path
        // ends in the file name under the provider's gifs segment.
        assertEquals("content://com.briroto.videogif.provider/gifs/"
                + new File(Utils.m_gifs.get(0).strFile).getName(), uri.toString());
    }

    void answer(int button) {
        // The confirm dialog opened by the last tapRow in delete mode.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(10);
        // Either button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        openGallery(2);
        String first = Utils.m_gifs.get(0).strFile;
        click(R.id.btn_remove);
        tapRow(0);
        // Negative keeps both rows and the file; only the positive answer below removes the row
        // and deletes its file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, ((ListView) view(R.id.listVieo)).getAdapter().getCount());
        tapRow(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((ListView) view(R.id.listVieo)).getAdapter().getCount());
        assertFalse(new File(first).exists());
        // cancel goes back to browsing
        click(R.id.btn_cancel);
        tapRow(0);
        assertTrue(current() instanceof PlayerGifFragment);
    }

    @Test
    public void theListSurvivesARestart() throws Exception {
        openGallery(2);
        String kept = Utils.m_gifs.get(1).strFile;
        // Deleted behind the app's back while gifs.txt still lists it.
        assertTrue(new File(Utils.m_gifs.get(0).strFile).delete());
        // The test relies on a new MainActivity reloading m_gifs from gifs.txt and skipping the
        // entry whose file is gone.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, Utils.m_gifs.size());
        assertEquals(kept, Utils.m_gifs.get(0).strFile);
        // The kept entry was the second save, i = 1, hence 00:00:01.000.
        assertEquals("00:00:01.000", Utils.m_gifs.get(0).strTime);
    }
}
