/*
 * Lists each directory without creating it, sorts by modification time and deletes from the ninth
 * entry on; a missing directory, or one holding eight or fewer entries, is left alone.
 */
package com.zallarix.zmgamesdk.core.misc;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the SDK's log and crash directories small.
 */
public class LogUtils {
    private static final int KEEP_COUNT = 8;

    /** Deletes all but the newest eight files of each log directory. */
    public static void cleanUp() {
        for (String key : new String[]{"LOG", "CRASH_LOG"}) {
            File dir = FileUtils.getDirectory(key, false);
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null || files.length <= KEEP_COUNT) {
                continue;
            }
            // Newest first, so indexes 0 to 7 are kept: with 11 entries, indexes 8, 9 and 10 are
            // deleted, a subdirectory with all it holds.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (int i = KEEP_COUNT; i < files.length; i++) {
                DebugLog.Logger.debug("LogUtils, cleanUp, delete " + files[i].getName());
                FileUtils.delete(files[i].getAbsolutePath());
            }
        }
    }
}
