/*
 * Lazily created, process-wide holder that persists one boolean per key in a private
 * SharedPreferences file; PermissionHelper uses permission group names as the keys.
 */
package com.zallarix.zmgamesdk.core.misc.permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在 SharedPreferences 中保存权限组的授予状态
 */

public class PermissionStore {
    SharedPreferences prefs;
    private volatile static PermissionStore instance;

    /**
     * Double-checked locking on a volatile field; only the first caller's context opens the file,
     * and contexts passed later are ignored.
     */
    public static PermissionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PermissionStore.class) {
                if (instance == null) {
                    instance = new PermissionStore(context);
                }
            }
        }
        return instance;
    }

    private PermissionStore(Context context) {
        this(context, "game_sdk_permission");
    }

    public PermissionStore(Context context, String storeName) {
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public boolean isGranted(String permission) {
        // Keys that were never written read as false.
        return prefs.getBoolean(permission, false);
    }

    public void setGranted(String permission, boolean granted) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permission, granted);
        // commit writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }

}
