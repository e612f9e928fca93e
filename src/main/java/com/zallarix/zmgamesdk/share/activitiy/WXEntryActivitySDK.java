package com.zallarix.zmgamesdk.share.activitiy;

import android.app.Activity;

/**
 * Declares no behaviour of its own; it only inherits from Activity.
 */
public class WXEntryActivitySDK extends Activity {
}
