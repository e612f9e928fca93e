/*
 * Maps Android permission names to permission groups, records granted groups in PermissionStore,
 * and sends the user to the app's system settings page when a permission was refused.
 * showDialogToSetting shows a non-cancelable dialog on the main thread; its settings button opens
 * the settings page, parks the permissions, callback and dialog in static fields, and registers a
 * lifecycle listener. On the next resume the listener re-checks through
 * PermissionController.hasPermissions and, once that reports true, calls onGranted, clears the
 * parked state and dismisses the dialog. The cancel button calls onDenied, and exits the process
 * first when any requested permission belongs to the storage group.
 */
package com.zallarix.zmgamesdk.core.misc.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

public class PermissionHelper {
    /**
     * Checks by group, so once any permission of a group was marked granted, every permission
     * mapping to that group reports granted; for example READ_CONTACTS and GET_ACCOUNTS both map
     * to the contacts group.
     */
    protected static boolean hasPermission(Context context, String permission) {
        String permissionGroup = toPermissionGroup(permission);
        return PermissionStore.getInstance(context).isGranted(permissionGroup);
    }

    /**
     * Writes one true flag per permission's group; several permissions from one group all write
     * the same key.
     */
    protected static void markGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            String permissionGroup = toPermissionGroup(permission);
            DebugLog.debug("setsPermissionGroup : " + permissionGroup);
            PermissionStore.getInstance(context).setGranted(permissionGroup, true);
        }
    }
    // region 从设置页返回后检查权限
    private static String[] pendingPermissions;
    /**
     * Together with pendingPermissions and pendingCallback, holds the single outstanding settings
     * round-trip for the whole process; a newer call to waitForSettingsReturn overwrites the older
     * one.
     */
    private static AlertDialog settingsDialog;
    private static PermissionController.PermissionCallback pendingCallback;
    /**
     * Acts only on resume, and only while both pendingPermissions and pendingCallback are set, so
     * once the state is cleared later resumes do nothing.
     */
    private static ActivityLifecycle.LifecycleListener lifecycleListener = new ActivityLifecycle.LifecycleListener() {

        @Override
        public void onResume2() {
            DebugLog.debug("PermissionHelper onResume ");
            if (pendingPermissions != null && pendingCallback != null) {
                DebugLog.debug("onResume for no null " + pendingPermissions[0]);
                // If the permissions are still missing, nothing is cleared and the dialog stays
                // up, so the user can press the settings button again.
                if (PermissionController.hasPermissions(ZMGameSDK.defaultSDK().getActivity(), pendingPermissions)) {
                    DebugLog.debug("onResume for hasPermissions " + pendingPermissions[0]);
                    pendingCallback.onGranted();
                    // 清空状态
                    pendingPermissions = null;
                    pendingCallback = null;
                    // The dialog is closed here, after onGranted, because the settings button's
                    // own listener does not dismiss it.
                    if (settingsDialog != null) {
                        DebugLog.debug("dismiss dialog for ");
                        settingsDialog.dismiss();
                    }
                    settingsDialog = null;
                }
            }
        }

        @Override
        public void onReStart2() {

        }

        @Override
        public void onPause2() {

        }

        @Override
        public boolean onKeyDown2(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void onActivityResult2(int requestCode, int resultCode, Intent intent) {

        }

        @Override
        public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        }

        @Override
        public boolean dispatchTouchEvent2(MotionEvent ev) {
            return false;
        }
    };

    /**
     * Called by the settings button right after openAppSettings, so the next resume, when the user
     * comes back from settings, triggers the re-check in lifecycleListener.
     */
    public static void waitForSettingsReturn(String[] permissions, PermissionController.PermissionCallback callback, AlertDialog dialog) {
        // 从设置页返回时在 onResume 中检查权限
        PermissionHelper.pendingPermissions = permissions;
        PermissionHelper.pendingCallback = callback;
        PermissionHelper.settingsDialog = dialog;
        ZMGameSDK.defaultSDK().getLifecycle().register(PermissionHelper.lifecycleListener);

    }
    // endregion

    /**
     * 可在任意线程调用，对话框在主线程显示
     */
    public static synchronized void showDialogToSetting(final Context context, final String[] permissions, final PermissionController.PermissionCallback callback, String message) {
        // permissions must hold at least one element, since index 0 is read for logging here and
        // in the resume listener.
        DebugLog.debug("showDialogToSetting for " + permissions[0]);
        // The method lock covers only the posting; the dialog is built and shown later on the main
        // thread, which Android UI work requires.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) stops back presses and outside touches from closing it,
                // leaving the two buttons as the only way out.
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.remind)
                        .setPositiveButton(R.string.zm_sdk_go_setting, null)
                        .setNegativeButton(R.string.zm_sdk_cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                //缺少存储权限时点击取消退出游戏
                                if (containsStorageGroup(permissions)) {
                                    // System.exit(0) ends the process, so onDenied below is never
                                    // reached when storage was requested.
                                    System.exit(0);
                                }
                                // Clears the parked state only if it belongs to this dialog's
                                // callback, so a later request waiting on its own callback is not
                                // wiped.
                                if (PermissionHelper.pendingCallback == callback) {
                                    PermissionHelper.pendingPermissions = null;
                                    PermissionHelper.pendingCallback = null;
                                    PermissionHelper.settingsDialog = null;
                                }
                                callback.onDenied();
                            }
                        })
                        .setCancelable(false)
                        .setMessage(message)
                        .show();
                DebugLog.debug("real showDialogToSetting for " + permissions[0]);
                // The listener is set on the button view after show(), because getButton returns
                // null before the dialog is shown; a listener attached this way bypasses
                // AlertDialog's automatic dismiss, so the dialog stays open while the user is in
                // settings.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings(context);
                        PermissionHelper.waitForSettingsReturn(permissions, callback, dialog);
                    }
                });
            }
        });

    }

    /**
     * True when any entry maps to the storage group; the loop does not stop at the first match.
     */
    private static boolean containsStorageGroup(String[] permission) {
        boolean flag = false;
        for (String per : permission) {
            String group = toPermissionGroup(per);
            switch (group){
                case Manifest.permission_group.STORAGE:
                    flag = true;
                    break;
            }
        }
        return flag;
    }

    public static void openAppSettings(Context context) {
        // The action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
        // package: URI picks this app's own details page.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required when context is not an Activity; NO_HISTORY drops the settings
        // screen from the back stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it
        // out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Groups whose last dot-separated segment equals the last underscore-separated segment of
     * their member permissions, which is what the first pass of toPermissionGroup matches on.
     */
    private static String[] permissionGroups = {
            Manifest.permission_group.CALENDAR, //	CALENDAR
            Manifest.permission_group.CONTACTS, //	CONTACTS
            Manifest.permission_group.LOCATION, //	LOCATION
            Manifest.permission_group.SENSORS, //	SENSORS
            Manifest.permission_group.SMS,//	SMS
            Manifest.permission_group.STORAGE	//STORAGE
    };

    /**
     * 把权限名转换为所属的权限组，找不到对应的组时返回原权限名
     */
    public static String toPermissionGroup(String permission){
        // 先查找字符串相同的
        String shotPer = permission.substring(permission.lastIndexOf('_')+1);
        // shotPer is the text after the last underscore, or the whole name when there is none.
        // Example: WRITE_EXTERNAL_STORAGE gives STORAGE and matches the storage group; CAMERA has
        // no underscore, so the full name matches nothing and falls through to the switch.
        for (String per : permissionGroups) {
            String shotGroup = per.substring(per.lastIndexOf('.')+1);
            //判断名字是否一样 例如 permission: android.permission.JOB_SCHEDULER 的 JOB_SCHEDULER 是否与 permissionGroup: android.permission-group.SMS的 SMS 相同
            if(shotPer.equals(shotGroup)){
                return per;
            }
        }
        // 名字对不上的按单个权限映射
        switch (permission) {
            case Manifest.permission.CAMERA:
                return Manifest.permission_group.CAMERA;
            case Manifest.permission.GET_ACCOUNTS:
                return Manifest.permission_group.CONTACTS;
            case Manifest.permission.RECORD_AUDIO:
                return Manifest.permission_group.MICROPHONE;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return Manifest.permission_group.PHONE;
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
            case "android.permission.READ_CELL_BROADCASTS":
                return Manifest.permission_group.SMS;
            default:
                // Unknown permissions come back unchanged, so PermissionStore keys them by their
                // own name.
                return permission;
        }
    }

}
