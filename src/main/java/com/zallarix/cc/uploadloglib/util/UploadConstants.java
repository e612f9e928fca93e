package com.zallarix.cc.uploadloglib.util;

import com.zallarix.common.feature.GlobalConfig;

/**
 * Where the log server is. Its host is the one setting GlobalConfig.serverHost() reads; its port is
 * the one the game's config gives its crash-log host.
 */
public class UploadConstants {
    public static final int PORT = 40002;
    /** The check that answers whether and where to upload. */
    public static final String DEFAULT_PATH = "/log/check";

    public static String serverBase() {
        return "http://" + GlobalConfig.serverHost() + ":" + PORT;
    }
}
