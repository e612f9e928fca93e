/*
 * Holds helpers and shared state for the archive screens: size formatting, the record and SDK
 * archive paths, and the archive file names of the logged-in user. The single instance registers
 * itself as an account callback when it is built. So init or getInstance must run before a login
 * for onLogin to refill archiveFileNames. Logout and close leave the list as it is.
 */
package com.zallarix.zmgamesdk.archive.ui2;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchiveConfig implements AccountDispatcher.GameEventListener {
    /**
     * Collections.synchronizedList synchronizes each single call on its own. In this class only
     * onLogin fills the list.
     */
    public static List<String> archiveFileNames = Collections.synchronizedList(new ArrayList());
    private static ArchiveConfig instance;

    /**
     * Bytes are first turned into whole kilobytes by integer division, so the megabyte figure
     * ignores the leftover bytes. Both the M and K results are cut down, not rounded, to one
     * decimal, and a zero decimal is dropped. Example: 2,000,000 gives 1953 KB, and 1953/1024 =
     * 1.907, so the result is "1.9M". 1536 gives "1.5K", while 1023 and any negative size fall
     * through to "<n>B".
     */
    public static String formatSize(long j) {
        double d = ((double) (j / 1024)) / 1024.0d;
        if (d >= 1.0d) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            return decimalFormat.format(d) + "M";
        }
        d = ((double) j) / 1024.0d;
        if (d >= 1.0d) {
            DecimalFormat decimalFormat2 = new DecimalFormat("#.#");
            decimalFormat2.setRoundingMode(RoundingMode.DOWN);
            return decimalFormat2.format(d) + "K";
        }
        return j + "B";
    }

    public static String getBpRecordPath() {
        File file = FileUtils.getDirectory("A_BP_RECORD", true);
        // Gives an empty string rather than null when the directory lookup returns null.
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Returns 0 for a null or empty path and when getOrCreateFile yields null, which is also
     * logged. Otherwise it returns File.length(), which is itself 0 for a path that has no file.
     */
    public static long getLocalZipFileSize(String str) {
        long j = 0;
        if (!TextUtils.isEmpty(str)) {
            File orCreateFile = FileUtils2.getOrCreateFile(str);
            if (orCreateFile == null) {
                DebugLog.log("archive getLocalZipFileSize file == null");
                Logger.error("archive getLocalZipFileSize file == null");
            } else {
                j = orCreateFile.length();
            }
        }
        return j;
    }

    public static String getArchivePathForSdk() {
        DebugLog.log("archive getArchivePathForSdk SDKConfig.ARCHIVE_PATH =" + SDKConfig.archivePath);
        // The directory is only prepared when debug logging is on
        if (DebugLog.enabled && !TextUtils.isEmpty(SDKConfig.archivePath)) {
            FileUtils2.getOrCreateDirectory(SDKConfig.archivePath);
        }
        // The value is returned as SDKConfig holds it, whether or not the directory was prepared,
        // so callers may get null or an empty string.
        return SDKConfig.archivePath;
    }

    public static void init() {
        getInstance();
    }

    public static ArchiveConfig getInstance() {
        // The instance is created on the first call, and later calls return the same object while
        // the field is set.
        if (instance == null) {
            instance = new ArchiveConfig();
        }
        return instance;
    }

    public ArchiveConfig() {
        // Registering here is what makes onLogin run for this object.
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {
        Logger.debug("ArchiveConfig onLogin uid =" + SDKCore.getInstance().getConfigStore().uid);
        // The list is cleared first so a previous user's names are replaced, not kept. Example:
        // uid 42 and projectId 7 give an_42_7.zip, an_42_7_1.zip and an_42_7_2.zip.
        archiveFileNames.clear();
        // Archive file names of the logged-in user: an_<uid>_<projectId>[_1|_2].zip
        String prefix = "an_" + SDKCore.getInstance().getConfigStore().uid + "_" + SDKConfig.projectId;
        archiveFileNames.add(prefix + ".zip");
        archiveFileNames.add(prefix + "_1.zip");
        archiveFileNames.add(prefix + "_2.zip");
    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {
    }
}
