/*
 * Maps Android permission names to permission-group keys, stores a "requested" flag per group in
 * shared preferences, and shows a dialog that leads to this app's system settings page.
 * PermissionUtils calls setsPermissionGroup just before it asks for permissions. Later, through
 * hasPermissionRequest, it tells a first request apart from one the user has blocked. The dialog
 * is posted to the main looper, so callers may be on any thread.
 */
package com.zallarix.channel.librarypermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class PermissionHelper {
    /*权限组*/
    private static String[] sPermissionGroup = new String[]{
        "android.permission-group.CALENDAR",
        "android.permission-group.CONTACTS",
        "android.permission-group.LOCATION",
        "android.permission-group.SENSORS",
        "android.permission-group.SMS",
        "android.permission-group.STORAGE"
    };

    /**
     * Returns a group name used as a preference key. For example,
     * "android.permission.WRITE_EXTERNAL_STORAGE" gives suffix "STORAGE", which matches
     * "android.permission-group.STORAGE". A name with no underscore, such as
     * "android.permission.CAMERA", keeps the whole string as its suffix, matches nothing and falls
     * through to the switches. A null permission throws.
     */
    public static String getPermissonGroup(String permission) {
        String permissionSuffix = permission.substring(permission.lastIndexOf('_') + 1);

        for (String group : sPermissionGroup) {
            String groupSuffix = group.substring(group.lastIndexOf('.') + 1);
            if (permissionSuffix.equals(groupSuffix)) {
                return group;
            }
        }

        // Two passes: the first switch picks an index for the permissions whose suffix fails, for
        // example READ_PHONE_STATE with suffix "STATE", and the second switch turns the index into
        // a group. Index -1 leaves the name as it is.
        int groupIndex = -1;
        switch (permission) {
            case "android.permission.CAMERA":
                groupIndex = 0;
                break;
            case "android.permission.GET_ACCOUNTS":
                groupIndex = 1;
                break;
            case "android.permission.RECORD_AUDIO":
                groupIndex = 2;
                break;
            case "android.permission.READ_PHONE_STATE":
                groupIndex = 3;
                break;
            case "android.permission.CALL_PHONE":
                groupIndex = 4;
                break;
            case "android.permission.READ_CALL_LOG":
                groupIndex = 5;
                break;
            case "android.permission.WRITE_CALL_LOG":
                groupIndex = 6;
                break;
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                groupIndex = 7;
                break;
            case "android.permission.USE_SIP":
                groupIndex = 8;
                break;
            case "android.permission.PROCESS_OUTGOING_CALLS":
                groupIndex = 9;
                break;
            case "android.permission.RECEIVE_WAP_PUSH":
                groupIndex = 10;
                break;
            case "android.permission.RECEIVE_MMS":
                groupIndex = 11;
                break;
            case "android.permission.READ_CELL_BROADCASTS":
                groupIndex = 12;
                break;
            default:
                break;
        }
        switch (groupIndex) {
            case 0:
                permission = "android.permission-group.CAMERA";
                break;
            case 1:
                permission = "android.permission-group.CONTACTS";
                break;
            case 2:
                permission = "android.permission-group.MICROPHONE";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                permission = "android.permission-group.PHONE";
                break;
            case 10:
            case 11:
            case 12:
                permission = "android.permission-group.SMS";
                break;
            default:
                break;
        }




        // Permissions that are neither matched nor listed come back unchanged, so each becomes its
        // own key.
        return permission;
    }

    /**
     * Reads the flag that setsPermissionGroup stores under the same group key, so any permission
     * in a requested group reports true, for example GET_ACCOUNTS after READ_CONTACTS.
     */
    public static boolean hasPermissionRequest(Context activity, String permission) {
        String key = getPermissonGroup(permission);
        return SharedPreferenceHelper.getInstance(activity).getBoolean(key);
    }

    /**
     * Flags are stored per group, not per permission, and once set they are only ever set to true
     * here. A null array throws.
     */
    public static void setsPermissionGroup(Context context, String[] permission) {
        for (String per : permission) {
            String key = getPermissonGroup(per);
            SharedPreferenceHelper.getInstance(context).putBoolean(key, true);

        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it, so the user must press one of the two
     * buttons. The negative button only closes it. The context must be able to show a dialog, such
     * as an Activity.
     */
    public static void showDialogToSetting(final Context context, final String text) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        rounteToSetting(context);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).setMessage(text).show();
            }
        });


    }

    /**
     * NEW_TASK lets a non-activity context start the page. NO_HISTORY and EXCLUDE_FROM_RECENTS
     * keep the settings screen out of the back stack and the recents list once the user leaves it.
     */
    public static void rounteToSetting(Context context) {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);


    }
}
