/*
 * A single method that receives whether the job succeeded and its output string.
 */
package com.briroto.videogif.Utils;

/**
 * Told by MainActivity when a video job started with ProcessVideo has finished.
 */
public interface FFMpegCallback {
    void FFMpegCompleted(boolean bSuccess, String output);
}
