/*
 * Opens a URL by starting an ACTION_VIEW activity and reports the outcome as an integer status
 * code instead of throwing.
 */
package com.selrarix.os;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

final class Process {

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_INVALID_ARGUMENT = 1;
    private static final int STATUS_ACTIVITY_NOT_FOUND = 2;

    /*
        Opens the given URL.
    */
    @SuppressWarnings("unused")
    public static int openURL(Activity activity, final String url) {
        // A null activity, null URL or empty URL returns 1 before any launch is attempted.
        if (activity == null || url == null || url.isEmpty()) return STATUS_INVALID_ARGUMENT;
        int status = STATUS_ACTIVITY_NOT_FOUND;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            // Status becomes success only if startActivity returns; if no app handles the URL, the
            // caught exception leaves the status at 2.
            status = STATUS_SUCCESS;
        } catch (ActivityNotFoundException e) {
        }
        return status;
    }

}
