/*
 * Merges concurrent permission requests. request keys each call by its sorted permission names and
 * queues the callback under that key in a shared table. Only the first caller for a key starts a
 * PermissionController. When the controller reports, notifyGranted or notifyDenied removes the
 * whole queue and calls every waiting callback. checkPermissions queries go to the queued
 * callbacks in order until one accepts. requestWithSettingsDialog wraps a callback so that a
 * denial offers a close-or-retry dialog; requestCameraPermission builds on it.
 */
package com.zallarix.zmgamesdk.core.misc.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class PermissionRequester {
    /**
     * A key present here means a request for that permission set is in flight. The get-then-put in
     * request is wrapped in an explicit lock on this table so it stays atomic.
     */
    private static final Hashtable<String, List<PermissionController.PermissionCallback>> callbacks = new Hashtable<>();

    public static boolean requestCameraPermission(Activity activity) {
        // Returns whether the camera permission was already held. When it was not, the method
        // starts a request with empty callbacks and still returns false, so callers must check
        // again later.
        boolean hasCameraPermission = PermissionController.hasPermissions(activity, new String[]{Manifest.permission.CAMERA});
        if(!hasCameraPermission){
            // Resources, dialogs and the request use the SDK's current activity; the activity
            // argument serves only the check above.
            String des = ZMGameSDK.defaultSDK().getActivity().getResources().getString(R.string.zm_sdk_storage_go_setting_content);
            String reject = ZMGameSDK.defaultSDK().getActivity().getResources().getString(R.string.zm_sdk_reject_permission_camera);
            PermissionRequester.requestWithSettingsDialog(ZMGameSDK.defaultSDK().getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionController.PermissionCallback() {
                @Override
                public boolean checkPermissions(String[] permissions) {
                    return false;
                }

                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied() {

                }
            }, ZMGameSDK.defaultSDK().getActivity().getResources().getString(R.string.zm_sdk_permission_camera), des, reject);
        }
        return hasCameraPermission;
    }

    /**
     * callback must be non-null, since the wrapper below calls it without a check.
     */
    public static void requestWithSettingsDialog(final Activity activity, final String[] permissions, final PermissionController.PermissionCallback callback, String rationaleStr, final String settingText, final String rejectMessage){
        PermissionRequester.request(activity, permissions, new PermissionController.PermissionCallback() {

            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                //取消授权
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.zm_sdk_uncheck_permission_title));
                builder.setMessage(rejectMessage);
                // Not cancelable, so one of the two buttons always settles the outcome.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.zm_sdk_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDenied();
                    }
                });
                builder.setPositiveButton(R.string.zm_sdk_open_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestWithSettingsDialog(activity, permissions, callback, null, settingText, rejectMessage);
                    }
                });
                builder.show();
            }

            @Override
            public boolean checkPermissions(String[] permissions) {
                return callback.checkPermissions(permissions);
            }
        }, rationaleStr, settingText);
    }

    public static void request(Activity activity, final String[] permissions, PermissionController.PermissionCallback callback, String rationaleStr, String settingStr){
        Logger.info("PermissionControllers, checkPermission, " + JsonBuilder.toJson((Object[]) permissions));
        final String key = permissionKey(permissions);
        boolean needRequest = false;
        // Lookup and insert share one lock. If two CAMERA calls arrive before any result, the
        // first creates the list and sets needRequest; the second only appends its callback.
        synchronized (callbacks) {
            List<PermissionController.PermissionCallback> callbackList = callbacks.get(key);
            if (callbackList == null) {
                callbackList = new ArrayList<>();
                callbacks.put(key, callbackList);
                needRequest = true;
            }
            // The same callback added twice is called twice.
            callbackList.add(callback);
        }
        Logger.info("PermissionControllers, checkPermission, " + JsonBuilder.toJson((Object[]) permissions) + ", needRequest: " + needRequest);
        if(needRequest){
            PermissionController ctrl = new PermissionController();
            ctrl.checkPermission(activity, permissions, new PermissionController.PermissionCallback() {
                @Override
                public void onGranted() {
                    notifyGranted(key);
                }

                @Override
                public void onDenied() {
                    notifyDenied(key);
                }

                @Override
                public boolean checkPermissions(String[] permissions) {
                    // Lets any queued callback claim the case where no system prompt can be shown.
                    return dispatchResult(key, permissions);
                }
            }, rationaleStr, settingStr);
        }
    }

    private static String permissionKey(String[] permissions){
        String key = "";
        if(!CollectionUtils.isEmpty(permissions)){
            // The sort works in place, so the caller's array is reordered too. For example, Y then
            // X yields the key "android.permission.X|android.permission.Y".
            Arrays.sort(permissions); // to let <android.permission.X, android.permission.Y> is the same as <android.permission.Y, android.permission.X>
            key = TextUtils.join("|", permissions);
        }
        return key;
    }

    private static void notifyGranted(String key){
        List<PermissionController.PermissionCallback> callbackList;
        synchronized (callbacks) {
            // remove, not get, frees the key before the callbacks run outside the lock, so a
            // callback that requests again starts a new controller.
            callbackList = callbacks.remove(key);
        }
        if(callbackList != null){
            for (PermissionController.PermissionCallback i : callbackList){
                i.onGranted();
            }
        }
    }

    private static void notifyDenied(String key){
        List<PermissionController.PermissionCallback> callbackList;
        synchronized (callbacks) {
            callbackList = callbacks.remove(key);
        }
        if(callbackList != null){
            for (PermissionController.PermissionCallback i : callbackList){
                i.onDenied();
            }
        }
    }

    private static boolean dispatchResult(String key, String[] permissions){
        List<PermissionController.PermissionCallback> callbackList;
        synchronized (callbacks) {
            // get leaves the key in place, because the request stays in flight until grant or
            // denial is reported.
            callbackList = callbacks.get(key);
        }
        if(callbackList != null){
            for(PermissionController.PermissionCallback i : callbackList){
                // The first callback returning true stops the loop, and later callbacks are not
                // asked.
                if(i.checkPermissions(permissions)){
                    return true;
                }
            }
        }
        return false;
    }
}
