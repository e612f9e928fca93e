package com.zallarix.cc.uploadloglib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zallarix.cc.uploadloglib.scheduler.work.NetworkUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;

import java.io.File;

/**
 * Log files and folders of a project, under the SDK's "LOG" directory.
 */
public class LogFileHelper {

    /**
     * The log file "name.log" in the LOG directory; null when that directory is unknown.
     */
    public static File getLogFile(String name) {
        String dir = FileUtils.getDirectory("LOG");
        return TextUtils.isEmpty(dir) ? null : new File(dir, name + ".log");
    }

    /**
     * Where a project's upload archives are built: "LOG/<project>_upload".
     */
    public static File getUploadDir(String project) {
        String dir = FileUtils.getDirectory("LOG");
        return new File(TextUtils.isEmpty(dir) ? System.getProperty("java.io.tmpdir") : dir, project + "_upload");
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The file or folder at path; null when the path is empty or nothing is there.
     */
    public static File toFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }
}
