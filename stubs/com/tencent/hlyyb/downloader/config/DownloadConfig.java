package com.tencent.hlyyb.downloader.config;

/**
 * Stand-in for the Tencent Halley downloader's DownloadConfig (vendor code no registry serves):
 * only the setting SaveWorker reads.
 */
public class DownloadConfig {
    /** Milliseconds between two saves of the download buffer. */
    public static int saveInterval = 1000;
}
