/*
 * Gates SDK start-up on the external-storage write permission. A request returns at once, true
 * only after a recorded grant, and otherwise hands the prompt to PermissionRequester. A later
 * grant runs initLog and then starts ObbPathHelper and LogManager, while a denial shows a
 * non-cancelable dialog whose button repeats the request. The flag, the dialog and its activity
 * are static and shared process-wide.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.zallarix.zmgamesdk.obb.ObbPathHelper;
import com.zallarix.zmgamesdk.log.LogManager;
import com.tencent.mars.xlog.XLogManager;

import java.io.File;

public class StoragePermissionHelper {

    /**
     * Only initLog sets this, and nothing here clears it, so once it is set every request returns
     * true without prompting.
     */
    private static boolean storageGranted = false;
    private static AlertDialog deniedDialog;
    private static Activity deniedDialogActivity;

    public static boolean isStorageGranted() {
        return storageGranted;
    }

    public static boolean checkStoragePermission(@NonNull final Activity activity) {
        return requestStoragePermission(activity, activity.getResources().getString(R.string.zm_sdk_permission_storage));
    }

    /**
     * Returns false whenever a prompt is started, even if the user then grants. The grant shows
     * only through isStorageGranted after the callback.
     */
    public static boolean requestStoragePermission(@NonNull final Activity activity, String tips) {
        if (isStorageGranted()) return true;
        //storage permission
        String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionRequester.request(activity, storagePermissions, new PermissionController.PermissionCallback() {
            @Override
            public boolean checkPermissions(String[] permissions) {
                return false;
            }

            @Override
            public void onGranted() {
                // initLog runs first, so the grant flag and directories are set before OBB paths
                // and the log manager start.
                initLog(activity);
                ObbPathHelper.getInstance().init(activity);
                LogManager.getInstance().start(activity);
            }

            @Override
            public void onDenied() {
                showDeniedTips(activity);
            }
        }, null, activity.getResources().getString(R.string.zm_sdk_storage_go_setting_content));
        return false;
    }

    /**
     * A single dialog is bound to the activity passed in; a call from another activity builds a new
     * one, otherwise later calls reshow it unless it is already visible.
     */
    public static void showDeniedTips(final Activity activity) {

        DebugLog.Logger.debug("FileMgrChecker  showDeniedTips");

        if (null == deniedDialog || deniedDialogActivity != activity) {
            deniedDialogActivity = activity;
            deniedDialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.remind))
                    .setMessage(R.string.zm_sdk_rejuse_storage_permission)
                    .setCancelable(false)
                    .setPositiveButton(R.string.zm_sdk_confim,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Confirming asks for the permission again.
                                    requestStoragePermission(activity, null);
                                }
                            }
                    )
                    .show();
        } else {

            if (deniedDialog.isShowing()) {
                return;
            } else {
                deniedDialog.show();
                return;
            }
        }
    }

    public static void initLog(final Activity activity) {
        // The flag is set before the directories exist, and it stays set even if no LOG directory
        // is obtained.
        storageGranted = true;
        FileUtils.initDirectories(activity);
        File file = FileUtils.getDirectory("LOG", true);
        // Without a LOG directory, XLog is not initialised.
        if (file != null) {
            XLogManager.initXLog(true, file.getAbsolutePath(), "sdkLog");
            DebugLog.SimpleLogger.info("initXLog, path: " + file.getAbsolutePath());
        }
    }
}
