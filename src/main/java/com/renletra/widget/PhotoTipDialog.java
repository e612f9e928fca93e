package com.renletra.widget;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user why a picture could not be had.
 */
public class PhotoTipDialog {
    private final Activity activity;

    public PhotoTipDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
