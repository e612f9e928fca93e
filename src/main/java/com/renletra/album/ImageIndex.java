package com.renletra.album;

/**
 * The frame an emoticon shows, by its index: the still picture is its first frame.
 */
public class ImageIndex {
    public static int[] positions = {0};
}
