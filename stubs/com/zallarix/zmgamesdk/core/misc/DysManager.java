package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;

import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;

/**
 * Stand-in for the vendor's DysManager (a session and native-library report SDK, not served by
 * any registry). getSoMd5s gives the MD5 of each native library the app ships; uploadLog writes
 * the report to the SDK log instead of sending it to the vendor's server.
 */
public class DysManager {
    private final Activity activity;

    public DysManager(Activity activity, int mode) {
        this.activity = activity;
    }

    /** "name:md5" for each .so file of the app's native library directory. */
    public String[] getSoMd5s() {
        String dir = activity == null ? null : activity.getApplicationInfo().nativeLibraryDir;
        File[] libs = dir == null ? null : new File(dir).listFiles();
        if (libs == null) {
            return new String[0];
        }
        String[] md5s = new String[libs.length];
        for (int i = 0; i < libs.length; i++) {
            md5s[i] = libs[i].getName() + ":" + Md5Utils.md5HexBytes(readAll(libs[i]));
        }
        return md5s;
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    public void uploadLog(String fileName, String data) {
        Logger.info("DysManager, report " + fileName + ": " + data);
    }
}
