/*
 * Process-wide mutable settings for the upload code: start time, server choice, monitor tags,
 * version strings, host names, game and user IDs, and the monitoring interval and options.
 */
package com.zallarix.common.constant;

public class UploadConfig {

    /**
     * Set by ArchiveUploader.init to the current time in milliseconds.
     */
    public static long startTime;

    public static boolean inside = false;
    public static String server = "";

    public static String collapseMonitorTag = "c_collapse_monitor_2.0";
    public static String scriptErrorMonitorTag = "c_custom_scripterr_monitor_2.0";
    public static String performanceMonitorTag = "c_custom_performance_monitor_2.0";


    public static String logType = "";
    public static String engineVersion = "";
    public static String scriptVersion = "";
    /**
     * These two start as null, while the other strings above start empty.
     */
    public static String crashHost = null;
    public static String errorHost = null;

    public static int gameId = 0;
    public static String gameVersion = "0";

    public static int uid = 0;
    public static int roleId = 0;

    public static int monitorIntervalSeconds = 3;

    public static int monitorOptions = 0;

}
