package com.zallarix.common.constant;

/**
 * Process-wide mutable statics with no locking; any thread may read or change them.
 */
public class UploadConfig {

    /**
     * Wall-clock milliseconds, set by ArchiveUploader.init.
     */
    public static long startTime;

    public static boolean enabled = false;
    public static String appVersion = "";

    public static String collapseMonitorTag = "c_collapse_monitor_2.0";
    public static String scriptErrorMonitorTag = "c_custom_scripterr_monitor_2.0";
    public static String performanceMonitorTag = "c_custom_performance_monitor_2.0";


    public static String userId = "";
    public static String deviceId = "";
    public static String channel = "";
    /**
     * These two start as null, while the other ids start empty.
     */
    public static String token = null;
    public static String imei = null;

    public static int sampleCount = 0;
    public static String sessionId = "0";

    public static int count = 0;
    public static int errorCount = 0;

    public static int maxRetry = 3;

    public static int flag = 0;

}
