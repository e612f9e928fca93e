package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.content.res.AssetManager;

import com.zallarix.lib.io.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Copies a folder of the app's assets to a directory.
 */
public class FileCopyUtil {

    /** Copies the asset folder (or file) assetPath, with all it holds, into destDir. */
    public static boolean copyAssets(Context context, String assetPath, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] children = assets.list(assetPath);
            if (children == null || children.length == 0) {
                return FileUtil.copy(assets.open(assetPath), new File(destDir));
            }
            boolean ok = true;
            for (String child : children) {
                ok &= copyAssets(context, assetPath + "/" + child, destDir + File.separator + child);
            }
            return ok;
        } catch (IOException e) {
            DebugLog.Logger.error("FileCopyUtil, copyAssets " + assetPath + ": " + e.getMessage());
            return false;
        }
    }
}
