package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;

import com.zallarix.zmgamesdk.boot.ViewDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.stat.StatsManager;

/**
 * Builds the SDK's core when ZMGameSDK starts: the server environment, SDKCore (session, state,
 * connections and data), the page dispatcher and the statistics.
 */
public class SdkInitializer {

    public static void init(Activity activity) {
        EnvironmentType.init();
        SDKCore.init(activity);
        ViewDispatcher.create();
        StatsManager.init();
    }
}
