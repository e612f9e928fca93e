/*
 * Runs one runtime-permission check for an activity. checkPermission gathers the denied
 * permissions. If asking is still possible, it records their groups and requests them through a
 * headless PermissionsFragment, and results come back through onRequestPermissionsResult. If the
 * user has blocked asking, the callback's onNeverShow decides whether the settings dialog is
 * shown. The callback is kept in a field and cleared after its first outcome, so each check
 * answers at most once, and a new check replaces any pending callback. Build the object with the
 * host activity before calling checkPermission.
 */
package com.zallarix.channel.librarypermission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PermissionUtils {
    /**
     * Also used as the fragment tag, so every PermissionUtils on one activity shares one fragment.
     */
    static final String TAG = "PermissionUtils";

    PermissionsFragment mPermissionsFragment;
    private IPermissoinCallback mCallback;
    /**
     * Set to a value from 0 to 254 for each system request, small enough for a fragment request
     * code, and matched in onRequestPermissionsResult.
     */
    private int mRequestCode;

    public PermissionUtils(Activity host) {
        mPermissionsFragment = getPermissionsFragment(host);
    }

    /**
     * Reuses the fragment with this tag if one exists. executePendingTransactions attaches a new
     * fragment at once, so requestPermissions can run on it right away. commitAllowingStateLoss
     * avoids an exception when the activity has already saved its state.
     */
    private PermissionsFragment getPermissionsFragment(Activity host) {
        PermissionsFragment fragment = findPermissionsFragment(host);
        boolean isNewInstance = fragment == null;
        if (isNewInstance) {
            fragment = new PermissionsFragment();
            FragmentManager fragmentManager = host.getFragmentManager();
            fragmentManager
                .beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    private PermissionsFragment findPermissionsFragment(Activity host) {
        return (PermissionsFragment) host.getFragmentManager().findFragmentByTag(TAG);
    }


    public void checkPermission(Activity context, String[] permissions, String showDialogInfo, IPermissoinCallback callback) {
        mCallback = callback;
        String[] deniedPermissoin = getDeniedPermissiongs(context, permissions);
        // Below API 23 the denied list is null, so the check goes straight to onAllow.
        if (deniedPermissoin != null && deniedPermissoin.length > 0) {
            if (canShowSystemRequestPermission(context, deniedPermissoin)) {
                mRequestCode = new Random(System.currentTimeMillis()).nextInt(0xFF);
                // Groups are marked before the request. A later check can then treat "marked and
                // no rationale" as the user having blocked asking.
                PermissionHelper.setsPermissionGroup(context, deniedPermissoin);
                requestPermission(context, deniedPermissoin);
            } else {
                // Only a true return from onNeverShow stops the dialog; with no callback it is
                // always shown.
                if (!responseNeverShow(deniedPermissoin)) {//是否有人拦截默认为没有；
                    if (TextUtils.isEmpty(showDialogInfo)) {
                        showDialogInfo = "please open permission ";
                    }
                    PermissionHelper.showDialogToSetting(context, showDialogInfo);
                }

            }

        } else {
            responseAllow();
        }
    }

    /**
     * Returns null below API 23, otherwise the permissions not granted, in input order. A null
     * input gives an empty array.
     */
    public static String[] getDeniedPermissiongs(Context context, String[] permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        } else {
            List<String> denidPermissions = new ArrayList<>();
            if (permission != null) {
                for (String p : permission) {
                    if (!hasPermission(context, p)) {
                        denidPermissions.add(p);
                    }
                }
            }
            return denidPermissions.toArray(new String[0]);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission;
        // On Xiaomi devices at API 23 or higher, the app-op state is checked as well as the
        // runtime grant.
        if (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            hasPermission = hasSelfPermissionForXiaomi(context, permission);
        } else {
            hasPermission = (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
        }
        return hasPermission;
    }

    /**
     * A permission with no app-op counts as granted. Otherwise both the noteOp mode and
     * checkSelfPermission must allow it.
     */
    private static boolean hasSelfPermissionForXiaomi(Context context, String permission) {
        boolean hasSelfPermission = true;
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp != null) {
            int noteOp = AppOpsManagerCompat.noteOp(context, permissionToOp, android.os.Process.myUid(), context.getPackageName());
            if (noteOp != AppOpsManagerCompat.MODE_ALLOWED || PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                hasSelfPermission = false;
            }
        }
        return hasSelfPermission;
    }

    /**
     * Returns false at the first missing permission. An empty array gives true.
     */
    public static boolean hasPermission(Context context, String[] permission) {
        boolean hasPermision = false;
        for (String per : permission) {
            if (!hasPermission(context, per)) {
                return hasPermision;
            }
        }
        hasPermision = true;
        return hasPermision;
    }

    /**
     * False for an empty or null list. False also when any permission's group was requested before
     * and the system offers no rationale, the state the system reports after "don't ask again".
     * For example, CAMERA marked earlier with rationale false gives false. A group never marked
     * always passes.
     */
    public static boolean canShowSystemRequestPermission(Activity context, String[] permissoins) {

        if (permissoins == null || permissoins.length <= 0) {
            return false;
        }
        for (String permission : permissoins) {
            boolean neverAskAgain = PermissionHelper.hasPermissionRequest(context, permission) && (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission));
            if (neverAskAgain) {
                return false;
            }
        }
        return true;
    }


    private void requestPermission(Activity context, String[] deniedPermissoin) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(context, deniedPermissoin, mRequestCode);
        } else {
            // Registers this object under the code before asking, so the fragment can route the
            // matching result back here.
            mPermissionsFragment.addRequest(mRequestCode, this);
            mPermissionsFragment.requestPermissions(deniedPermissoin, mRequestCode);
        }
    }


    /**
     * Results carrying another request code are ignored. An empty grantResults counts as
     * denied.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == mRequestCode) {
            boolean allResultAllow = grantResults.length > 0;
            // Stops at the first non-granted entry, so one denial makes the whole request count as
            // denied.
            for (int value : grantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    allResultAllow = false;
                    break;
                }
            }
            if (allResultAllow){
                responseAllow();
            } else {
                responseDenied();
            }
        }
    }

    private void responseDenied() {
        if (mCallback != null) {
            mCallback.onDenied();
            // Clearing the callback keeps a repeated or late result from firing a second outcome.
            mCallback = null;
        }
    }

    private void responseAllow() {
        if (mCallback != null) {
            mCallback.onAllow();
            mCallback = null;
        }
    }

    private boolean responseNeverShow(String[] denied) {
        boolean handled = false;
        if (mCallback != null) {
            try {
                handled = mCallback.onNeverShow(denied);
            } finally {
                mCallback = null;
            }

        }
        return handled;
    }

}
