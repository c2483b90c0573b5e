/*
 * Int constants naming the kind of job; the values are only meant to be distinct from one another.
 */
package com.briroto.videogif.Utils;

/**
 * The kinds of video job MainActivity.ProcessVideo runs.
 */
public class ComType {
    public static final int TYPE_CROP = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_TRIM = 3;
    public static final int TYPE_THUMB = 4;
}
