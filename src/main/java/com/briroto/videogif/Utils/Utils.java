/*
 * Holds the app's shared state in static fields and the file steps between video jobs. A job
 * writes to a temp path taken from getTempVideoName or getTempGifName, which first delete any old
 * temp file. saveTempVideo or saveTempGif then accept the output only if it is non-empty, renaming
 * it into place. Made GIFs are kept in m_gifs and rewritten to gifs.txt as tab-separated path and
 * time lines after each add or removal. initWorkspase reads that file back at start.
 */
package com.briroto.videogif.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.briroto.videogif.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The workspace shared by every step: the video being worked on, its still frame, the temp outputs
 * of the video jobs and the list of made GIFs, kept in gifs.txt for the next start.
 */
public class Utils {
    /**
     * Every path in this class is built under this fixed directory.
     */
    public static final String WORKSPACE = "/sdcard/VideoToGIF";
    static final String GIF_LIST = WORKSPACE + "/gifs.txt";
    // where the video jobs and GIFTask write before their output is kept
    static final File TEMP_VIDEO = new File(WORKSPACE, "temp.mp4");
    static final File TEMP_GIF = new File(WORKSPACE, "temp.gif");

    /**
     * The video the steps work on; saveTempVideo points it at video.mp4 in the workspace.
     */
    public static String m_strVideo = "";
    public static String m_strFrame = WORKSPACE + "/frame.jpg";
    public static ArrayList<GifInfo> m_videos = new ArrayList<>();
    public static ArrayList<GifInfo> m_gifs = new ArrayList<>();
    public static String m_keygalleryIndex = "gallery_index";

    /**
     * One made GIF: its file and the time length of the video range it was made from.
     */
    public static class GifInfo {
        public String strFile;
        public String strTime;

        GifInfo(String file, String time) {
            strFile = file;
            strTime = time;
        }
    }

    /**
     * Creates the workspace if missing and loads the GIFs listed there whose files still exist.
     */
    public static void initWorkspase() {
        new File(WORKSPACE).mkdirs();
        m_gifs.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(GIF_LIST))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines without exactly two tab-separated parts, or whose file is gone, are
                // skipped. The list file is not rewritten here, so those lines stay in gifs.txt
                // until the next save.
                if (parts.length == 2 && new File(parts[0]).exists()) {
                    m_gifs.add(new GifInfo(parts[0], parts[1]));
                }
            }
        } catch (IOException e) {
            // no GIF made yet
        }
    }

    static void saveGifList() {
        // Rewrites the whole file from m_gifs each time; an error is printed and not reported to
        // the caller.
        try (FileWriter writer = new FileWriter(GIF_LIST)) {
            for (GifInfo info : m_gifs) {
                writer.write(info.strFile + "\t" + info.strTime + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one still frame of the video to m_strFrame; true only when a fresh frame is there.
     */
    public static boolean prepareFrame(String strVideo) {
        File frame = new File(m_strFrame);
        // Deleting first means a failed extraction leaves no file, so an older frame cannot pass
        // the length check.
        frame.delete();
        MainActivity.VideoThumb(strVideo, m_strFrame);
        return frame.length() > 0;
    }

    /**
     * Where trim and crop write. A stale output is removed, so only this job's output counts.
     */
    public static String getTempVideoName() {
        TEMP_VIDEO.delete();
        return TEMP_VIDEO.getPath();
    }

    /**
     * Makes the temp output the working video; false when the job wrote nothing.
     */
    public static boolean saveTempVideo() {
        File video = new File(WORKSPACE, "video.mp4");
        // length() is 0 for a missing file, so a job that wrote nothing fails here. A failed
        // rename also gives false, and either way m_strVideo stays as it was.
        if (TEMP_VIDEO.length() == 0 || !TEMP_VIDEO.renameTo(video)) return false;
        m_strVideo = video.getPath();
        return true;
    }

    public static String getTempGifName() {
        TEMP_GIF.delete();
        return TEMP_GIF.getPath();
    }

    /**
     * Moves the temp GIF into the gallery under a new name; false when there is no GIF to move.
     */
    public static boolean saveTempGif(String strTimeLength) {
        // Each GIF is named from the current time in milliseconds; the new entry goes last in
        // m_gifs and the list file is rewritten at once.
        File gif = new File(WORKSPACE, "gif" + System.currentTimeMillis() + ".gif");
        if (TEMP_GIF.length() == 0 || !TEMP_GIF.renameTo(gif)) return false;
        m_gifs.add(new GifInfo(gif.getPath(), strTimeLength));
        saveGifList();
        return true;
    }

    /**
     * Milliseconds as HH:MM:SS.mmm, the form the labels show and ffmpeg takes.
     */
    public static String getFomattedTime(long ms) {
        // 3723004 ms gives 01:02:03.004: 1 hour, 62 minutes mod 60 = 2, 3723 seconds mod 60 = 3,
        // and 4 ms. Hours do not wrap, so 100 hours prints as 100.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    public static void RemoveInfo(int position, ArrayList<GifInfo> list) {
        // The removed entry's file is deleted, but saveGifList always writes m_gifs, so the list
        // file follows removals from that list.
        new File(list.remove(position).strFile).delete();
        saveGifList();
    }

    public static void shareGif(int position) {
        // MainActivity's static instance is the context, so it must exist when a share is made.
        Context context = MainActivity.m_instance;
        // FileProvider turns the file into a content Uri under the authority of the package name
        // plus .provider, so the receiving app reads the GIF through that provider instead of by
        // path.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                new File(m_gifs.get(position).strFile));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets whichever app is picked in the chooser read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share GIF"));
    }

    /**
     * 0 for text that is no number.
     */
    public static int StringToInt(String str) {
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42, while "4.2" gives 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String IntToString(int n) {
        return String.valueOf(n);
    }
}
