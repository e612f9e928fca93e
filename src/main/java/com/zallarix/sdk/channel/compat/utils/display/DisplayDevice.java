/*
 * Contract for a progress display that can be bound to an activity's app, show an optional
 * message, and be closed.
 */
package com.zallarix.sdk.channel.compat.utils.display;

import android.app.Activity;

public interface DisplayDevice
{
    void attach(Activity context);
    void show(Activity activity, String message);
    void dismiss();
}
