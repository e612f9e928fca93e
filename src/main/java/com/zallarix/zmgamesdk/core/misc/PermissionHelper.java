/*
 * Checks and requests the RECORD_AUDIO permission against the activity of ZMGameSDK's default SDK,
 * using PermissionController for the check and PermissionRequester for the request. request wraps
 * the caller's callback in one that tolerates null, so passing null still starts the request, but
 * nobody hears the answer.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.Manifest;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;

/**
 * The microphone permission (RECORD_AUDIO) of voice chat and voice messages.
 */
public class PermissionHelper {
    /**
     * A one-element array, because the controller and requester take a list of permissions.
     */
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    /**
     * Static, unlike request, so it can be called without going through getInstance.
     */
    public static boolean hasPermission() {
        return PermissionController.hasPermissions(ZMGameSDK.defaultSDK().getActivity(), RECORD_AUDIO);
    }

    /** Asks for the permission; the callback, if any, gets the answer. */
    public void request(final PermissionController.PermissionCallback callback) {
        PermissionRequester.request(ZMGameSDK.defaultSDK().getActivity(), RECORD_AUDIO, new PermissionController.PermissionCallback() {
            @Override
            public boolean checkPermissions(String[] permissions) {
                // With no callback, the permission check answers false.
                return callback != null && callback.checkPermissions(permissions);
            }

            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }, null, null);
    }
}
