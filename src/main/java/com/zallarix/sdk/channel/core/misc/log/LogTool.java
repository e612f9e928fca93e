/*
 * Static logging front end that sends messages to one ILogger, by default a wrapper over
 * android.util.Log. Messages use the fixed tag "channelSdk" unless the caller gives a tag. init
 * can swap the logger and flags from a ConfigBundle; calls made before it use the defaults.
 */
package com.zallarix.sdk.channel.core.misc.log;

import android.util.Log;

import com.zallarix.sdk.channel.core.ConfigConstant;
import com.zallarix.sdk.channel.core.ConfigBundle;

public class LogTool {

    private static ILogger sLogger = new AndroidLogger();
    /**
     * Only the built-in AndroidLogger checks this, so a custom logger taken from the config
     * ignores it.
     */
    private static boolean sLogout = true;
    /**
     * Gates only the debug(...) methods; d(...) logs at debug level regardless.
     */
    private static boolean sDebug = false;
    private static final String TAG = "channelSdk";

    /**
     * Each setting keeps its current value when its key is missing. The logger is replaced before
     * the summary line, so that line goes to the new logger.
     */
    public static void init(ConfigBundle config) {
        sLogout = config.getBoolean(ConfigConstant.FLAG_LOGOUT, sLogout);
        sLogger = config.getObject(ConfigConstant.LOGGER, ILogger.class, sLogger);
        sDebug = config.getBoolean(ConfigConstant.LOGGER_DEBUG, sDebug);
        i("logTool init, logout: " + sLogout + ", debug: " + sDebug + ", logger: " + sLogger.getClass().getSimpleName());
    }

    public static void i(String msg) {
        sLogger.info(TAG, msg);
    }

    public static void d(String msg) {
        sLogger.debug(TAG, msg);
    }

    public static void w(String msg) {
        sLogger.warn(TAG, msg);
    }

    public static void e(String msg) {
        sLogger.error(TAG, msg);
    }

    public static void i(String tag, String msg) {
        sLogger.info(tag, msg);
    }

    public static void d(String tag, String msg) {
        sLogger.debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        sLogger.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        sLogger.error(tag, msg);
    }

    /**
     * With the default logger, a message reaches Log.d only when both sDebug and sLogout are true.
     */
    public static void debug(String msg) {
        if (sDebug)
            sLogger.debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (sDebug)
            sLogger.debug(tag, msg);
    }

    private static class AndroidLogger implements ILogger {

        @Override
        public void info(String tag, String msg) {
            if (sLogout)
                Log.i(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            if (sLogout)
                Log.d(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            if (sLogout)
                Log.w(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            if (sLogout)
                Log.e(tag, msg);
        }
    }
}
