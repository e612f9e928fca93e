package com.tencent.hlyyb.downloader.save;

/**
 * Stand-in for the Tencent Halley downloader's DataSaver (vendor code no registry serves): what
 * SaveWorker's thread asks to write buffered download data to disk.
 */
public interface DataSaver {
    /** Returns true when more data waits, so the worker saves again at once. */
    boolean saveToDisk();
}
