package com.zallarix.common.feature;

import android.content.Context;

/**
 * Static container for global settings
 *
 */

public class GlobalConfig {
    /**
     * Application context
     */
    public static Context context;
    /**
     * Global debug flag
     */
    public static boolean enabled = true;
    /**
     * 是否启用数据上传
     */
    public static boolean reportEnabled = true;
    /**
     * Level for debug messages to be printed to output
     */
    public static int level = 1;

    /**
     * Host of the report, QA, monitor-config and log-upload servers: the system property
     * "zm.server.host", or this machine (127.0.0.1) when it is unset.
     */
    public static String serverHost() {
        return System.getProperty("zm.server.host", "127.0.0.1");
    }

}
