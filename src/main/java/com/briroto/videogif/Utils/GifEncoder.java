/*
 * Wraps com.squareup.gifencoder in a start, addFrame, finish sequence. Settings must be made
 * before the first addFrame, because that call creates the underlying encoder with the repeat
 * count. The same call fixes the frame delay and palette method for every later frame. Each frame
 * is copied into an int array of ARGB pixels and handed over with those shared options.
 */
package com.briroto.videogif.Utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Encodes Bitmaps into an animated GIF, handing the work on to com.squareup.gifencoder. The GIF
 * takes the first frame's size.
 */
public class GifEncoder {
    int m_nRepeat;
    float m_fFrameRate = 10;
    int m_nQuality = 10;
    OutputStream m_out;
    com.squareup.gifencoder.GifEncoder m_encoder;
    ImageOptions m_options;

    /**
     * How often the GIF plays again; 0 loops for ever.
     */
    public void setRepeat(int repeat) {
        m_nRepeat = repeat;
    }

    public void setFrameRate(float fps) {
        m_fFrameRate = fps;
    }

    /**
     * As in the classic encoders, 10 is the default and lower is better: below 10 the palette is
     * found by k-means, otherwise by the faster median cut.
     */
    public void setQuality(int quality) {
        m_nQuality = quality;
    }

    public boolean start(OutputStream out) {
        m_out = out;
        // Clearing the encoder lets the same object begin a new GIF, sized by its next first
        // frame.
        m_encoder = null;
        return out != null;
    }

    public boolean addFrame(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            if (m_encoder == null) {
                m_encoder = new com.squareup.gifencoder.GifEncoder(m_out, width, height, m_nRepeat);
                // The delay comes from float division: 10 fps gives 100 ms and 15 fps gives
                // round(66.67) = 67 ms.
                m_options = new ImageOptions()
                        .setDelay(Math.round(1000 / m_fFrameRate), TimeUnit.MILLISECONDS)
                        .setColorQuantizer(m_nQuality < 10 ? KMeansQuantizer.INSTANCE : MedianCutQuantizer.INSTANCE);
            }
            // getPixels fills width times height ARGB values row by row with stride width; a 64x48
            // frame gives 3072 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            m_encoder.addImage(pixels, width, m_options);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the GIF's trailer. With no frame added nothing is written.
     */
    public boolean finish() {
        if (m_encoder == null) return false;
        // An I/O error while writing the trailer is printed and also gives false.
        try {
            m_encoder.finishEncoding();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
