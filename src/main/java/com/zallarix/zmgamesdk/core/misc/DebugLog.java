package com.zallarix.zmgamesdk.core.misc;

/**
 * The SDK's log facade: log.Logger's static methods, plus the loggers of core.misc.log under
 * their own names (DebugLog.Logger.info is log.Logger.info).
 */
public class DebugLog extends com.zallarix.zmgamesdk.core.misc.log.Logger {
    /** Debug mode; on, as all the SDK's loggers are. */
    public static boolean enabled = true;

    public static void log(Object msg) {
        debug(String.valueOf(msg));
    }

    public static class Logger extends com.zallarix.zmgamesdk.core.misc.log.Logger {
    }

    public static class DebugStackLogger extends com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger {
    }

    public static class StackLogger extends com.zallarix.zmgamesdk.core.misc.log.StackLogger {
    }

    public static class SimpleLogger extends com.zallarix.zmgamesdk.core.misc.log.SimpleLogger {
    }

    public static class ToggleLogger extends com.zallarix.zmgamesdk.core.misc.log.ToggleLogger {
    }
}
