// Stand-in for the UnionPay payment plugin's installer (a billing service, not rebuilt here).
// The real helper installs the UnionPay control app that the web pay page's UnionPay choice
// needs; here no plugin exists, so install only logs, and UnionPay stays unavailable.
package com.zallarix.zmgamesdk.plugin;

import android.app.Activity;
import android.util.Log;

public class UPPayHelper {

    public static void install(Activity activity) {
        Log.w("UPPayHelper", "UnionPay plugin stand-in: nothing to install, UnionPay is unavailable");
    }
}
