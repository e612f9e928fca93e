package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;

import com.zallarix.zmgamesdk.boot.ViewDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;

/**
 * Builds the SDK's core when ZMGameSDK starts: the server environment, SDKCore (session, state,
 * connections and data) and the page dispatcher. initRealSDK starts the statistics itself, once
 * the HTTP client is ready.
 */
public class SdkInitializer {

    public static void init(Activity activity) {
        EnvironmentType.init();
        SDKCore.init(activity);
        ViewDispatcher.create();
    }
}
