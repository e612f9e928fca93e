/*
 * Dialog click handler that reruns PermissionController.requestPermission with the values held in
 * its package-visible fields. Every field has to be set before the click, since none is checked
 * for null.
 */
package com.zallarix.zmgamesdk.core.misc.permission;

import android.app.Activity;
import android.content.DialogInterface;

class RetryPermissionClickListener implements DialogInterface.OnClickListener {
    PermissionController controller;
    Activity activity;
    String[] permissions;
    PermissionController.PermissionCallback callback;
    String settingText;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.requestPermission(this.activity, this.permissions, this.callback, this.settingText);
    }
}
