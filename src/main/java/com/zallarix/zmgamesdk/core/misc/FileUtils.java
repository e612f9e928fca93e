package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zallarix.zmgamesdk.ZMGameSDK;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's storage-directory registry. Each key names a directory under the SDK's root (the
 * app's external files directory, or its files directory when there is no external storage).
 * Keys starting with "U_" are per account, under USER/<account>/; the account is the one saved
 * last. A directory path given as a String ends in a separator, since callers append file names.
 */
public class FileUtils {
    private static final Map<String, String> DIRS = new HashMap<>();

    static {
        DIRS.put("CONFIG", "config");
        DIRS.put("LOG", "log");
        DIRS.put("CRASH_LOG", "crash");
        DIRS.put("MISC", "misc");
        DIRS.put("USER", "user");
        DIRS.put("LOG_DYMEDIASDK_LOG", "dymedia/log");
        DIRS.put("LOG_DYMEDIASDK_CRASH", "dymedia/crash");
        DIRS.put("A_BP_RECORD", "archive_record");
        DIRS.put("U_MISC", "misc");
        DIRS.put("U_AUDIO", "audio");
        DIRS.put("U_ARCHIVE", "archive");
    }

    private static Context context;
    private static File root;
    private static String account = "default";

    /**
     * Sets the root from the activity and creates every directory that is not per account.
     */
    public static synchronized void initDirectories(Context activity) {
        context = activity.getApplicationContext();
        File base = context.getExternalFilesDir(null);
        root = new File(base != null ? base : context.getFilesDir(), "zmgamesdk");
        for (String key : DIRS.keySet()) {
            if (!key.startsWith("U_")) {
                getDirectory(key, true);
            }
        }
    }

    private static synchronized File getRoot() {
        if (root == null) {
            initDirectories(ZMGameSDK.defaultSDK().getActivity());
        }
        return root;
    }

    /** The account whose "U_" directories are used from now on. */
    public static synchronized void saveAccount(String accountName) {
        account = accountName;
    }

    /**
     * The directory of key (of the current account for "U_" keys); null for an unknown key, or
     * when create is set and the directory cannot be made.
     */
    public static File getDirectory(String key, boolean create) {
        String sub = DIRS.get(key);
        if (sub == null) {
            DebugLog.Logger.warn("FileUtils, unknown dir key: " + key);
            return null;
        }
        File dir = key.startsWith("U_")
                ? new File(new File(new File(getRoot(), DIRS.get("USER")), account), sub)
                : new File(getRoot(), sub);
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** The directory path of key, created, ending in a separator; "" when it cannot be had. */
    public static String getDirectory(String key) {
        File dir = getDirectory(key, true);
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    /** The "U_" directory key of the given account, created, ending in a separator. */
    public static String getUserPath(String accountName, String key) {
        File dir = new File(new File(new File(getRoot(), DIRS.get("USER")), accountName), DIRS.get(key));
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The log directory, or null when it does not exist yet. */
    public static File getDefaultLogDir() {
        File dir = getDirectory("LOG", false);
        return dir != null && dir.isDirectory() ? dir : null;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** A file that is not empty, or a directory that holds something. */
    public static boolean isFileValid(String path) {
        if (!exists(path)) {
            return false;
        }
        File file = new File(path);
        String[] children = file.list();
        return file.isDirectory() ? children != null && children.length > 0 : file.length() > 0;
    }

    /** The newest modification time of the file, or of anything under the directory; null if absent. */
    public static Date getLastModifiedDate(String path) {
        if (!exists(path)) {
            return null;
        }
        return new Date(lastModified(new File(path)));
    }

    private static long lastModified(File file) {
        long time = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                time = Math.max(time, lastModified(child));
            }
        }
        return time;
    }

    /** Deletes the file, or the directory with all it holds; true when nothing is left there. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        clear(file);
        return !file.exists() || file.delete();
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /** Deletes what the directory holds and keeps the directory. */
    public static void clearDirectory(String path) {
        if (path != null) {
            clear(new File(path));
        }
    }

    /** An int meta-data value of the app's manifest; 0 when it is not set. */
    public static int readMetaInt(String metaKey) {
        try {
            Context ctx = context != null ? context : ZMGameSDK.defaultSDK().getActivity();
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? 0 : meta.getInt(metaKey, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
