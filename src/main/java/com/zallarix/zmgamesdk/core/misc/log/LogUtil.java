package com.zallarix.zmgamesdk.core.misc.log;

/**
 * Debug prints of the chat article views.
 */
public class LogUtil {

    public static void print(String msg) {
        Logger.debug(msg);
    }
}
