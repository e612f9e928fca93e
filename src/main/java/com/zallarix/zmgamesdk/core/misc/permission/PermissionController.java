/*
 * Runs one runtime-permission request per instance. checkPermission reports success at once if
 * every permission is held; otherwise requestPermission takes over. If canShowSystemRequest allows
 * it, the system prompt is shown. Otherwise the callback's checkPermissions is consulted, and if
 * that declines, a dialog pointing to settings is shown. For the system path, the controller
 * stores the activity, registers a lifecycle listener with the SDK and picks a random request
 * code. The listener answers only that code, unregisters itself and reports grant or denial. The
 * stored callback is cleared after onGranted or onDenied, so each checkPermission reports at most
 * once.
 */
package com.zallarix.zmgamesdk.core.misc.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PermissionController {
    /**
     * checkPermissions is asked only when no system prompt can be shown; returning true means the
     * caller handles it and no settings dialog appears.
     */
    public interface PermissionCallback {

        boolean checkPermissions(String[] permissions);

        void onGranted();

        void onDenied();
    }

    /**
     * Code of the outstanding system request; permission results carrying any other code are
     * ignored.
     */
    private int requestCode = 0;
    /**
     * Set only while a system request is pending and cleared once its result is handled.
     */
    private Activity activity = null;
    private PermissionCallback callback = null;
    /**
     * Non-null only while registered; registerLifecycle and unregisterLifecycle keep it to one
     * registration at a time.
     */
    private ActivityLifecycle.LifecycleListener lifecycleListener = null;

    /**
     * Only the permission-result hook does work; the other hooks are empty or return false.
     */
    private class PermissionLifecycleListener implements ActivityLifecycle.LifecycleListener {
        @Override
        public void onResume2() {

        }

        @Override
        public void onPause2() {

        }

        @Override
        public void onReStart2() {

        }

        @Override
        public boolean onKeyDown2(int keyCode, KeyEvent event) {
           return false;
        }

        @Override
        public void onActivityResult2(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results with other codes belong to other requesters sharing the SDK lifecycle.
            if(requestCode != PermissionController.this.requestCode){
                return;
            }
            Logger.warn("PermissionController, onRequestPermissionsResult, code: " + requestCode + ", " + JsonBuilder.toJson((Object[]) permissions) + ", ret:" + JsonBuilder.toJson(grantResults));
            // Unregistering first stops a repeated result for the same request from being handled
            // again.
            unregisterLifecycle();
            // An empty grantResults, as happens when the request is interrupted, counts as
            // denied.
            boolean grant = grantResults.length > 0;
            for(int v : grantResults){
                if(v != PackageManager.PERMISSION_GRANTED){
                    grant = false;
                    break;
                }
            }
            PermissionHelper.markGranted(PermissionController.this.activity, permissions);
            // Success needs both the per-result flags and a fresh hasPermissions check on the
            // activity; either failing counts as denied.
            boolean hasPermission = PermissionController.hasPermissions(PermissionController.this.activity, permissions);
            // The stored activity is dropped once both calls above have used it.
            activity = null;

            if(grant && hasPermission){
                PermissionController.this.onPermissionGranted();
            }else{
                PermissionController.this.onPermissionDenied();
            }
        }

        @Override
        public boolean dispatchTouchEvent2(MotionEvent ev) {
            return false;
        }
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        boolean ret = false;
        // Below API 23 there are no runtime permissions, so the answer is true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            ret = true;
        }else{
            List<String> denyList = new ArrayList<>();
            if(permissions != null){
                for(String i : permissions){
                    if(i != null){
                        int state = ContextCompat.checkSelfPermission(activity, i);
                        if(state != PackageManager.PERMISSION_GRANTED){
                            denyList.add(i);
                        }
                    }
                }
            }
            // True exactly when no checked permission came back not granted; null entries, or a
            // null array, add nothing to the list.
            ret = CollectionUtils.isEmpty(denyList);
        }
        return ret;
    }

    public void checkPermission(Activity activity, String[] permissions, PermissionCallback callback, String rationaleStr, String settingStr){
        // Stored first because onPermissionGranted and the lifecycle listener read the callback
        // from this field.
        this.callback = callback;
        Logger.info("PermissionController, hasPermission " + JsonBuilder.toJson((Object[]) permissions) + ": " + hasPermissions(activity, permissions));
        if(hasPermissions(activity, permissions)){
            onPermissionGranted();
        }else{
            requestPermission(activity, permissions, callback, settingStr);
        }
    }

    final void requestPermission(Activity activity, final String[] permissions,final PermissionCallback callback, String settingStr){
            if(canShowSystemRequest(activity, permissions)){
                // Set before the request because the result handler reads it.
                this.activity = activity;
                registerLifecycle();
                // Seeded with the current time, giving a code from 0 to 254, which fits the
                // non-negative range requestPermissions accepts.
                this.requestCode = new Random(System.currentTimeMillis()).nextInt(255);
                Logger.info("PermissionController, requestPermission, code=" + requestCode + ": " + JsonBuilder.toJson((Object[]) permissions) + ", " + canShowSystemRequest(activity, permissions));
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }else if(!checkCallback(permissions)){
                String setting;
                // A null or empty settingStr falls back to the default settings string resource.
                if(!TextUtils.isEmpty(settingStr)){
                    setting = settingStr;
                }else{
                    setting = activity.getResources().getString(R.string.zm_sdk_default_go_setting);
                }

                PermissionHelper.showDialogToSetting(activity, permissions, callback, setting);
            }
    }

    public boolean canShowSystemRequest(Activity activity, String[] permissions){
        boolean can = true;
        // A null or empty array returns false. Otherwise the first permission where
        // PermissionHelper.hasPermission is true and no rationale would be shown returns false.
        if(permissions != null && permissions.length > 0){
            for (String permission : permissions){
                Logger.debug("canShowSystemRequestPermission hasShow = " +  PermissionHelper.hasPermission(activity, permission));
                Logger.debug("canShowSystemRequestPermission shouldShow = " +  ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
                if(PermissionHelper.hasPermission(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                    can = false;
                    break;
                }
            }
        }else{
            can = false;
        }
        return can;
    }

    private void registerLifecycle(){
        if(lifecycleListener == null){
            lifecycleListener = new PermissionLifecycleListener();
            ZMGameSDK.defaultSDK().getLifecycle().register(lifecycleListener);
        }
    }

    private void unregisterLifecycle(){
        if(lifecycleListener != null){
            ZMGameSDK.defaultSDK().getLifecycle().unregister(lifecycleListener);
            lifecycleListener = null;
        }
    }

    private boolean checkCallback(String[] permissions){
        // With no stored callback this is false, which leads to the settings dialog.
        return callback != null ? callback.checkPermissions(permissions) : false;
    }

    private void onPermissionGranted(){
        if(callback != null){
            callback.onGranted();
            // Cleared after the call so a later result for the same request does nothing.
            callback = null;
        }
    }

    private void onPermissionDenied(){
        if(callback != null){
            callback.onDenied();
            callback = null;
        }
    }
}
